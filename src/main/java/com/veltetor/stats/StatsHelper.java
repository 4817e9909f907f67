package com.veltetor.stats;

import android.content.Context;

/**
 * Reports an error that the app caught and carried on from, as an event of its own.
 */
public class StatsHelper {

    public static void reportError(Context context, String message) {
        TrackingUtils.logEvent("error", message);
    }
}
