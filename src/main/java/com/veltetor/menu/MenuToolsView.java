/*
 * Builds the menu's second page: toggles for night mode, no-image mode, full mode and private
 * mode, plus screenshot and an extra button. Each toggle's starting state comes from default
 * SharedPreferences, and clicks write the new state back or hand it to the current tab or the
 * privacy manager. A click schedules the popup's hideImmediately() after 40 ms and the chosen
 * action after 50 ms, so the menu closes first. A screenshot is delayed a further 500 ms, captured
 * on the main thread, then saved and opened in CropImage from a worker thread.
 */
package com.veltetor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.BaseUi;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.Controller;
import com.veltetor.util.Logger;
import com.veltetor.util.ModeChangeListener;
import com.veltetor.util.StorageUtils;
import com.veltetor.util.ThemeUtils;
import com.veltetor.screenshot.CropImage;
import com.veltetor.screenshot.ImageFileUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

/**
 * 底部菜单弹窗工具页
 */
@SuppressLint("NewApi")
public class MenuToolsView implements View.OnClickListener {

	BaseUi baseUi;
	MenuPopup menuPopup;
	View toolsView;
	Context context;

	public ToggleButton nightModeToggle;
	public ToggleButton noImageToggle;
	public ToggleButton fullModeToggle;
	public ToggleButton privateModeToggle;
	
	public Button extraButton;
	public Button screenshotButton;

	private final SharedPreferences prefs;
	
	/**
	 * Both branches cast context to BrowserActivity, so this page must be created by one.
	 */
	ModeChangeListener modeListener = new ModeChangeListener() {
		@Override
		public void onModeChanged(boolean nightMode) {
			if(nightMode){
				ThemeUtils.changeTheme((BaseActivity) context, false, baseUi.getTabManager(),((BrowserActivity)context).getController());
			}else{
				ThemeUtils.changeTheme((Activity) (BaseActivity) context, false, baseUi.getTabManager(), ((BrowserActivity)context).getController());
			}
		}
	};

	public MenuToolsView(Context context, MenuPopup menuPopup, BaseUi ui) {
		this.context = context;
		this.menuPopup = menuPopup;
		this.baseUi = ui;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		initViews();
	}

	private void initViews() {
		toolsView = LayoutInflater.from(context).inflate(R.layout.menu_tool_layout, null);
		nightModeToggle = (ToggleButton) toolsView.findViewById(R.id.menu_0);
		noImageToggle = (ToggleButton) toolsView.findViewById(R.id.menu_1);
		fullModeToggle = (ToggleButton) toolsView.findViewById(R.id.menu_2);
		privateModeToggle = (ToggleButton) toolsView.findViewById(R.id.menu_3);
		extraButton = (Button) toolsView.findViewById(R.id.menu_4);
		screenshotButton = (Button) toolsView.findViewById(R.id.menu_5);

		nightModeToggle.setOnClickListener(this);
		noImageToggle.setOnClickListener(this);
		fullModeToggle.setOnClickListener(this);
		privateModeToggle.setOnClickListener(this);
		extraButton.setOnClickListener(this);
		screenshotButton
				.setOnClickListener(this);
		nightModeToggle
				.setChecked(prefs.getBoolean("reader_mode_night_53", false));
		noImageToggle.setChecked(prefs.getBoolean("NoChartPatterns", false));
		fullModeToggle.setChecked(prefs.getBoolean("full_mode", false));
		privateModeToggle.setChecked(prefs.getBoolean("InPrivate", false));
	}

