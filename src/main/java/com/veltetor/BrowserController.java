package com.veltetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.dragdropgrid.DragDropHeaderView;
import com.veltetor.search.BrowserUrlEnterActivity;
import com.veltetor.util.ModeChangeListener;
import com.veltetor.util.ThemeUtils;
import com.veltetor.view.FullScreenToggleView;
import com.veltetor.widget.BrowserProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's UI: the title bar, the current tab's page or the home page in its place, the
 * bottom bar with its menu, the tab switcher, night mode, private mode and full screen.
 */
public class BrowserController extends BaseUi implements Controller {

    public interface MenuDismissListener {
        void onMenuDismissed();
    }

    /** The home page shown in a tab's place (its pages: index, news, videos, light apps). */
    public interface HomePage {
        void switchToPage(int position, boolean smooth);

        /** The light apps page's edit mode: the pager and its tabs stand still until unlock. */
        void lock();

        void unlock();

        void setToNightMode(boolean nightMode);
    }

    private final BrowserActivity activity;
    private final ControllerHolder tabs = new ControllerHolder();
    private final List<MenuDismissListener> menuDismissListeners = new ArrayList<MenuDismissListener>();
    private final FrameLayout root;
    private final TextView titleBar;
    private final FrameLayout webViewContainer;
    private final FrameLayout homeContainer;
    private final View nightView;
    /** Quick links' edit mode: a strip over the title bar takes dragged links to the desktop; a tap ends the mode. */
    private final DragDropHeaderView editModeUi;
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private BottomNavBar bottomNavBar;
    private FullScreenToggleView exitFullScreenView;
    private HomePage homePage;
    private AlertDialog tabSwitcher;
    private boolean menuShowing;

