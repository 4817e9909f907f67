package com.veltetor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.browsermini.R;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;
import com.veltetor.account.accountmanger.AutoLogin;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.defaults.NoOpActivityCallback;
import com.veltetor.homepages.view.HomeContentLayout;
import com.veltetor.shortCuts.ShortcutInitializer;
import com.veltetor.update.UpdateManager;
import com.veltetor.util.FirstLaunchManager;
import com.veltetor.util.IntentUtil;
import com.veltetor.util.StorageUtils;
import com.veltetor.videosupport.VideoSupportReceiver;
import com.veltetor.videosupport.VitamioInitHelper;
import com.veltetor.widget.CustomToast;

/**
 * The browser's main screen: the title bar, the current tab's page (or the home page in its
 * place) and the bottom bar. URLs come from VIEW intents, the desktop shortcuts and news pushes.
 */
public class BrowserActivity extends BaseActivity {

    private BrowserController controller;
    private VideoSupportReceiver videoSupportReceiver;
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_main);
        controller = new BrowserController(this);
        HomeContentLayout homePage = new HomeContentLayout(this);
        controller.getHomePageContainer().addView(homePage);
        controller.setHomePage(homePage);
        homePage.setHomePageCallbacks(NoOpActivityCallback.INSTANCE);
        FirstLaunchManager.checkFirstLaunch();
        ShortcutInitializer.initShortcuts(this);
        new AutoLogin(this).start();
        handleIntent(getIntent());
        IntentFilter videoActions = new IntentFilter("com.norrario.player.PLAYBACKACTION");
        videoActions.addAction("com.norrario.player.CANCLELOADCOREACTION");
        registerReceiver(videoSupportReceiver = new VideoSupportReceiver(this), videoActions);
        VitamioInitHelper.scheduleInit();
        new UpdateManager().checkUpdate(this, false);
    }

    /** The orientation chosen in the settings meanwhile; the statistics' foreground time. */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.applyWindowSettings(this);
        MobclickAgent.onResume(this);
        Statistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Statistics.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** A push, an outside VIEW or a desktop shortcut brings a URL to open in the current tab. */
    private void handleIntent(Intent intent) {
        int launchType = IntentUtil.getLaunchType(intent);
        if (launchType >= 2 && intent.getDataString() != null) {
            loadUrl(intent.getDataString());
        }
    }

    public Controller getController() {
        return controller;
    }

    public void loadUrl(String url) {
        controller.loadUrl(url);
    }

    public WebView getCurrentWebView() {
        return controller.getCurrentTab().getWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings: the volume keys page the page ("GeneralVolumeKeysBehaviour"); without quick
        // exit ("QuickExit") back leaves only when pressed again within 2 s.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && prefs.getBoolean("GeneralVolumeKeysBehaviour", false) && !controller.getCurrentTab().isHomePage()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                getCurrentWebView().pageUp(false);
            } else {
                getCurrentWebView().pageDown(false);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller.getBottomNavBar().getMenuPopupControl().isMenuShowing()) {
                controller.getBottomNavBar().getMenuPopupControl().hide();
                return true;
            }
            Tab tab = controller.getCurrentTab();
            if (tab.canGoBack()) {
                tab.goBack();
                return true;
            }
            if (!prefs.getBoolean("QuickExit", true) && SystemClock.uptimeMillis() - lastBackTime > 2000) {
                lastBackTime = SystemClock.uptimeMillis();
                CustomToast.showShortToast(this, R.string.press_again_to_exit);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A URL from the address and keyword screens (a VIEW result); the download folder chosen for
     * the page's download (DownLoadDirChoseActivity, request 301).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            loadUrl(data.getDataString());
        }
        if (requestCode == 301 && resultCode == 250 && DownloadUtils.dirView != null) {
            DownloadUtils.dirView.setText(data.getStringExtra("key"));
            DownloadUtils.availView.setText(Formatter.formatFileSize(this, StorageUtils.getAvailableBytes(data.getStringExtra("key"))));
        }
    }

    /** The app's exit: the statistics save the session's row and stop their reports. */
    @Override
    protected void onDestroy() {
        Statistics.updateEndStamp(getApplicationContext());
        Statistics.exitStatistic();
        unregisterReceiver(videoSupportReceiver);
        controller.destroy();
        super.onDestroy();
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }
}
