/*
 * Drives the browser's bottom navigation bar: it inflates its layout, binds its buttons and sends
 * taps either to the current tab from ControllerHolder or to the BrowserController UI. Page
 * progress sets a loading flag that switches the forward/stop button between its two actions and
 * updates which buttons are enabled. When the tab count changes, the tab switch button either
 * bounces through a Rebound spring, or, if animatePending was set, a number view flies toward it
 * before the count text is refreshed. Only the four-argument constructor sets the controllers and
 * the spring that the click handlers and count updates use. applyTheme swaps the day and night
 * resources.
 */
package com.veltetor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nineoldandroids.view.ViewHelper;
import com.veltetor.menu.MenuPopup;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.veltetor.util.PrefsHelper;
import com.veltetor.widget.SlideAnimation;
import com.browsermini.R;

/**
 * 底部的那个导航栏
 */
public class BottomNavBar extends LinearLayout {

    /**
     * Filled by ButterKnife.bind in initView and nulled by the binder's unbind, so these fields
     * cannot be used before initView or after unbind.
     */
    @Bind(R.id.bottom_nav_bar_container) View mContainer;

    @Bind(R.id.btn_back) ImageButton mBackButton;
    @Bind(R.id.btn_forward_or_stop) ImageButton mStopOrForwardButton;
    @Bind(R.id.btn_show_menu) ImageButton mShowMenuButton;
    @Bind(R.id.btn_homepage) ImageButton mHomePageButton;
    @Bind(R.id.btn_tab_switch) View mTabSwitchButton;
    @Bind(R.id.btn_tab_switch_image) ImageView mTabSwitchImage;
    @Bind(R.id.tab_count_indicator) TextView mTabCountIndicator;
    @Bind(R.id.incognito_icon) ImageView mIncogintoImage;
    @Bind(R.id.bottom_nav_bar_divider) View mDivider;

    private ControllerHolder tabManager;
    private BrowserController browserUi;
    private MenuPopup menuPopup;
    private FrameLayout parentLayout;
    /**
     * True while the last progress reported to setProgress was strictly between 0 and 1000; it
     * chooses stop or forward in stopOrForward and keeps applyTheme from overwriting the stop
     * icon.
     */
    private boolean loading;
    /**
     * xOffset, yOffset and animTarget are written only by setAnimationOrigin and read only by
     * animateTabCount.
     */
    private int xOffset;
    private int yOffset;
    private View animTarget;
    private final com.facebook.rebound.BaseSpringSystem springSystem = com.facebook.rebound.SpringSystem.create();
    private com.facebook.rebound.Spring spring;
    /**
     * These two instances are compared by identity in updateLoadingButtons, and applyTheme
     * replaces them with the night or day versions.
     */
    private Drawable forwardDrawable;
    private Drawable stopDrawable;
    /**
     * Holds the tab switch button's screen x and y, written by setAnimationOrigin; index 1, the y
     * value, sets where the count animation ends vertically.
     */
    private int[] locationOnScreen = new int[2];
    private boolean animatePending = false;


    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomNavBar(Context context) {
        this(context, null);
    }

