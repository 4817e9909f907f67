package com.obretor.util;

import android.os.AsyncTask;

import com.obretor.core.Logger;

final class WarmUpTask extends AsyncTask {
    @Override
    protected final Object doInBackground(Object[] params) {
        Logger.log("TaskUtil", "task init");
        return null;
    }
}
