/*
 * Puts plain text on the system clipboard, using the android.content ClipboardManager on API 11
 * and later and the older android.text one before that. Both are fetched from the same
 * CLIPBOARD_SERVICE.
 */
package com.veltetor.compat;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardCompat {

    /**
     * The suppression covers the deprecated setText calls used in both branches.
     */
    @SuppressWarnings("deprecation")
    public static void copyText(Context context, CharSequence text) {
        if(Build.VERSION.SDK_INT >= 11) {
            ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(text);
        } else {
            android.text.ClipboardManager manager = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(text);
        }
    }
}
