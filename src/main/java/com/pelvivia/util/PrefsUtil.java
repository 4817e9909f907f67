package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics preferences: one default file, and named files.
 */
public final class PrefsUtil {
    private static final String DEFAULT_PREFS = "tj";

    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, DEFAULT_PREFS);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPrefs(context);
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNamedPreferences(Context context, String name) {
        return getPrefs(context, name);
    }
}
