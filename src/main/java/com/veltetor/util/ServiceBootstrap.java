package com.veltetor.util;

import android.app.Application;

import com.veltetor.js.adblock.AdBlockManager;
import com.veltetor.push.PushManager;

/**
 * Starts the app's background work at start.
 */
public class ServiceBootstrap {

    public static void init(Application app) {
        // Ad blocking: the rule files from the assets, copied to private files and parsed.
        AdBlockManager adBlock = AdBlockManager.getInstance();
        adBlock.loadAssetRules(app);
        adBlock.loadAdRules(app);
        adBlock.loadWhiteDomains(app);
        adBlock.loadExtraRules(app);
        PushManager.registerPush(app);
    }
}
