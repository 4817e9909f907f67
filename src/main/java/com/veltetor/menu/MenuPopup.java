/*
 * Builds and runs the browser's bottom menu popup: one inflated view tree with a two-page pager
 * holding MenuFirstPage and MenuToolsView, a dimming shadow, and a login header. On API 11 and
 * above a rebound Spring drives the slide: value 0 means fully shown and 1 means hidden, and its
 * listener moves the content, fades the shadow and, when the spring settles at 1, triggers
 * hideHandler. Older APIs use XML animations instead, and hideHandler is reached through a delayed
 * message. show() attaches the view to the activity's popup container and fills the header from
 * AccountManager; hide paths detach it and reset the pager to page 0. Preference changes to full
 * mode or night mode are mirrored into the tools page and colours while the popup exists.
 */
package com.veltetor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.BaseUi;
import com.veltetor.BrowserController;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ImageLoader;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.ScrollLayout;
import com.browsermini.R;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * 底部菜单弹窗
 */
@SuppressLint("NewApi")
public class MenuPopup implements View.OnClickListener, BrowserController.MenuDismissListener {
	
	private CircleImageView portraitImage;							// 头像view
	private TextView loginText;									// 登录状态view
	private View loginView;									// 点击登录view
	private BaseUi baseUi;
	private Activity activity;
	private AccountManager accountManager;
	/**
	 * Built before initViews(), which adds both pages' views into pagerMenu.
	 */
	private final MenuFirstPage firstPage;					// 第一页 view
	private final MenuToolsView toolsPage;					// 第二页 view
	private FrameLayout popupContainer;							// 主view
	private View popupView;										// 最顶层view
	private View content;											// 主内容half_transparent
	private View contentLayout;									// 内容layout
	private View shadowView;										// 底部shadowview
	private LinearLayout indicatorGroup;						// 页面指示器
	private ScrollLayout pagerMenu;
	/**
	 * Milliseconds; used both as the rapid-click window and as the delay before hideHandler
	 * detaches the view.
	 */
	private final int hideDelay = 150;
	long lastToggleTime = 0;
	private boolean menuShowing;
	private boolean nightMode;
	private Animation slideUpAnim;
	private Animation slideDownAnim;
	private Animation popShowAnim;
	private Animation popHideAnim;
	/**
	 * Pixel offsets in dp before the constructor scales them by screen density; maxOffset is where
	 * the content sits when hidden, minOffset when shown.
	 */
	private float maxOffset = 250;
	private float minOffset = 30;
	private int topBarHeight = 0;
	private boolean showGuide;
	private boolean loggedIn;
	private boolean useSpring;
	private Spring spring;

