package com.obretor.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obretor.core.Logger;

final class CheckTask extends AsyncTask {
    private Context appContext;

    CheckTask(Context context) {
        super();
        this.appContext = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        long lastSyncTime = Logger.getLastSyncTime(this.appContext);
        long now = TimeSync.getCorrectedTime(this.appContext);
        if (!PushUtil.isSameDay(lastSyncTime, now)) {
            WifiScanner.refreshApList(this.appContext);
            Logger.saveLastSyncTime(this.appContext, now);
        }

        return null;
    }
}
