package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's conversation: the replies in order, kept on the device.
 * sync() marks the user's new replies as sent and reports them on the main thread; no developer
 * replies arrive, since there is no server.
 */
public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private final SharedPreferences store;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(Context context) {
        store = store(context);
        try {
            JSONArray saved = new JSONArray(store.getString("replies", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject reply = saved.getJSONObject(i);
                Date date = new Date(reply.getLong("datetime"));
                replies.add("dev_reply".equals(reply.getString("type")) ? new DevReply(reply.getString("content"), date)
                        : new Reply(reply.getString("content"), date, reply.getBoolean("sent")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences store(Context context) {
        return context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, new Date(), false));
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!reply.sent) {
                reply.sent = true;
                sent.add(reply);
            }
        }
        save();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<DevReply>());
            }
        });
    }

    private void save() {
        JSONArray saved = new JSONArray();
        try {
            for (Reply reply : replies) {
                saved.put(new JSONObject().put("type", reply instanceof DevReply ? "dev_reply" : "user_reply")
                        .put("content", reply.content).put("datetime", reply.datetime.getTime()).put("sent", reply.sent));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.edit().putString("replies", saved.toString()).commit();
    }
}
