package com.veltetor.util;

import android.util.Log;

import com.pelvivia.service.ICrashHandler;

/**
 * The statistics set-up of development builds (version names ending in "dev"): crash capture is
 * always on, and each crash's stack trace is written to the log before it is stored.
 */
public class DevStatsConfig implements ICrashHandler {

    @Override
    public void uncaughtException(String stackTrace) {
        Log.e("DevStatsConfig", stackTrace);
    }
}
