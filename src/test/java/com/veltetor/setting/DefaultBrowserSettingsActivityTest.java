package com.veltetor.setting;

import static com.veltetor.setting.SettingsScreens.open;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static com.veltetor.setting.SettingsScreens.resume;
import static com.veltetor.setting.SettingsScreens.tap;
import static com.veltetor.setting.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.browsermini.R;
import com.veltetor.StartBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserSettingsActivityTest {

    @Test
    public void showsNoneOtherOrThisDefaultAndLeadsToTheSystemScreen() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager packages = shadowOf(pm);
        packages.setShouldShowActivityChooser(true);
        ComponentName other = new ComponentName("org.other.browser", "org.other.browser.Main");
        ComponentName own = new ComponentName(RuntimeEnvironment.getApplication(), StartBrowserActivity.class);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addActivityIfNotPresent(other);
        packages.addIntentFilterForActivity(other, web);

        DefaultBrowserSettingsActivity screen = open(openSettings(), R.id.default_browser_setting_bar, DefaultBrowserSettingsActivity.class);
        assertEquals(screen.getString(R.string.set_default_browser), text(screen, R.id.default_browser_action_label));
        assertEquals(View.GONE, screen.findViewById(R.id.steps).getVisibility());
        tap(screen, R.id.start_setting_default_browser_bar);
        assertEquals(screen.getString(R.string.about_web_url), shadowOf(screen).getNextStartedActivity().getDataString());

        pm.addPreferredActivity(web, IntentFilter.MATCH_CATEGORY_SCHEME, new ComponentName[] {other, own}, other);
        resume(screen);
        assertEquals(screen.getString(R.string.unset_other_default_browser_tip), text(screen, R.id.steps));
        tap(screen, R.id.start_setting_default_browser_bar);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.other.browser", details.getDataString());

        pm.clearPackagePreferredActivities("org.other.browser");
        pm.addPreferredActivity(web, IntentFilter.MATCH_CATEGORY_SCHEME, new ComponentName[] {other, own}, own);
        resume(screen);
        assertEquals(screen.getString(R.string.unset_own_default_browser_tip), text(screen, R.id.steps));
        tap(screen, R.id.start_setting_default_browser_bar);
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
