package com.veltetor.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.veltetor.screenshot.ImageFileUtils;

import java.io.ByteArrayOutputStream;

/**
 * Starts a settings screen (a SlidingActivity) with a snapshot of the screen it leaves, which the
 * new screen shows underneath while it is swiped away.
 */
public final class SettingsLauncher {

    /** The leaving screen as JPEG bytes. */
    public static final String EXTRA_SNAPSHOT = "settings_snapshot";
    /** Opens the intent's URL in the browser. */
    public static final String ACTION_OPEN_URL = Intent.ACTION_VIEW;

    private SettingsLauncher() {
    }

    public static void launch(Activity activity, Intent intent, int requestCode) {
        Bitmap snapshot = ImageFileUtils.captureScreen(activity);
        if (snapshot != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            snapshot.compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
            snapshot.recycle();
            intent.putExtra(EXTRA_SNAPSHOT, jpeg.toByteArray());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
