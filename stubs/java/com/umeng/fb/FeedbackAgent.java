package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng user-feedback SDK's agent (a vendor service that no registry serves):
 * the conversation and the user's contact are kept on the device, in the preferences file
 * "umeng_feedback"; nothing is sent.
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setUserInfo(UserInfo info) {
        Conversation.store(context).edit().putString("user_info", new JSONObject(info.getContact()).toString()).commit();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
