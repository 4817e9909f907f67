/*
 * Finishes an ActionMode on API 11 and later and does nothing on older releases.
 */
package com.veltetor.compat;

import android.os.Build;
import android.view.ActionMode;

public class ActionModeCompat {

    public static void finishActionMode(ActionMode mode) {
        if(Build.VERSION.SDK_INT >= 11) {
            mode.finish();
        }
    }
}
