package com.obretor.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obretor.push.IntentFactory;

/** Enables the SDK's components, then broadcasts the given action to this app. */
final class StartTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String action;

    StartTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PushUtil.enableComponents(context);
        context.sendBroadcast(IntentFactory.createIntent(context, action));
        return null;
    }
}
