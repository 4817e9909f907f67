package com.veltetor.util;

import android.app.Application;

import com.veltetor.push.PushManager;

/**
 * Starts the app's background work at start.
 */
public class ServiceBootstrap {

    public static void init(Application app) {
        PushManager.registerPush(app);
    }
}
