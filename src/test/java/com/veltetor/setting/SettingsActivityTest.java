package com.veltetor.setting;

import static com.veltetor.Launcher.toastText;
import static com.veltetor.setting.SettingsScreens.browser;
import static com.veltetor.setting.SettingsScreens.idle;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static com.veltetor.setting.SettingsScreens.resume;
import static com.veltetor.setting.SettingsScreens.tapInDialog;
import static com.veltetor.setting.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CheckBox;


import com.browsermini.R;
import com.obretor.push.PushStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fontSizeAndUserAgentReachTheTabs() {
        SettingsActivity settings = openSettings();
        assertEquals("默认", text(settings, R.id.font_size_status));

        settings.findViewById(R.id.font_size_bar).performClick();
        tapInDialog(R.id.fontsize_big);
        settings.findViewById(R.id.user_agent_bar).performClick();
        tapInDialog(R.id.ua_iphone_bar);

        assertEquals("大", text(settings, R.id.font_size_status));
        assertEquals("iPhone", text(settings, R.id.user_agent_status));
        WebSettings page = browser.getCurrentWebView().getSettings();
        assertEquals(150, page.getTextZoom());
        assertTrue(page.getUserAgentString().contains("iPhone"));
    }

    /** A key pressed and let go on the browser; whether the browser took the press. */
    private static boolean press(int keyCode) {
        boolean taken = browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return taken;
    }

    @Test
    public void orientationVolumeKeysAndQuickExitReachTheBrowser() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.screen_orientation_toggle).performClick();
        tapInDialog(R.id.landscape_mode_bar);
        settings.findViewById(R.id.volume_keys_for_paging_bar).performClick();
        settings.findViewById(R.id.quick_exit_bar).performClick();
        assertEquals("锁定横屏", text(settings, R.id.orientation_status));
        assertEquals("已开启", text(settings, R.id.volume_keys_status));
        assertEquals("已关闭", text(settings, R.id.quick_exit_status));

        settings.finish();
        resume(browser);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());

        browser.loadUrl("http://m.portal.example/");
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(browser.isFinishing());
        assertEquals(browser.getString(R.string.press_again_to_exit), toastText());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void newsPushSwitchSuspendsPushAndResetRestoresTheDefaults() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.news_push_layout).performClick();
        idle();
        assertFalse(PushStatus.isPushEnabled(settings));
        assertEquals("已关闭", text(settings, R.id.news_push_notif_status));

        settings.findViewById(R.id.font_size_bar).performClick();
        tapInDialog(R.id.fontsize_small);
        settings.findViewById(R.id.settings_reset_bar).performClick();
        tapInDialog(R.id.confirm);

        assertEquals("默认", text(settings, R.id.font_size_status));
        assertEquals("0", prefs().getString("FontSize", null));
        assertTrue(((CheckBox) settings.findViewById(R.id.news_push_notif_checkbox)).isChecked());
        assertTrue(PushStatus.isPushEnabled(settings));
        assertEquals(100, browser.getCurrentWebView().getSettings().getTextZoom());
    }

    private static void swipe(View view, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (float x = 30; x <= toX; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipingTheScreenAwayClosesIt() {
        SettingsActivity settings = openSettings();
        View frame = settings.findViewById(R.id.slide_layout);
        assertNotNull(settings.getIntent().getByteArrayExtra(SettingsLauncher.EXTRA_SNAPSHOT));

        swipe(frame, frame.getWidth() / 3);
        assertFalse(settings.isFinishing());
        assertEquals(0f, settings.findViewById(R.id.content_view).getTranslationX(), 0f);
        swipe(frame, frame.getWidth() * 0.8f);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void openedToShowTheVolumeKeysToggleItPulsesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("isOpenWebViewMoveToggle", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // scaled up, then back down when that ends
        View row = settings.findViewById(R.id.volume_keys_for_paging_bar);
        assertEquals(2, shadowOf(row).getAnimations().size());
    }

    @Test
    public void withoutASnapshotTheScreenStaysPut() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().visible().get();
        View frame = settings.findViewById(R.id.slide_layout);
        swipe(frame, frame.getWidth() * 0.8f);
        assertFalse(settings.isFinishing());
    }
}
