package com.veltetor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * 接收爱心推交给应用的结果：注册后的 token（关于页显示），以及新闻推送通知的点击。
 * Takes what the push library hands the app: the token once the device is registered (About
 * shows it), and the taps on news push notifications.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.obretor.action.notification.CLICK".equals(intent.getAction())) {
            PushManager.handleNewsPush(context, intent.getStringExtra("com.obretor.MESSAGE"));
        } else if ("register".equals(intent.getStringExtra("com.obretor.COMMAND"))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("news_push_token", intent.getStringExtra("com.obretor.ADDITION")).commit();
        }
    }
}