    public BrowserController(BrowserActivity activity) {
        this.activity = activity;
        root = (FrameLayout) activity.findViewById(R.id.browser_root);
        titleBar = (TextView) activity.findViewById(R.id.title_bar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarClicked();
            }
        });
        webViewContainer = (FrameLayout) activity.findViewById(R.id.webview_container);
        homeContainer = (FrameLayout) activity.findViewById(R.id.home_page_container);
        nightView = new View(activity);
        editModeUi = new DragDropHeaderView(activity);
        editModeUi.setVisibility(View.GONE);
        editModeUi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homePage.unlock();
            }
        });
        root.addView(editModeUi, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBar.getLayoutParams().height));
        ((ViewGroup) activity.findViewById(R.id.bottom_bar_container)).addView(
                new BottomNavBar(activity, tabs, this, root));
        openNewTab();
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if ("full_mode".equals(key)) {
                    setFullScreen(prefs.getBoolean(key, false));
                }
                if (AppSettings.PREF_NO_IMAGE.equals(key)) {
                    for (Tab tab : tabs.getTabs()) {
                        tab.getWebView().getSettings().setBlockNetworkImage(prefs.getBoolean(key, false));
                    }
                }
            }
        };
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        if (prefs.getBoolean("full_mode", false)) {
            setFullScreen(true);
        }
        if (AppSettings.getInstance().isNightMode()) {
            ThemeUtils.applyNightMask(activity, true, nightView);
            setNightMode(true);
        }
    }

    /** The top bar is the title bar; a click on it opens the address entry with the page's URL. */
    public View getTopBarView() {
        return titleBar;
    }

    public BrowserController getTopBar() {
        return this;
    }

    public void onBarClicked() {
        activity.startActivityForResult(new Intent(activity, BrowserUrlEnterActivity.class)
                .putExtra("currentUrl", isHomePage() ? null : getUrl()), 0);
    }

    /** A long press on a quick link starts no drag while the menu is open. */
    public boolean isDragLocked() {
        return isMenuShowing();
    }

    public BrowserController getEditModeHandler() {
        return this;
    }

    public void onEnterEditMode() {
        homePage.lock();
    }

    public boolean isEditModeUiShown() {
        return editModeUi.getVisibility() == View.VISIBLE;
    }

    public void showEditModeUi() {
        editModeUi.setVisibility(View.VISIBLE);
    }

    public DragDropHeaderView getEditModeUi() {
        return editModeUi;
    }

    public void onHomeUnlocked() {
        editModeUi.setVisibility(View.GONE);
    }

    public void setBottomNavBar(BottomNavBar bar) {
        bottomNavBar = bar;
        bar.updateTabCountText();
    }

    public BottomNavBar getBottomNavBar() {
        return bottomNavBar;
    }

    public ControllerHolder getTabs() {
        return tabs;
    }

    /** Opens a new tab on the home page and makes it current. */
    public Tab openNewTab() {
        Tab tab = new Tab(activity, this);
        tabs.addTab(tab);
        if (bottomNavBar != null) {
            bottomNavBar.notifyTabCountChanged();
        }
        showTab(tab);
        return tab;
    }

    /**
     * Opens a new tab for a link picked at (x, y) on the screen: the new count flies from there to
     * the tabs button.
     */
    public Tab openNewTabFrom(int x, int y) {
        TextView count = new TextView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        root.addView(count, params);
        bottomNavBar.setAnimationOrigin(x, y, count);
        bottomNavBar.setAnimatePending(true);
        return openNewTab();
    }

    public void switchToTab(Tab tab) {
        tabs.setCurrentTab(tab);
        showTab(tab);
    }

    public void loadUrl(String url) {
        tabs.getCurrentTab().loadUrl(url, null);
    }

    private void showTab(Tab tab) {
        webViewContainer.removeAllViews();
        webViewContainer.addView(tab.getWebView());
        onTabChanged(tab);
    }

    /** The tab's page or home page, title and buttons follow it. */
    void onTabChanged(Tab tab) {
        if (tab != tabs.getCurrentTab()) {
            return;
        }
        boolean home = tab.isHomePage();
        homeContainer.setVisibility(home ? View.VISIBLE : View.GONE);
        webViewContainer.setVisibility(home ? View.GONE : View.VISIBLE);
        titleBar.setText(home ? activity.getString(R.string.title_bar_hint) : tab.getTitle());
        if (bottomNavBar != null) {
            bottomNavBar.updateIdleButtons();
        }
    }

    /** Loading progress on the bottom bar's 0..1000 scale. */
    void onProgressChanged(Tab tab, int progress) {
        if (tab == tabs.getCurrentTab() && bottomNavBar != null) {
            BrowserProgressBar progressBar = (BrowserProgressBar) activity.findViewById(R.id.progress_bar);
            int shown = progress < 1000 ? View.VISIBLE : View.GONE;
            if (progressBar.getVisibility() != shown) {
                progressBar.setVisibility(shown);
            }
            progressBar.setProgress(progress);
            bottomNavBar.setProgress(progress);
            titleBar.setText(tab.getTitle());
        }
    }

    public void onStopLoading(Tab tab) {
        onProgressChanged(tab, 1000);
    }

    public FrameLayout getHomePageContainer() {
        return homeContainer;
    }

    public void setHomePage(HomePage page) {
        homePage = page;
        page.setToNightMode(AppSettings.getInstance().isNightMode());
    }

    public boolean isHomePageShowing() {
        return homePage != null && isHomePage();
    }

    public HomePage getHomePageView() {
        return homePage;
    }

    public HomePage getMainView() {
        return homePage;
    }

    /** The panel is the tab switcher. */
    public boolean isPanelShowing() {
        return tabSwitcher != null && tabSwitcher.isShowing();
    }

    public void setPanelState(int state, boolean animate) {
        if (state == 0 && isPanelShowing()) {
            tabSwitcher.dismiss();
        }
    }

    /** The open tabs by title: pick one, or open a new one. */
    public void showTabSwitcher() {
        final List<Tab> open = new ArrayList<Tab>(tabs.getTabs());
        String[] titles = new String[open.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = open.get(i).isHomePage() ? activity.getString(R.string.title_bar_hint) : open.get(i).getTitle();
        }
        bottomNavBar.setTabSwitchSelected();
        tabSwitcher = new AlertDialog.Builder(activity)
                .setTitle(R.string.tab_switcher_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToTab(open.get(which));
                    }
                })
                .setPositiveButton(R.string.tab_switcher_new, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewTab();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bottomNavBar.clearTabSwitchSelected();
                    }
                })
                .show();
    }

    public void removeAnimView(View view) {
        root.removeView(view);
    }

    /** Private mode: the incognito icon shows, and nothing is recorded (AppSettings.privateMode). */
    public BrowserController getPrivacyManager() {
        return this;
    }

    public void enablePrivateMode() {
        bottomNavBar.showIncognitoIcon();
    }

    public void disablePrivateMode() {
        bottomNavBar.hideIncognitoIcon();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void destroy() {
        PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    // Controller

    @Override
    public BaseUi getUi() {
        return this;
    }

    @Override
    public void setNightMode(boolean night) {
        bottomNavBar.applyTheme(night);
        if (homePage != null) {
            homePage.setToNightMode(night);
        }
        for (Tab tab : tabs.getTabs()) {
            tab.setNightMode(night);
        }
    }

    @Override
    public void setNightMode(ModeChangeListener listener, boolean night) {
        listener.onModeChanged(night);
    }

    // BaseUi

    @Override
    public Tab getCurrentTab() {
        return tabs.getCurrentTab();
    }

    @Override
    public String getUrl() {
        return getCurrentTab().getUrl();
    }

    @Override
    public String getOriginalUrl() {
        Tab tab = getCurrentTab();
        return tab.isHomePage() ? tab.getUrl() : tab.getWebView().getOriginalUrl();
    }

    @Override
    public boolean isHomePage() {
        return getCurrentTab().isHomePage();
    }

    @Override
    public BaseUi getMenuManager() {
        return this;
    }

    @Override
    public void onMenuShow() {
        menuShowing = true;
        bottomNavBar.setMenuSelected();
    }

    @Override
    public void onMenuHide() {
        menuShowing = false;
        bottomNavBar.clearMenuSelected();
        for (MenuDismissListener listener : new ArrayList<MenuDismissListener>(menuDismissListeners)) {
            listener.onMenuDismissed();
        }
    }

    @Override
    public BaseUi getMenuDismissRegistry() {
        return this;
    }

    @Override
    public void addListener(MenuDismissListener listener) {
        if (!menuDismissListeners.contains(listener)) {
            menuDismissListeners.add(listener);
        }
    }

    @Override
    public void removeListener(MenuDismissListener listener) {
        menuDismissListeners.remove(listener);
    }

    @Override
    public View getTabManager() {
        return nightView;
    }

    /** Full screen hides the title and bottom bars and the status bar; it is kept in "full_mode". */
    @Override
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen && exitFullScreenView == null) {
            exitFullScreenView = new FullScreenToggleView(activity);
            exitFullScreenView.setBaseUi(this);
            exitFullScreenView.setImageResource(R.drawable.fullscreen_exit);
            // Posted, so that the page's place is laid out when the button's place is worked out.
            root.post(new Runnable() {
                @Override
                public void run() {
                    root.addView(exitFullScreenView, exitFullScreenView.createLayoutParams(activity, (ViewGroup) webViewContainer.getParent()));
                }
            });
        }
        if (exitFullScreenView != null) {
            exitFullScreenView.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        }
        titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.bottom_bar_container).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("full_mode", false) != fullScreen) {
            prefs.edit().putBoolean("full_mode", fullScreen).commit();
        }
    }
}
