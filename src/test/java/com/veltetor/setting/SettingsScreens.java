package com.veltetor.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.StubServer;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.menu.MenuPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The settings screens as the app reaches them: the browser's menu, then the rows. */
public final class SettingsScreens {

    public static BrowserActivity browser;

    /** Starts the browser and taps the menu's settings entry. */
    public static SettingsActivity openSettings() {
        StubServer.start();
        MenuPrefs.setShowMenu(RuntimeEnvironment.getApplication(), false);
        browser = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN));
        browser.findViewById(R.id.btn_show_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        browser.findViewById(R.id.popup_menu_container).findViewById(R.id.menu_settings).performClick();
        return next(browser, SettingsActivity.class);
    }

    /** Taps a row and starts the screen that it asked for. */
    public static <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        return next(from, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Taps a view and runs what the tap posted. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The screen comes back to the front, as when the one above it closes. */
    public static void resume(Activity activity) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog on top. */
    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
