package com.veltetor.account.accountmanger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veltetor.account.login.LoginRequests;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Signs the kept account in again with its token, so the server hands out a new "sec". The reply
 * ({sts, sec} or {sts "0", msg}) is also passed to the handler, if one is given, as the string
 * "RESPONSE" of its message's data.
 */
public class AutoLogin {

    private final Context context;
    private final Handler handler;

    public AutoLogin(Context context) {
        this(context, null);
    }

    public AutoLogin(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        AccountManager account = AccountManager.getInstance();
        if (!account.isLoggedIn()) {
            return;
        }
        LoginRequests.autoLogin(context, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!"0".equals(response.optString("sts")) && response.has("sec")) {
                    AccountManager.getInstance().setSec(response.optString("sec"));
                }
                if (handler != null) {
                    Bundle data = new Bundle();
                    data.putString("RESPONSE", response.toString());
                    Message message = handler.obtainMessage();
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }, account.getUid(), account.getPassid(), AccountManager.getPref("access"));
    }
}
