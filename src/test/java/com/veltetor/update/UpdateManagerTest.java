package com.veltetor.update;

import static com.veltetor.Launcher.await;
import static com.veltetor.Launcher.toastText;
import static com.veltetor.setting.SettingsScreens.idle;
import static com.veltetor.setting.SettingsScreens.open;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static com.veltetor.setting.SettingsScreens.tap;
import static com.veltetor.setting.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.StubServer;
import com.browsermini.stubs.UpdateStub;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.downloadprovider.downloads.DownloadContract;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.setting.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The update check from About (settings, About, the version row) and the automatic one at the
 * browser's start, against the update stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        network(NetworkInfo.State.CONNECTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("news_push_token", "880017").commit();
    }

    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private AboutActivity about() {
        return open(openSettings(), R.id.about_bar, AboutActivity.class);
    }

    @Test
    public void aboutOffersTheNewReleaseWithItsLogAndDownloadsItsApk() throws Exception {
        AboutActivity about = about();
        assertEquals("版本信息: V6.0", text(about, R.id.version_name));
        assertEquals("Token：880017", text(about, R.id.obretor_token));

        tap(about, R.id.layout_version);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().startsWith("1. Faster page loading\n2. "));
        offer.findViewById(R.id.sure).performClick();

        idle();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        String[] file = new String[1];
        await(() -> {
            try (Cursor row = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null)) {
                row.moveToFirst();
                file[0] = row.getString(row.getColumnIndex("_data"));
                return row.getInt(row.getColumnIndex("status")) == DownloadContract.STATUS_SUCCESS;
            }
        });
        byte[] apk = Files.readAllBytes(new File(file[0]).toPath());
        assertEquals(UpdateStub.md5(Files.readAllBytes(StubServer.data("update/browsermini-6.1.apk").toPath())), UpdateStub.md5(apk));
    }

    @Test
    public void theBrowserStartOffersTheNewReleaseAndADeclineIsKept() throws Exception {
        SharedPreferences upgrade = app.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        upgrade.edit().remove("lastTimestamp").commit();
        BrowserActivity browser = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().startsWith("1. Faster page loading\n2. "));
        offer.findViewById(R.id.cancel).performClick();
        assertFalse(browser.isFinishing());
        assertTrue(upgrade.getLong("lastTimestamp", 0) > 0);
    }

    @Test
    public void theLatestVersionIsToldItIsUpToDate() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 61;
        tap(about(), R.id.layout_version);
        await(() -> app.getString(R.string.update_is_latest).equals(toastText()));
    }

    @Test
    public void withoutANetworkNothingIsAsked() {
        network(NetworkInfo.State.DISCONNECTED);
        tap(about(), R.id.layout_version);
        assertEquals(app.getString(R.string.app_update_network_unconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