	/**
	 * Flips full_mode and writes full_mode_manually to the same new value in two separate commits;
	 * MenuPopup's preference listener then updates fullModeToggle.
	 */
	public static void toggleFullMode(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("full_mode", false)) {
			prefs.edit().putBoolean("full_mode_manually", false).commit();
			prefs.edit().putBoolean("full_mode", false).commit();
		} else {
			prefs.edit().putBoolean("full_mode_manually", true).commit();
			prefs.edit().putBoolean("full_mode", true).commit();
		}
	}

	@Override
	public void onClick(final View v) {
		// Runs 10 ms after the hide below; isChecked is read then and already reflects the click's
		// toggle.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		switch (v.getId()) {
		// Hands the new state to the current tab, which must be a Controller; modeListener then
		// switches the theme.
		case R.id.menu_0://夜间。不夜间
			TrackingUtils.logEvent("nightTtB", ((ToggleButton)v).isChecked());
			((Controller)baseUi.getCurrentTab()).setNightMode(modeListener, ((ToggleButton)v).isChecked());
			break;
		case R.id.menu_1://无图模式
			TrackingUtils.logEvent(new Object[]{
					"kbsaveTtB"});
			setNoImageMode(((ToggleButton) v).isChecked());
			break;

		case R.id.menu_2://全屏
			TrackingUtils.logEvent(new Object[]{
					"fullscrTtB"});
			toggleFullMode(context);
			break;
		case R.id.menu_3:// 无痕
			TrackingUtils.logEvent(new Object[]{
					"disableTtB"});
			setPrivateMode(((ToggleButton) v).isChecked());
			break;
		case R.id.menu_5://截图
			// Storage is checked before the delayed capture; 500 ms plus the 50 ms wait puts the
			// capture well after hideImmediately has removed the popup.
			if (StorageUtils.isStorageAvailable(context, true)) {
				Logger.logInfo("MenuToolsView", "开始截屏");
				screenshotHandler.sendEmptyMessageDelayed(10, 500);
			}
			TrackingUtils.logEvent(new Object[]{
					"scrshotNgB"});
			break;
		default:
			break;
		}
			}}, 50);
		// extraButton falls into default above, so for it this hide is the whole effect.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (menuPopup != null) {
					menuPopup.hideImmediately();
				} 
			}
		}, 40);
	}
	
	
	/**
	 * 设置无图模式
	 */
	private void setNoImageMode(boolean noImageSetting) {
		// Writes and shows a toast only when the requested state differs from the current setting.
		if (AppSettings.isNoImageMode(context) != noImageSetting) {
			prefs.edit().putBoolean("NoChartPatterns", noImageSetting).commit();
			if (noImageSetting) {
				CustomToast.showShortToast(context, "开启无图模式，图片不显示");
			} else {
				CustomToast.showShortToast(context, "已关闭无图模式");
			}
		}
	}

	/**
	 * 设置无痕模式
	 */
	private void setPrivateMode(boolean isPrivateMode) {
		// Compares against the in-memory AppSettings flag, not the stored preference.
		boolean isSetting = AppSettings.privateMode;
		// 确定是否真的改变设置
		if (isSetting != isPrivateMode) {
			prefs.edit().putBoolean("InPrivate", isPrivateMode).commit();
			AppSettings.setPrivateMode(isPrivateMode);
			if (isPrivateMode) {
				CustomToast.showShortToast(context, "开启无痕模式，清除浏览痕迹");
				((BrowserController)baseUi).getPrivacyManager()
						.enablePrivateMode();
			} else {
				CustomToast.showShortToast(context, "已关闭无痕模式");
				((BrowserController)baseUi).getPrivacyManager()
						.disablePrivateMode();
			}
		}
	}

	// 截屏
	Handler screenshotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showShortToast(context, "截图失败，请重试");
				break;

			case 10:
				takeScreenshot();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void takeScreenshot() {
		// Captures on the calling thread; only saving and opening the crop screen run on the
		// worker thread.
		final Bitmap b = ImageFileUtils.captureScreen((Activity) context);
		if (b != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String screenFileName = ImageFileUtils.saveScreenshot(b,
							System.currentTimeMillis()+"", true);
					Intent intent = new Intent();
					intent.putExtra("screenFileName", screenFileName);
					intent.setClass(context, CropImage.class);
					context.startActivity(intent);
					screenshotHandler.sendEmptyMessage(1);
				}
			}).start();
		} else {
			screenshotHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Called from MenuPopup.applyNightMode so every tool button switches to its night styling
	 * together.
	 */
	public void setAllSelected(boolean selected) {
		nightModeToggle.setSelected(selected);
		noImageToggle.setSelected(selected);
		fullModeToggle.setSelected(selected);
		privateModeToggle.setSelected(selected);
		extraButton.setSelected(selected);
		screenshotButton.setSelected(selected);
	}
}