    /**
     * baseUi is cast to BrowserController, so any other BaseUi throws ClassCastException here; the
     * bar registers itself with the UI before the spring exists.
     */
    public BottomNavBar(
            Context context, ControllerHolder tabManager, BaseUi baseUi,
            FrameLayout parentLayout) {
        this(context, null);
        this.tabManager = tabManager;
        this.browserUi = (BrowserController) baseUi;
        this.parentLayout = parentLayout;
        attachToUi();
        spring = springSystem.createSpring();
        spring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override public void onSpringUpdate(com.facebook.rebound.Spring e) {
                // Maps the spring's 0..1 travel onto a scale of 1..1.5, so a value of 0.5 scales
                // the button by 1.25, and overshoot past 1 scales it beyond 1.5.
                float value = (float) com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(
                        e.getCurrentValue(), 0, 1, 1, 1.5);
                ViewHelper.setScaleX(mTabSwitchButton, value);
                ViewHelper.setScaleY(mTabSwitchButton, value);
            }
        });
    }

    /**
     * Back and forward/stop begin disabled and are first enabled by a setProgress call; the
     * incognito icon starts from the stored "InPrivate" preference.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_bar, this);
        ButterKnife.bind(this);
        mBackButton.setEnabled(false);
        mStopOrForwardButton.setEnabled(false);
        boolean isInPrivate = PrefsHelper.getBoolean("InPrivate", false);
        mIncogintoImage.setVisibility(isInPrivate ? View.VISIBLE : View.GONE);
        Resources res = getContext().getResources();
        stopDrawable = res.getDrawable(R.drawable.navbar_btn_stop_normal);
        forwardDrawable = res.getDrawable(R.drawable.navbar_btn_forward);
    }

    private void attachToUi() {
        browserUi.setBottomNavBar(this);
    }

    @OnClick(R.id.btn_back)
    public void onGoBackClick() {
        dismissPopups();
        goBack();
    }

    @OnClick(R.id.btn_homepage)
    public void onHomePageButtonClick() {
        dismissPopups();
        TrackingUtils.logEvent(new Object[]{"navbar_home"});
        // When the home page is already showing, nothing is reloaded and its view returns to page
        // 0 instead.
        if (!browserUi.isHomePageShowing()) {
            goHome();
        } else {
            browserUi.getHomePageView().switchToPage(0, true);
        }
    }

    @OnClick(R.id.btn_forward_or_stop)
    public void onForwardOrStopButtonClick() {
        dismissPopups();
        stopOrForward();
    }

    @OnClick(R.id.btn_show_menu)
    public void onShowMenuButtonClick() {
        // dismissPopups is not used here, because it would hide a showing menu and the toggle
        // below would then open it again.
        if (browserUi.isPanelShowing()) {
            browserUi.setPanelState(0, false);
        }
        MenuPopup menuPopupControl = getMenuPopupControl();
        if (menuPopupControl.isMenuShowing()) {
            menuPopupControl.hide();
        } else {
            menuPopupControl.show(this);
        }
        TrackingUtils.logEvent(new Object[]{"navbar_menu"});
    }

    @OnClick(R.id.btn_tab_switch)
    public void onTabSwitchButtonClick() {
        // Only the menu is hidden here; any open panel is left for the tab switcher to deal with.
        MenuPopup menuPopupControl = getMenuPopupControl();
        if (menuPopupControl.isMenuShowing()) {
            menuPopupControl.hide();
        }
        TrackingUtils.logEvent(new Object[]{"navbar_changewindow"});
        browserUi.showTabSwitcher();
    }

    public void dismissPopups() {
        if (browserUi.isPanelShowing()) {
            // 主界面有面板在显示, 就关闭掉
            browserUi.setPanelState(0, false);
        }
        MenuPopup menuPopupControl = getMenuPopupControl();
        if (menuPopupControl.isMenuShowing()) {
            menuPopupControl.hide();
        }
    }

    /**
     * The identity check sets the stop image and enables the button only when it is not already
     * showing the current stopDrawable; back follows the current tab's history.
     */
    public void updateLoadingButtons() {
        Tab tab = tabManager.getCurrentTab();
        mBackButton.setEnabled(tab.canGoBack());
        if (mStopOrForwardButton.getDrawable() != stopDrawable) {
            mStopOrForwardButton.setImageDrawable(stopDrawable);
            mStopOrForwardButton.setEnabled(true);
        }
    }

    /**
     * The forward image is set in every case, but without a current tab both enabled states are
     * left as they were.
     */
    public void updateIdleButtons() {
        mStopOrForwardButton.setImageDrawable(forwardDrawable);
        Tab tab = tabManager.getCurrentTab();
        if (tab != null) {
            mBackButton.setEnabled(tab.canGoBack());
            mStopOrForwardButton.setEnabled(tab.canGoForward());
        }
    }

    /**
     * Created on first use and then reused; the view's context must be an Activity for the cast to
     * succeed.
     */
    public MenuPopup getMenuPopupControl() {
        if (menuPopup == null) {
            menuPopup = new MenuPopup((Activity) getContext(), browserUi);
        }
        return menuPopup;
    }

    /**
     * For example, 500 with loading false sets loading and calls updateLoadingButtons once, and a
     * later 700 skips it; 0 or 1000 clear loading and refresh the idle buttons on every call.
     */
    public void setProgress(int newProgress) {
        Logger.debug("BottomNavBar", "newProgress==" + newProgress);
        if (newProgress < 1000 && newProgress > 0) {
            if (!loading) { // cheap method to reduce updates
                loading = true;
                updateLoadingButtons();
            }
        } else {
            loading = false;
            updateIdleButtons();
        }
    }
    
    /**
     * 单击了这个按钮
     */
    private void stopOrForward() {
        if (tabManager != null) {
            // The same button stops a loading page and tells the UI about it, or otherwise moves
            // the current tab forward; nothing happens when tabManager is null.
            if (loading) {
                tabManager.stopLoading();
                browserUi.onStopLoading(tabManager.getCurrentTab());
                TrackingUtils.logEvent(new Object[]{"navbar_stop"});
            } else {
                tabManager.getCurrentTab().goForward();
                TrackingUtils.logEvent(new Object[]{"navbar_forward"});
            }
        }

    }

    /**
     * 单击了这个按钮
     */
    private void goBack() {
        tabManager.getCurrentTab().goBack();
        TrackingUtils.logEvent(new Object[]{"navbar_back"});
    }

    /**
     * 单击了这个按钮
     */
    private void goHome() {
        // The web view is stopped before the home URL is loaded on the same tab.
        tabManager.getCurrentTab().getWebView().stopLoading();
        tabManager.getCurrentTab().loadUrl("about:homepage", null);
    }

    /**
     * While an animation is pending, the count text changes only when the flight ends; otherwise
     * the button bounces and the text updates at once.
     */
    public void notifyTabCountChanged() {
        Logger.debug("PreloadTab", "BottomNavBar.notifyTabCountChanged: " + tabManager.getTabControl().getTabCount());
        if (animatePending) {
            animateTabCount(tabManager.getTabControl().getTabCount());
        } else {
            bounceTabSwitch();
            updateTabCountText();
        }
    }

    public void updateTabCountText() {
        // A count of 0 is shown as "1", and any other count, such as 3, is shown as it is.
        if (tabManager.getTabControl().getTabCount() == 0) {
            mTabCountIndicator.setText("1");
        } else {
            mTabCountIndicator.setText(tabManager.getTabControl().getTabCount() + "");
        }
    }

    /**
     * 让按钮产生一个弹动抖动效果
     */
    public void bounceTabSwitch() {
        // The spring heads toward 1, which is scale 1.5, and after 50 ms it is sent back to 0,
        // which is scale 1. The Handler posts to the looper of the calling thread.
        spring.setEndValue(1);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                spring.setEndValue(0);
            }
        }, 50);
    }

    public void setAnimatePending(boolean b) {
        animatePending = b;
    }

    /**
     * Needs setAnimationOrigin to have run first, with a TextView as the target, or the cast below
     * fails and the offsets are stale.
     */
    private void animateTabCount(int tabCount) {

        final TextView num = (TextView) animTarget;
        num.setText("" + tabCount);
        num.setVisibility(View.VISIBLE);

        // For a screen 1100 wide and an xOffset of 200, the number slides 1100*10/11 - 200 = 800
        // to the right, and it moves down by the button's screen y minus yOffset.
        float newXOffset = (DisplayUtils.getScreenWidth() * 10 / 11) - xOffset;
        float newYOffset = locationOnScreen[1] - yOffset;

        // The offsets are absolute pixels: from (0, -10) to (newXOffset, newYOffset) relative to
        // the view's own position.
        SlideAnimation slide = new SlideAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, newXOffset,
                Animation.ABSOLUTE, -10,
                Animation.ABSOLUTE, newYOffset);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.1f);

        // Passing true makes the slide and the fade share the set's interpolator, and the 600 ms
        // duration applies to both.
        AnimationSet moveAndFade = new AnimationSet(true);
        moveAndFade.addAnimation(slide);
        moveAndFade.addAnimation(fade);
        moveAndFade.setDuration(600L);

        num.setAnimation(moveAndFade);
        moveAndFade.startNow();
        // The flight advances only as the window draws frames, and a window that draws none never
        // reports its end; so once the set's time has run, the view is hidden, the count is
        // updated and animatePending is cleared.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                num.setVisibility(View.GONE);
                num.clearAnimation();
                browserUi.removeAnimView(num);
                updateTabCountText();
                animatePending = false;
            }
        }, moveAndFade.getDuration());
    }

    /**
     * Records the start offsets and the view to fly, and reads the tab switch button's current
     * screen position for the end point.
     */
    void setAnimationOrigin(int x, int y, View view) {
        this.xOffset = x;
        this.yOffset = y;
        this.animTarget = view;
        mTabSwitchButton.getLocationOnScreen(locationOnScreen);
    }

    public void setTabSwitchSelected() {
        mTabSwitchButton.setSelected(true);
    }

    public void clearTabSwitchSelected() {
        mTabSwitchButton.setSelected(false);
    }

    public void setMenuSelected() {
        mShowMenuButton.setSelected(true);
    }

    public void clearMenuSelected() {
        mShowMenuButton.setSelected(false);
    }

    public void showIncognitoIcon() {
        mIncogintoImage.setVisibility(View.VISIBLE);
    }

    public void hideIncognitoIcon() {
        mIncogintoImage.setVisibility(View.GONE);
    }

    /**
     * Switches every bar color, background and icon between night and day resources; the tab count
     * text gets a color state list rather than a single color.
     */
    public void applyTheme(boolean night) {
        if (night) {
            mContainer.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_background_night));
            mDivider.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_divider_night));
            mBackButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mStopOrForwardButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mShowMenuButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mHomePageButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mTabSwitchButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mBackButton.setImageResource(R.drawable.navbar_btn_back_night);
            // Skipped while loading, so the stop icon already on the button stays until the page
            // finishes loading.
            if (!loading) {
                mStopOrForwardButton.setImageResource(R.drawable.navbar_btn_forward_night);
            }
            mShowMenuButton.setImageResource(R.drawable.navbar_btn_show_menu_night);
            mHomePageButton.setImageResource(R.drawable.navbar_btn_home_normal_night);
            mTabSwitchImage.setImageResource(R.drawable.navbar_btn_switch_tab_night);
            mTabCountIndicator.setTextColor(getResources()
                    .getColorStateList(R.color.tab_count_indictor_text_color_night));
            mIncogintoImage.setImageResource(R.drawable.foot_img_night);
            // Replacing these instances means a later updateLoadingButtons or updateIdleButtons
            // uses the icons for this theme.
            forwardDrawable = getResources().getDrawable(R.drawable.navbar_btn_forward_night);
            stopDrawable = getResources().getDrawable(R.drawable.navbar_btn_stop_normal_night);
        } else {
            mContainer.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_background));
            mDivider.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_divider));
            mBackButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mStopOrForwardButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mShowMenuButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mHomePageButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mTabSwitchButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mBackButton.setImageResource(R.drawable.navbar_btn_back);
            if (!loading) {
                mStopOrForwardButton.setImageResource(R.drawable.navbar_btn_forward);
            }
            mShowMenuButton.setImageResource(R.drawable.navbar_btn_show_menu);
            mHomePageButton.setImageResource(R.drawable.navbar_btn_home_normal);
            mTabSwitchImage.setImageResource(R.drawable.navbar_btn_tab_switch);
            mTabCountIndicator.setTextColor(getResources()
                    .getColorStateList(R.color.tab_count_indicator_text_color));
            mIncogintoImage.setImageResource(R.drawable.foot_img);
            forwardDrawable = getResources().getDrawable(R.drawable.navbar_btn_forward);
            stopDrawable = getResources().getDrawable(R.drawable.navbar_btn_stop_normal);
        }
    }
}
