/*
 * On first launch, clears older desktop shortcuts and installs the main and shortcut_name
 * shortcuts through ShortcutHelper, off the calling thread. In each step the removal broadcasts
 * are sent before the existence check and the install.
 */
package com.veltetor.shortCuts;

import android.content.Context;
import android.util.Log;

import com.veltetor.Browser;
import com.veltetor.util.ThreadUtil;
import com.browsermini.R;

import java.util.ArrayList;

/**
 * Helper class to initialize shortcuts on first launch.
 */
public class ShortcutInitializer {

    /**
     * Initializes shortcuts if this is the first launch.
     * The work is handed to ThreadUtil as a Runnable.
     */
    public static void initShortcuts(final Context context) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The first-launch check runs inside the task, so later launches queue the task
                // but do nothing.
                if (Browser.getApplication().isFirstLaunch()) {
                    addCoreShortcuts(context);
                    addBaiduAndSearchShortcuts(context);
                }
            }
        });
    }

    private static void addCoreShortcuts(Context context) {
        // Removing the BrowserActivity shortcut first leaves the app_name shortcut to be recreated
        // for StartBrowserActivity.
        ShortcutHelper.removeMainShortcut(context);
        ShortcutHelper.ensureDesktopShortcut(context);
    }

    private static void addBaiduAndSearchShortcuts(Context context) {
        ShortcutHelper.removeSearchShortcut(context);
        String activityName = "com.veltetor.shortCuts.BaiduActivity";
        ShortcutHelper.removeShortcutForClass(context, activityName);
        
        // Looks up intents stored under the shortcut_name title for this package, after the
        // removal broadcasts have been sent.
        ArrayList<String> intents = ShortcutHelper.getShortcutIntents(context, context.getResources().getString(R.string.shortcut_name), context.getPackageName());
        for (String intent : intents) {
            // A stored intent string may name the component by its fully qualified class or in the
            // short package/.class form, so both forms are checked. One hit ends the method
            // without adding anything.
            if (intent.contains("component=" + BaiduActivity.class.getName()) || 
                intent.contains("com.veltetor/.shortCuts.BaiduActivity")) {
                Log.d("shortcuts", "has,return!");
                return;
            }
        }
        // The BaiduActivity shortcut is added only when the daohang shortcut is also absent, as
        // checked by hasShortcut.
        if (!ShortcutHelper.hasShortcut(context, context.getString(R.string.daohang_shortcut_name))) {
            ShortcutHelper.addBaiduShortcut(context);
        }
    }
}