	/**
	 * Message 0 finishes a hide: it runs only if the popup is still visible, detaches it, so
	 * show() must re-add it, and parks the spring at its hidden end value so show()'s guard lets
	 * the next open through.
	 */
	final private Handler hideHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(popupView.getVisibility() == View.VISIBLE){
				popupView.setVisibility(View.INVISIBLE);
				popupContainer.removeAllViews();
				pagerMenu.setToScreen(0);
				if (useSpring) {
					spring.setEndValue(1.0);
				}
			}
			return false;
		}
	});

	public MenuPopup(Activity activity, BaseUi ui) {
		this.activity = activity;
		this.baseUi = ui;
		accountManager = AccountManager.getInstance();
		firstPage = new MenuFirstPage(this.activity, this, this.baseUi);
		toolsPage = new MenuToolsView(this.activity, this, this.baseUi);
		topBarHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.top_title_bar_hight);
		initViews();
		// The listener reads prefs when it fires, after prefs is assigned below; keeping it in a
		// field gives it a strong reference, since SharedPreferences holds registered listeners
		// only weakly.
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
				if (key.equals("full_mode")) {
					setFullModeChecked(MenuPopup.this.prefs.getBoolean(key, false));
				}
				if (key.equals("reader_mode_night_53")) {
					applyNightMode(MenuPopup.this.prefs.getBoolean(key, false));
				}
			}
		};
		prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		// Called after initViews() because it touches loginText, contentLayout and the pager.
		applyNightMode(AppSettings.getInstance().isNightMode());

		showGuide = MenuPrefs.isShowMenu(this.activity);
		if (DisplayUtils.getSdkInt() >= 11) {
			useSpring = true;
			final float density = DisplayUtils.getDensity(this.activity);
			// Example: density 2 turns 250 and 30 into 500 and 60 pixels.
			maxOffset *= density;
			minOffset *= density;
			SpringSystem springSystem = SpringSystem.create();
			spring = springSystem.createSpring();
			MenuSpringListener listener = new MenuSpringListener();
			// Both end and current value start at 1, so the content rests off-screen at maxOffset
			// with a transparent shadow until show() pulls the spring to 0.
			spring.setEndValue(1.0);
			spring.setCurrentValue(1.0);
			spring.addListener(listener);
			content.setTranslationY(maxOffset);
			shadowView.setAlpha(0f);
		} else {
			// Without the spring, the slide animations take the place of translation and the
			// layout loses its padding.
			contentLayout.setPadding(0, 0, 0, 0);
			useSpring = false;
			slideUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.bottom_slider_slide_up);
			slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Refreshes the download count once the menu has fully slid up, matching the
					// spring path's at-rest behaviour.
					int downloadCount = DownloadUtils.getDownloadCount(MenuPopup.this.activity);
					firstPage.setDownloadCount(downloadCount);
				}
			});
			slideDownAnim = AnimationUtils.loadAnimation(this.activity, R.anim.bottom_slider_slide_down);
			popShowAnim = AnimationUtils.loadAnimation(this.activity, R.anim.menu_pop_show);
			popHideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.menu_pop_alpha_hide);
		}
	}

	private final SharedPreferences prefs;
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	/**
	 * visible=true targets 0 (shown); false targets 1 (hidden).
	 */
	private void setSpringEndpoint(boolean visible) {
		if (visible) {
			spring.setEndValue(0.0);
		} else {
			spring.setEndValue(1.0);
		}
	}

	public boolean isMenuShowing() {
		// menuShowing is only cleared in the code here, so visibility of popupView is what reports
		// an open menu.
		return menuShowing || popupView.getVisibility() == View.VISIBLE;
	}

	private class MenuSpringListener implements SpringListener {
		@Override
		public void onSpringActivate(Spring spring) {
		}
		@Override
		public void onSpringAtRest(Spring spring) {
			// At rest at 0 the menu is fully open; any other resting value is treated as closed
			// and the hide message is sent at once, replacing a pending delayed one.
			if (MenuPopup.this.spring.getCurrentValue() == 0) {
				int downloadCount = DownloadUtils.getDownloadCount(MenuPopup.this.activity);
				firstPage.setDownloadCount(downloadCount);
			} else {
				hideHandler.removeMessages(0);
				hideHandler.sendEmptyMessage(0);
			}
		}
		@Override
		public void onSpringEndStateChange(Spring spring) {
		}
		@Override
		public void onSpringUpdate(Spring spring) {
			float popOffset = (float) MenuPopup.this.spring.getCurrentValue();
			// Linear map from spring value to pixels: with min 60 and max 500, value 0.5 gives 60
			// + 0.5 × 440 = 280.
			float offset = MenuPopup.this.minOffset + popOffset * (MenuPopup.this.maxOffset - MenuPopup.this.minOffset);
			content.setTranslationY(offset);
			// Shadow alpha is 1 when shown (value 0) and 0 when hidden (value 1).
			shadowView.setAlpha(Math.abs(1 - popOffset));
		}
	}

	/**
	 * True when the previous accepted call was under 150 ms ago; lastToggleTime moves only on
	 * accepted calls. Example: accepted at 1000, call at 1100 is rapid, call at 1200 is accepted
	 * and stores 1200.
	 */
	public boolean isRapidClick() {
		long interval = System.currentTimeMillis() - lastToggleTime;
		boolean isRapidClick = false;
		if (0L < interval && interval < hideDelay) {
			isRapidClick = true;
		} else {
			lastToggleTime = System.currentTimeMillis();
		}
		return isRapidClick;
	}
	/**
	 * 菜单pop展示
	 */
	public void show(final View anchor) {
		if (isRapidClick()) {
			return;
		}

		// End value 0 means the menu is already open or opening.
		if (useSpring && spring.getEndValue() == 0) {
			return;
		}

		// First-ever show starts on page 1 and scrolls back to page 0 after one second; the flag
		// is persisted so this runs once.
		if (showGuide) {
			showGuide = false;
			MenuPrefs.setShowMenu(this.activity, false);
			// 设置该参数会让轮播起来
			pagerMenu.setToScreen(1);
			pagerMenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					pagerMenu.scrollToPage(0);
				}
			}, 1000);
		}

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popupView.setVisibility(View.VISIBLE);
		// hide paths call removeAllViews(), so the view is re-added whenever it has no parent.
		if (popupView.getParent() == null) {
			popupContainer.removeAllViews();
			popupContainer.addView(popupView);
		}
		// The shadow starts below the top title bar, leaving that bar uncovered.
		params.setMargins(0, topBarHeight, 0, 0);
		shadowView.setLayoutParams(params);

		if (useSpring) {
			setSpringEndpoint(true);
		} else {
			content.startAnimation(slideUpAnim);
			shadowView.startAnimation(popShowAnim);
		}

		String accountName = accountManager.getNickname();
		// 优先用nickname，nickname没有再用user
		if (TextUtils.isEmpty(accountName)) {
			accountName = accountManager.getUser();
		}
		String passid = accountManager.getPassid();
		loggedIn = accountManager.isLoggedIn();
		// 用户已登录
		if (loggedIn &&
				!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(passid)) {
			// Avatar image only for a logged-in user with both a name and a passid; passid must be
			// a decimal integer or parseInt throws. Example: passid 7500 gives integer division 2,
			// ceil 2, plus 1, so folder 3.
			updatePortrait();
			// 设置头像图片、文本
			String imgUrl = "http://account.example/member/avatar/"+
					(int)(Math.ceil(Integer.parseInt(passid) / 3000) + 1)+"/" + passid + "_big.jpg";
			ImageLoader.init(activity);
			ImageLoader.displayImage(imgUrl, portraitImage);
			loginText.setText(accountName);
		}else {  // 没有登录
			// Clears any earlier avatar so a logged-out header never shows a previous user's
			// picture.
			portraitImage.setImageDrawable(null);
			updatePortrait();
			// 设置头像图片、文本
			loginText.setText(R.string.login_fast_str);
		}

		updateNavigation();
		baseUi.getMenuManager().onMenuShow();
	}

	private void updatePortrait() {
		if(nightMode){
			portraitImage.setBackgroundResource(R.drawable.menu_personal_img_night);
			portraitImage.setBorderColor(0);
		}else{
			portraitImage.setBackgroundResource(R.drawable.menu_personal_img);
			portraitImage.setBorderColor(Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * 菜单pop隐藏
	 */
	public void hide()        {
		if (useSpring) {
			// End value 1 means already hidden or hiding, so repeated calls do nothing.
			if (spring.getEndValue() == 1) {
				return;
			}
			setSpringEndpoint(false);
		} else {
			// Keeps the slid-down position after the animation until the delayed message hides the
			// view.
			slideDownAnim.setFillAfter(true);
			content.startAnimation(slideDownAnim);
			shadowView.startAnimation(popHideAnim);
		}
		// Removing first leaves only one pending hide message.
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, hideDelay);
		baseUi.getMenuManager().onMenuHide();
		menuShowing = false;
	}

	/**
	 * 立即隐藏无动画
	 */
	public void hideImmediately()        {
		// Same teardown as hideHandler but synchronous and without animation.
		if(popupView.getVisibility() == View.VISIBLE){
			popupView.setVisibility(View.INVISIBLE);
			popupContainer.removeAllViews();
			if (useSpring) {
				setSpringEndpoint(false);
			}
			pagerMenu.setToScreen(0);
			if (useSpring) {
				spring.setEndValue(1.0);
			}
		}
		baseUi.getMenuManager().onMenuHide();
		menuShowing = false;
	}

	private void updateNavigation() {
		// On the home page, firstPage's refreshButton and bookmarkButton are disabled and
		// shareButton enabled; elsewhere the bookmark check is cleared and button states follow
		// the current tab.
		if (!baseUi.isHomePage()) {
			setRefreshChecked(false);
			setBackEnabled();
			updateButtonsForPage();
		} else {
			setBackEnabled(false);
			setRefreshEnabled(false);
			setForwardEnabled(true);
		}

	}
	/**
	 * 设置返回状态
	 */
	public void setBackEnabled(boolean enabled) {
		// Despite the method name, this enables firstPage's refreshButton.
		firstPage.refreshButton.setEnabled(enabled);
	}
	/**
	 * 设置前进状态
	 */
	public void setForwardEnabled(boolean enabled) {
		// Acts on firstPage's shareButton.
		firstPage.shareButton.setEnabled(enabled);
	}
	/**
	 * 设置返回使能
	 */
	public void setBackEnabled() {
		// Only ever enables; with no tab or WebView the button keeps its earlier state.
		if (baseUi != null && baseUi.getCurrentTab() != null && baseUi.getCurrentTab().getWebView() != null) {
			setBackEnabled(true);
		}

	}

	/**
	 * 设置刷新或者收藏状态
	 */
	public void setRefreshEnabled(boolean enabled) {
		// Acts on firstPage's bookmarkButton.
		firstPage.bookmarkButton.setEnabled(enabled);
	}


	/**
	 * 判断当前页是否有网址
	 */
	private boolean hasPageUrl() {
		// Returns false only when both the current and original URL are empty, about:blank or
		// about:homepage. Example: URL about:blank with a real original URL still returns true.
		if (baseUi == null || activity == null) {
			return false;
		}
		if ((TextUtils.isEmpty(baseUi.getUrl())
				|| "about:blank".equals(baseUi.getUrl()) || "about:homepage".equals(baseUi
				.getUrl()))
				&& (TextUtils.isEmpty(baseUi.getOriginalUrl())
						|| "about:blank".equals(baseUi.getOriginalUrl()) ||"about:homepage".equals(baseUi
						.getOriginalUrl()))) {
			return false;
		}
		return true;
	}

	/**
	 * 根据当前页面更新底部刷新或者收藏按钮的状态
	 */
	private void updateButtonsForPage() {
		// 当前页有网址时按钮可用，否则先禁用并等待回调
		if (hasPageUrl()) {
			setRefreshEnabled(true);
		} else {
			setRefreshEnabled(false);
			// The bookmark button stays disabled until onMenuDismissed re-enables it and
			// unregisters this popup.
			baseUi.getMenuDismissRegistry().addListener(this);
		}
	}

	/**
	 * 设置刷新或者收藏
	 */
	public void setRefreshChecked( boolean checked){
		firstPage.bookmarkButton.setChecked(checked);
	}

	/**
	 * 设置全屏
	 */
	private void setFullModeChecked( boolean checked){
		toolsPage.fullModeToggle.setChecked(checked);
	}

	/**
	 * 切换夜间模式
	 */
	private void applyNightMode(boolean toNightMode) {
		nightMode = toNightMode;
		toolsPage.nightModeToggle.setChecked(toNightMode);
		if(toNightMode){
			contentLayout.setBackgroundColor(
					activity.getResources().getColor(R.color.menu_bg_n));
		}else{
			contentLayout.setBackgroundColor(
					activity.getResources().getColor(R.color.menu_bg));
		}
		loginText.setSelected(nightMode);
		loginView.setSelected(nightMode);
		firstPage.setSelected(nightMode);
		toolsPage.setAllSelected(nightMode);
		shadowView.setSelected(nightMode);
		// Re-applies the current page so the pager refreshes for the new mode.
		pagerMenu.setToScreen(pagerMenu.getCurScreen());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three login views close the menu at once, then open the user centre.
		case R.id.portrait_img://头像img
		case R.id.menu_text_layout://点击登录layout
		case R.id.menu_login://点击登录
			TrackingUtils.logEvent(new Object[]{
					"menupopwindow_login"});
			hideImmediately();
			Intent i = new Intent();
			i.setClass(activity, UserCenterActivity.class);
			activity.startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		popupView = View.inflate(activity, R.layout.menu_popup_layout, null);
		// Starts GONE; show() makes it VISIBLE and hide paths INVISIBLE.
		popupView.setVisibility(View.GONE);
		
		content = popupView.findViewById(R.id.content);
		contentLayout = popupView.findViewById(R.id.content_layout);
		shadowView = popupView.findViewById(R.id.shadow_view);
		loginView = popupView.findViewById(R.id.menu_login_view);
		loginText = (TextView) popupView.findViewById(R.id.menu_login);
		portraitImage = (CircleImageView) popupView.findViewById(R.id.portrait_img);
		portraitImage.setOnClickListener(this);
		loginText.setOnClickListener(this);
		popupView.findViewById(R.id.menu_text_layout).setOnClickListener(this);
		popupContainer=(FrameLayout)activity.findViewById(R.id.popup_menu_container);
		pagerMenu = (ScrollLayout) popupView.findViewById(R.id.pager_menu);
		
		pagerMenu.addView(firstPage.contentView);
		pagerMenu.addView(toolsPage.toolsView);
		indicatorGroup = (LinearLayout) popupView.findViewById(R.id.indicator_group);

		pagerMenu.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void onPageScrolled(int whichPage) {
			}
			@Override
			public void onPageChanged(int whichPage) {
				updateIndicator(whichPage);
			}
		});
		pagerMenu.setToScreen(0);
		if (DisplayUtils.getSdkInt() < 11) {
			contentLayout.setPadding(0, 0, 0, 0);
		}
		// Tapping the dimmed area outside the menu closes it with animation.
		shadowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * Assumes two indicator children: the other index is 1 for page 0 and 0 otherwise. Night mode
	 * disables the current dot and marks both selected; day mode enables the current dot and marks
	 * both unselected.
	 */
	protected void updateIndicator(int whichPage) {
		if (nightMode) {
			if(indicatorGroup.getChildCount()>whichPage){
				((ImageView) indicatorGroup.getChildAt(whichPage == 0 ? 1 : 0)).setEnabled(true);
				((ImageView) indicatorGroup.getChildAt(whichPage)).setEnabled(false);
				((ImageView) indicatorGroup.getChildAt(whichPage == 0 ? 1 : 0)).setSelected(true);
				((ImageView) indicatorGroup.getChildAt(whichPage)).setSelected(true);
			}
		}else {
			if(indicatorGroup.getChildCount()>whichPage){
				((ImageView) indicatorGroup.getChildAt(whichPage)).setEnabled(true);
				((ImageView) indicatorGroup.getChildAt(whichPage == 0 ? 1 : 0)).setEnabled(false);
				((ImageView) indicatorGroup.getChildAt(whichPage)).setSelected(false);
				((ImageView) indicatorGroup.getChildAt(whichPage == 0 ? 1 : 0)).setSelected(false);
			}
		}
	}
	
	@Override
	public void onMenuDismissed() {
		// Counterpart of updateButtonsForPage's registration: one callback re-enables the button
		// and removes the listener.
		setRefreshEnabled(true);
		baseUi.getMenuDismissRegistry().removeListener(this);
	}
}
