/*
 * Runs LaunchDataManager.sendFirstStartData off the caller's thread, using the context and start
 * timestamp captured at construction.
 */
package com.pelvivia.log;

import android.content.Context;

final class InitialSendThread extends Thread {
    private final Context context;
    private final long startTime;

    InitialSendThread(Context context, long timestamp) {
        this.context = context;
        this.startTime = timestamp;
    }

    @Override
    public final void run() {
        LaunchDataManager.sendFirstStartData(this.context, this.startTime);
    }
}
