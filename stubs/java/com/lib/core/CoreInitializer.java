package com.lib.core;

import android.content.Context;

/**
 * Stand-in for a vendor's core SDK that the app starts in Application.onCreate (not available
 * here): starting it does nothing.
 */
public class CoreInitializer {

    public static void init(Context context) {
    }
}
