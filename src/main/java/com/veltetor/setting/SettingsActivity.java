/*
 * Shows and edits the browser settings screen. onCreate binds the views, reads the default
 * SharedPreferences to fill each row's status text and checkbox, and repaints every row once when
 * AppSettings reports night mode. Row clicks arrive in onClick, which either flips a checkbox and
 * commits its boolean, opens one of three choice dialogs that all reuse the single dialog field
 * and commit a string index, or starts another settings screen through SettingsLauncher. The
 * news-push checkbox is the only one with a change listener, so its preference and push SDK call
 * happen in onCheckedChanged whichever path flips it. resetSettings writes the default values back
 * and refreshes the visible rows.
 */
package com.veltetor.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.AppSettings;
import com.veltetor.util.ThemeUtils;
import com.veltetor.util.Logger;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.obretor.pushsdk.PushSdkApi;

import java.util.List;

/**
 * Serves as the click listener for most rows and as the checked-change listener for the news-push
 * checkbox.
 */
public class SettingsActivity extends SlidingActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The three values stored under "RotateScreenSwitch": follow system, portrait, landscape.
     * onCreate also parses them as indexes into the rotate entries array, so their order must
     * match that array.
     */
    public final static String ROTE_SCREEN_DEFAULT = "0";//跟随系统
    public final static String ROTE_SCREEN_P = "1";//竖屏
    public final static String ROTE_SCREEN_L = "2";//横屏

    /**
     * Private preferences file whose listener has an empty body, so registering it causes no
     * visible effect.
     */
    private SharedPreferences skinPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private TextView  fontSizeStatus, userAgentStatus, orientationStatus, adBlockStatus, volumeKeysStatus, quickExitStatus, newsPushStatus;
    private CheckBox volumeKeysCheckbox, quickExitCheckbox, newsPushCheckbox;
    /**
     * Read once in onCreate; showUserAgentDialog refreshes it, while the font-size and orientation
     * dialogs use whatever value it last held.
     */
    boolean nightMode;
    /**
     * One Dialog shared by the font-size, user-agent and orientation pickers; each call replaces
     * its content view, so only the most recently shown picker's listeners are live.
     */
    private Dialog  dialog;
    private View nightPanelView;
    /**
     * Played back to back on the volume-keys row when the screen is opened with the
     * isOpenWebViewMoveToggle extra.
     */
    private Animation scaleOutAnimation,scaleInAnimation;
    public SharedPreferences sharedPreferences;
    /**
     * The volume-keys row fetched again as a LinearLayout for the highlight animation.
     */
    private LinearLayout webViewToggleLayout;

    /**
     * Filled by ButterKnife.bind in onCreate and cleared by the binder's unbind; reading them
     * before bind gives null.
     */
    @Bind(R.id.title_bar) ViewGroup mTitleBar;
    @Bind(R.id.abs_title) TextView mTitleText;
    @Bind(R.id.abs_back_img) ImageView mBackArrowImage;
    @Bind(R.id.abs_back) View mBackView;
    @Bind(R.id.abs_line) View mTitleBarDivider;
    /**
     * Nine divider lines, recoloured together in night mode.
     */
    @Bind({R.id.divider_1, R.id.divider_2, R.id.divider_3, R.id.divider_4, R.id.divider_5, R.id.divider_6, R.id.divider_7, R.id.divider_8, R.id.divider_9})
    List<View> mDividers;
    @Bind({R.id.arrow_go_2, R.id.arrow_go_3, R.id.arrow_go_4, R.id.arrow_go_5})
    List<ImageView> mArrowGoes;
    /**
     * The container fields below are the clickable rows; the Text and Status fields are their
     * title and right-hand value labels.
     */
    @Bind(R.id.font_size_bar) View mFontSizeBar;
    @Bind(R.id.font_size_text) TextView mFontSizeText;
    @Bind(R.id.font_size_status) TextView mFontSizeStatus;
    @Bind(R.id.volume_keys_for_paging_bar) View mVolumeKeysPagingBar;
    @Bind(R.id.volume_keys_for_paging_text) TextView mVolumeKeysText;
    @Bind(R.id.volume_keys_status) TextView mVolumeKeysStatus;
    @Bind(R.id.quick_exit_bar) View mQuickExitBar;
    @Bind(R.id.quick_exit_text) TextView mQuickExitText;
    @Bind(R.id.quick_exit_status) TextView mQuickExitStatus;
    @Bind(R.id.screen_orientation_toggle) View mOrientationToggleBar;
    @Bind(R.id.orientation_text) TextView mOrientationText;
    @Bind(R.id.orientation_status) TextView mOrientationStatus;
    @Bind(R.id.news_push_layout) View mNewsPushBar;
    @Bind(R.id.new_push_text) TextView mNewsPushText;
    @Bind(R.id.news_push_notif_status) TextView mNewsPushNotifStatus;
    @Bind(R.id.block_ads_bar) View mBlockAdsBar;
    @Bind(R.id.adblock_status) TextView mAdBlockStatus;
    @Bind(R.id.block_ads_text) TextView mBlockAdsText;
    @Bind(R.id.user_agent_bar) View mUserAgentBar;
    @Bind(R.id.user_agent_status) TextView mUserAgentStatus;
    @Bind(R.id.user_agent_text) TextView mUserAgentText;
    @Bind(R.id.clear_cache_bar) View mClearCacheBar;
    @Bind(R.id.clear_cache_text) TextView mClearCacheText;
    @Bind(R.id.settings_reset_bar) View mResetBar;
    @Bind(R.id.settings_reset_text) TextView mResetText;
    @Bind(R.id.default_browser_setting_bar) View mDefaultBrowserSettingBar;
    @Bind(R.id.default_browser_setting_text) TextView mDefaultBrowserSettingText;
    @Bind(R.id.feedback_bar) View mFeedbackBar;
    @Bind(R.id.feedback_text) TextView mFeedbackText;
    @Bind(R.id.about_bar) View mAboutBar;
    @Bind(R.id.about_text) TextView mAboutText;
    @Bind(R.id.volume_keys_checkbox) CheckBox mVolumeCheckbox;
    @Bind(R.id.news_push_notif_checkbox) CheckBox mPushCheckbox;
    @Bind(R.id.quick_exit_checkbox) CheckBox mQuickExitCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind and every findViewById below, since
        // they all search the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setSystemBarTint(this);
        // Every setting on this screen is read from and committed to this default preferences
        // file.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        };
        // The skin preferences are private to this app. The listener
        // registered below has an empty body.
        skinPreferences = this.getSharedPreferences("selected_skin_img_up", Context.MODE_PRIVATE);
        skinPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        TextView titleBar = (TextView) findViewById(R.id.abs_title);
        // The title text is "设置" (settings).
        titleBar.setText("设置");
        // Rows handled in onClick are registered here; the ad-block and default-browser rows get
        // their listeners from the binder instead.
        mBackView.setOnClickListener(this);
        mFontSizeBar.setOnClickListener(this);
        mUserAgentBar.setOnClickListener(this);
        mVolumeKeysPagingBar.setOnClickListener(this);
        mOrientationToggleBar.setOnClickListener(this);
        mQuickExitBar.setOnClickListener(this);
        mNewsPushBar.setOnClickListener(this);
        mResetBar.setOnClickListener(this);
        mClearCacheBar.setOnClickListener(this);
        mFeedbackBar.setOnClickListener(this);
        mAboutBar.setOnClickListener(this);

        String fontSizes[] = getResources().getStringArray(R.array.entries_fontsize_list_preference);
        fontSizeStatus = (TextView) findViewById(R.id.font_size_status);
        // Stored values are strings holding an index; the default "0" selects the first array
        // entry. A stored value outside the array's range would throw when the screen opens.
        fontSizeStatus.setText(fontSizes[Integer.parseInt(sharedPreferences.getString("FontSize", "0"))]);
        String uas[] = getResources().getStringArray(R.array.entries_UA_list_preference);
        userAgentStatus = (TextView) findViewById(R.id.user_agent_status);
        userAgentStatus.setText(uas[Integer.parseInt(sharedPreferences.getString("Browser_UA", "0"))]);

        String screen_text[] = getResources().getStringArray(R.array.entries_Rotate_list_preference);
        orientationStatus = (TextView) findViewById(R.id.orientation_status);
        orientationStatus.setText(screen_text[Integer.parseInt(sharedPreferences.getString("RotateScreenSwitch", "0"))]);
        volumeKeysCheckbox = (CheckBox) findViewById(R.id.volume_keys_checkbox);
        // Defaults are volume keys off, news push on and quick exit on, the same values
        // resetSettings writes back.
        boolean isVolumeKeysChecked = sharedPreferences.getBoolean("GeneralVolumeKeysBehaviour", false);
        volumeKeysCheckbox.setChecked(isVolumeKeysChecked);
        volumeKeysStatus = (TextView) findViewById(R.id.volume_keys_status);
        webViewToggleLayout = (LinearLayout) findViewById(R.id.volume_keys_for_paging_bar);

        setToggleStatus(volumeKeysStatus, isVolumeKeysChecked);

        newsPushCheckbox = (CheckBox) findViewById(R.id.news_push_notif_checkbox);
        boolean newsPushNotifChecked = sharedPreferences.getBoolean("news_push", true);
        newsPushCheckbox.setChecked(newsPushNotifChecked);
        // The listener is attached only after the saved state is applied, so restoring the
        // checkbox does not call the push SDK or commit again.
        newsPushCheckbox.setOnCheckedChangeListener(this);
        newsPushStatus = (TextView) findViewById(R.id.news_push_notif_status);
        setToggleStatus(newsPushStatus, newsPushNotifChecked);

        quickExitCheckbox = (CheckBox) findViewById(R.id.quick_exit_checkbox);
        boolean isQuickExitChecked = sharedPreferences.getBoolean("QuickExit", true);
        // Quick exit, like volume keys, has no change listener; onClick and resetSettings keep its
        // label and preference in step by hand.
        quickExitCheckbox.setChecked(isQuickExitChecked);

        quickExitStatus = (TextView) findViewById(R.id.quick_exit_status);
        setToggleStatus(quickExitStatus, isQuickExitChecked);

        // Ad-block text is filled in onResume through refreshAdBlockStatus, not here.
        adBlockStatus = (TextView) findViewById(R.id.adblock_status);

        changeNightFromPanel();

        Intent intent = getIntent();
        if (null != intent) {
            // When the extra is true the volume-keys row is pulsed to draw attention; otherwise
            // only a log line is written.
            boolean fromWebView = intent.getBooleanExtra("isOpenWebViewMoveToggle", false);
            if (fromWebView) {
                scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_out);
                scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_in);
                // When the scale-out animation ends, this listener starts the scale-in animation
                // on the same row, so the two play as one out-and-back effect.
                scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        webViewToggleLayout.startAnimation(scaleInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The pulse starts 1000 ms after onCreate, once the screen is visible.
                webViewToggleLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webViewToggleLayout.startAnimation(scaleOutAnimation);
                            }
                        }
                        , 1000);
            } else {
                Logger.log("webview", "no animation");
            }
        }

        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);

        nightMode = AppSettings.getInstance().isNightModeEnabled();

        // Night styling is applied once here; the day look comes from the layout itself, so
        // nothing here reverts it if the mode changes while the screen is open.
        if (nightMode) {

            // Upper, middle and lower backgrounds follow each row's place in its group so the
            // grouped rows keep their rounded ends.
            mFontSizeBar.setBackgroundResource(R.drawable.btn_upper_settings_night);
            mFontSizeText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mFontSizeStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mFontSizeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_go_night, 0);

            mVolumeKeysPagingBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mVolumeKeysText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mVolumeKeysStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mVolumeCheckbox.setButtonDrawable(R.drawable.toggle_checkbox_night);

            mNewsPushBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mNewsPushText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mNewsPushNotifStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mPushCheckbox.setButtonDrawable(R.drawable.toggle_checkbox_night);

            mQuickExitBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mQuickExitText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mQuickExitStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mQuickExitCheckbox.setButtonDrawable(R.drawable.toggle_checkbox_night);

            mOrientationToggleBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mOrientationText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mOrientationStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mOrientationStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_go_night, 0);

            mBlockAdsBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mBlockAdsText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mAdBlockStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mAdBlockStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_go_night, 0);

            mUserAgentBar.setBackgroundResource(R.drawable.btn_lower_settings_night);
            mUserAgentText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            mUserAgentStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mUserAgentStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_go_night, 0);

            mClearCacheBar.setBackgroundResource(R.drawable.btn_settings_standalone_night);
            mClearCacheText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mResetBar.setBackgroundResource(R.drawable.btn_settings_standalone_night);
            mResetText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mDefaultBrowserSettingBar.setBackgroundResource(R.drawable.btn_upper_settings_night);
            mDefaultBrowserSettingText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mFeedbackBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mFeedbackText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mAboutBar.setBackgroundResource(R.drawable.btn_lower_settings_night);
            mAboutText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            // Arrows on the status labels are set as compound drawables above; the stand-alone
            // arrow images are switched in this loop.
            for (ImageView arrowGo : mArrowGoes) {
                arrowGo.setImageResource(R.drawable.arrow_go_night);
            }
            for (View divider : mDividers) {
                divider.setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            }

            // A fresh, unattached View is passed along with the activity to apply the night mask.
            ThemeUtils.applyNightMask(this, true, new View(this));

            mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
            mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
            mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
            mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
            mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));
        }
    }

    /**
     * Writes "已开启" (on) when isOpen is true and "已关闭" (off) otherwise; every toggle row uses it.
     */
    private void setToggleStatus(TextView view, boolean isOpen) {
        if (isOpen) {
            view.setText("已开启");
        } else {
            view.setText("已关闭");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including after the ad-block settings screen returns, so the label
        // follows the value changed there.
        refreshAdBlockStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }

    /**
     * Only assigns a new unattached View to nightPanelView.
     */
    public void changeNightFromPanel() {
        nightPanelView = new View(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's id; ids with no case, such as the rows with
        // binder-attached listeners, fall to the default and do nothing.
        switch (v.getId()) {
            case R.id.font_size_bar:
                showFontSizeDialog();
                break;
            case R.id.user_agent_bar:
                TrackingUtils.logEvent("setting_browserua");
                showUserAgentDialog();
                break;
            case R.id.volume_keys_for_paging_bar:
                TrackingUtils.logEvent("setting_volumekeys");

                // The checkbox is flipped first, and the label and preference are then written
                // from its new state, so all three stay equal.
                volumeKeysCheckbox.setChecked(!volumeKeysCheckbox.isChecked());
                setToggleStatus(volumeKeysStatus, volumeKeysCheckbox.isChecked());
                sharedPreferences.edit().putBoolean("GeneralVolumeKeysBehaviour", volumeKeysCheckbox.isChecked()).commit();
                break;
            case R.id.news_push_layout:
                // Only flips the checkbox; onCheckedChanged then updates the push SDK, label and
                // preference.
                newsPushCheckbox.setChecked(!newsPushCheckbox.isChecked());
                break;
            case R.id.quick_exit_bar:
                TrackingUtils.logEvent("setting_quickexit");
                quickExitCheckbox.setChecked(!quickExitCheckbox.isChecked());
                setToggleStatus(quickExitStatus, quickExitCheckbox.isChecked());
                sharedPreferences.edit().putBoolean("QuickExit", quickExitCheckbox.isChecked()).commit();
                break;
            case R.id.screen_orientation_toggle:
                TrackingUtils.logEvent("setting_rotatescreen");
                showOrientationDialog();
                break;
            case R.id.settings_reset_bar:
                TrackingUtils.logEvent("setting_restoration");
                // resetSettings runs only from the confirm button, after the dialog asking whether
                // to restore all options to default is dismissed.
                final CustomDialog uaDialog = new CustomDialog(this);
                uaDialog.show();
                uaDialog.setMessage("恢复所有选项到默认设置？");
                uaDialog.setConfirmText("恢复");
                uaDialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uaDialog.dismiss();
                        resetSettings();
                    }
                });
                break;

            case R.id.clear_cache_bar:
                TrackingUtils.logEvent("setting_wipecache");
                // All launched screens use request code 100.
                SettingsLauncher.launch(this, new Intent(this, BrowsingTracesSettingsActivity.class), 100);
                break;
            case R.id.feedback_bar:
                TrackingUtils.logEvent("setting_feedback");
                SettingsLauncher.launch(this, new Intent(this, FeedbackActivity.class), 100);
                break;
            case R.id.about_bar:
                TrackingUtils.logEvent("setting_about");
            	Intent intentAbout = new Intent();
            	intentAbout.setClass(this, AboutActivity.class);
            	SettingsLauncher.launch(this, intentAbout, 100);
                break;
            case R.id.abs_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出字体窗口
     */
    private void showFontSizeDialog() {
        // The dialog is created on first use and reused afterwards.
        if(dialog == null){
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // show runs before setContentView here, and the views looked up below exist only after
        // setContentView replaces the previous picker's content.
        dialog.setContentView(R.layout.dialog_setting_fontsize);

        // Stored 0 (default) and 2 both mark the normal row; 1 marks small and 3 marks large. Any
        // other value marks nothing.
        switch (Integer.parseInt(sharedPreferences.getString("FontSize", "0"))) {
            case 0:
            case 2:
                dialog.findViewById(R.id.sel_normal).setVisibility(View.VISIBLE);
                break;
            case 1:
                dialog.findViewById(R.id.sel_small).setVisibility(View.VISIBLE);
                break;
            case 3:
                dialog.findViewById(R.id.sel_big).setVisibility(View.VISIBLE);
                break;
        }

        // The rows write 1, 2 and 3, so after a choice the stored value is never 0 again unless
        // resetSettings runs.
        dialog.findViewById(R.id.fontsize_small).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                applyFontSize(1);
            }
        });
        dialog.findViewById(R.id.fontsize_normal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                applyFontSize(2);
            }
        });
        dialog.findViewById(R.id.fontsize_big).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                applyFontSize(3);
            }
        });

        if (nightMode) {
            dialog.findViewById(R.id.fontsize_small).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.fontsize_normal).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.fontsize_big).setBackgroundResource(R.drawable.btn_upper_settings_night);
            ((TextView) dialog.findViewById(R.id.text_small)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.text_normal)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.text_big)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            dialog.findViewById(R.id.diliver_1).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            dialog.findViewById(R.id.diliver_2).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            // The masking view is shown over the dialog content only in night mode.
            showMaskingView(dialog.findViewById(R.id.masking_view));
        }
    }

    /**
     * Logs the event, commits the size as a string, closes the shared dialog and updates the label
     * to "小", "中" or "大" (small, medium, large). For example, applyFontSize(3) stores "3" and
     * shows "大".
     */
    private void applyFontSize(int size){
        TrackingUtils.logEvent("setting_fontsize");
        sharedPreferences.edit().putString("FontSize", size + "").commit();
        dialog.dismiss();
        switch (size) {
            case 1:
                fontSizeStatus.setText("小");
                break;
            case 2:
                fontSizeStatus.setText("中");
                break;
            case 3:
                fontSizeStatus.setText("大");
                break;
        }
    }

    /**
     * 弹出UserAgent窗口
     */
    private void showUserAgentDialog() {

        if(dialog == null){
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_setting_ua);
        // Re-reads night mode each time, so this picker follows a change made since onCreate.
        nightMode = AppSettings.getInstance().isNightModeEnabled();
        if (nightMode) {
            dialog.findViewById(R.id.ua_android_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.ua_iphone_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.ua_pc_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);

            ((TextView) dialog.findViewById(R.id.ua_android_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.ua_iphone_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.ua_pc_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            dialog.findViewById(R.id.divider_1).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            dialog.findViewById(R.id.divider_2).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            showMaskingView(dialog.findViewById(R.id.masking_view));
        }

        // 0 marks Android, 1 iPhone and 2 the desktop entry; these match the values the three row
        // listeners below commit.
        switch (Integer.parseInt(sharedPreferences.getString("Browser_UA", "0"))) {
            case 0:
                dialog.findViewById(R.id.selscreen_android).setVisibility(View.VISIBLE);
                break;
            case 1:
                dialog.findViewById(R.id.selscreen_iphone).setVisibility(View.VISIBLE);
                break;
            case 2:
                dialog.findViewById(R.id.selscreen_pc).setVisibility(View.VISIBLE);
                break;
        }
        // Each row closes the dialog, sets the label and commits its index as a string, e.g. the
        // iPhone row stores "1".
        dialog.findViewById(R.id.ua_android_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                userAgentStatus.setText("Android");
                sharedPreferences.edit().putString("Browser_UA", 0 + "").commit();
            }
        });
        dialog.findViewById(R.id.ua_iphone_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                userAgentStatus.setText("iPhone");
                sharedPreferences.edit().putString("Browser_UA", 1 + "").commit();
            }
        });
        dialog.findViewById(R.id.ua_pc_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The desktop choice is labelled "电脑" (computer).
                userAgentStatus.setText("电脑");
                sharedPreferences.edit().putString("Browser_UA", 2 + "").commit();
            }
        });
    }

    /**
     * 弹出屏幕方向窗口
     */
    private void showOrientationDialog() {
        if(dialog == null){
            dialog = new Dialog(this, R.style.dialog);
        }
        // Inflated with no parent and passed to setContentView, so the layout's root becomes the
        // dialog content.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_setting_screen, null);
        dialog.setContentView(layout);
        dialog.show();

        if (nightMode) {
            layout.findViewById(R.id.follow_system_config_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
            ((TextView) layout.findViewById(R.id.follow_system_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            layout.findViewById(R.id.portrait_mode_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
            ((TextView) layout.findViewById(R.id.portrait_mode_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            layout.findViewById(R.id.landscape_mode_bar).setBackgroundResource(R.drawable.btn_lower_settings_night);
            ((TextView) layout.findViewById(R.id.landscape_mode_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            layout.findViewById(R.id.divider_1).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            layout.findViewById(R.id.divider_2).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            showMaskingView(layout.findViewById(R.id.masking_view));
        }


        // The stored value is compared as a string against the constants, so "0", "1" and "2" each
        // mark one row and any other value marks none.
        String activeScreen = sharedPreferences.getString("RotateScreenSwitch", ROTE_SCREEN_DEFAULT);
        Integer.parseInt(activeScreen);

        switch (activeScreen) {
            case ROTE_SCREEN_DEFAULT:
                dialog.findViewById(R.id.selscreen_small).setVisibility(View.VISIBLE);
                break;
            case ROTE_SCREEN_P:
                dialog.findViewById(R.id.selscreen_normal).setVisibility(View.VISIBLE);
                break;
            case ROTE_SCREEN_L:
                dialog.findViewById(R.id.selscreen_big).setVisibility(View.VISIBLE);
                break;
        }

        // The three rows label the choice as follow system, lock portrait and lock landscape and
        // commit the matching constant.
        dialog.findViewById(R.id.follow_system_config_bar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orientationStatus.setText("跟随系统");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_DEFAULT).commit();
            }
        });
        dialog.findViewById(R.id.portrait_mode_bar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orientationStatus.setText("锁定竖屏");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_P).commit();
            }
        });
        dialog.findViewById(R.id.landscape_mode_bar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orientationStatus.setText("锁定横屏");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_L).commit();
            }
        });
    }

    /**
     * Makes the overlay visible and sets its background alpha to 170 of 255, about two-thirds
     * opaque. The view must have a background drawable or getBackground returns null.
     */
    private void showMaskingView(View view){
        view.setVisibility(View.VISIBLE);
        view.getBackground().setAlpha(170);
    }

    /**
     * Restores defaults: font size "0", user agent "0", orientation follow system, volume keys
     * off, quick exit on, the four wipe flags true, news push on and ad blocking on. Each
     * preference gets its own commit.
     */
    private void resetSettings() {

        // The font-size label reads "默认" (default) after a reset rather than one of the sizes.
        fontSizeStatus.setText("默认");
        fontSizeStatus.setTag("0");
        sharedPreferences.edit().putString("FontSize", 0 + "").commit();
        userAgentStatus.setText("Android");
        userAgentStatus.setTag("0");
        sharedPreferences.edit().putString("Browser_UA", 0 + "").commit();
        orientationStatus.setText("跟随系统");
        orientationStatus.setTag("0");
        sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_DEFAULT).commit();
        volumeKeysCheckbox.setChecked(false);
        setToggleStatus(volumeKeysStatus, false);
        sharedPreferences.edit().putBoolean("GeneralVolumeKeysBehaviour", false).commit();
        quickExitCheckbox.setChecked(true);
        setToggleStatus(quickExitStatus, true);
        sharedPreferences.edit().putBoolean("QuickExit", true).commit();
        // These wipe flags have no row on this screen and are only written here.
        sharedPreferences.edit().putBoolean("WIPEWebViewCache", true).commit();
        sharedPreferences.edit().putBoolean("WIPECookies", true).commit();
        sharedPreferences.edit().putBoolean("WipeHistory", true).commit();
        sharedPreferences.edit().putBoolean("WipeSearch", true).commit();
        // CompoundButton calls onCheckedChanged only when the state actually changes, so if push
        // was off this also resumes push and commits "news_push"; the label is set explicitly
        // below either way.
        newsPushCheckbox.setChecked(true);
        setToggleStatus(newsPushStatus, true);
        AdblockPrefs.setAdblockEnabled(true);
        // Reads the flag just written so the ad-block label matches it.
        refreshAdBlockStatus();
        CustomToast.showShortToast(this, R.string.pref_restored);
    }

    private void refreshAdBlockStatus() {
        // Picks the on or off status string from the saved ad-block flag.
        int adblockStatus = AdblockPrefs.isAdblockEnabled() ? R.string.status_open_text : R.string.status_close_text;
        adBlockStatus.setText(adblockStatus);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Compares references, so only the news-push checkbox is handled even if other buttons are
        // later registered.
        if (newsPushCheckbox == (CheckBox) buttonView) {
            // Unchecking suspends push and checking resumes it, before the label and preference
            // are updated.
            if (!isChecked) PushSdkApi.suspendPush(this);
            else  PushSdkApi.resumePush(this);
            setToggleStatus(newsPushStatus, isChecked);
            sharedPreferences.edit().putBoolean("news_push", isChecked).commit();
        }
    }

    /**
     * Shows a short toast and, when isNightMode is true, recolours only the font-size row; a false
     * value changes nothing.
     */
    public void setNightMode(Boolean isNightMode) {
        Toast.makeText(this, "setNightMode",Toast.LENGTH_SHORT).show();
        if (isNightMode) {
            mFontSizeBar.setBackgroundColor(getResources().getColor(R.color.menu_bg_n));
        }
    }

    /**
     * Called through the binder's debouncing listener rather than onClick.
     */
    @OnClick(R.id.block_ads_bar)
    public void blockAdsBarClick() {
        TrackingUtils.logEvent("setting_blockads");
        SettingsLauncher.launch(this, new Intent(this, AdsBlockSettingsActivity.class), 100);
    }

    @OnClick(R.id.default_browser_setting_bar)
    public void defaultBrowserSettingClick() {
        TrackingUtils.logEvent("setting_browserdef");
        Intent intent = new Intent(this, DefaultBrowserSettingsActivity.class);
        // Both flags are passed as false to the default-browser screen.
        intent.putExtra("is_other_browser_set_as_default",false);
        intent.putExtra("is_2345browser_set_as_default",false);
        SettingsLauncher.launch(this, intent, 100);
    }
}
