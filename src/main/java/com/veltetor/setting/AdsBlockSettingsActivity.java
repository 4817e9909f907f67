/*
 * Runs the ad-blocking settings screen, which has a switch for blocking itself, a nested switch
 * for block notices, and a counter of blocked items that can be cleared. The notice switch is
 * shown only while blocking is on. onCreate restores both switches and labels from AdblockPrefs,
 * wires the three bars to onClick and the two switches to onCheckedChanged, and applies night
 * colors when needed. Tapping a bar flips its switch, so bar taps and direct switch taps both end
 * in onCheckedChanged. That method writes the new value to AdblockPrefs, logs a tracking event and
 * refreshes the matching status label.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppSettings;
import com.veltetor.util.ThemeUtils;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

import java.util.List;

/**
 * 广告拦截设置界面
 */
public class AdsBlockSettingsActivity extends SlidingActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    @Bind(R.id.adsblock_content)
    View mAdsBlockViewGroup;
    @Bind(R.id.ads_block_stats_bar)
    View mAdsBlockStatusBar;
    @Bind(R.id.ads_block_toggle_bar)
    View mAdsBlockToggleBar;
    @Bind(R.id.ads_block_hint_bar)
    View mAdsBlockHintBar;

    /**
     * Held as lists so night mode can recolor all three row titles and both dividers in loops.
     */
    @Bind({R.id.ads_block_toggle_title, R.id.ads_block_hint_title, R.id.ads_block_stats_title})
    List<TextView> mTextViews;
    @Bind({R.id.divider_1, R.id.divider_2})
    List<View>     mDividers;
    @Bind(R.id.title_bar)
    ViewGroup      mTitleBar;
    @Bind(R.id.abs_title)
    TextView       mTitleText;
    @Bind(R.id.abs_back_img)
    ImageView      mBackArrowImage;
    @Bind(R.id.abs_back)
    View           mBackView;
    @Bind(R.id.abs_line)
    View           mTitleBarDivider;
    @Bind(R.id.ads_block_stats_status)
    TextView mBlockStatsStatus;
    @Bind(R.id.ads_block_hint_status)
    TextView mHintStatus;
    @Bind(R.id.toggle_status)
    TextView mToggleStatus;

    /**
     * Not bound by ButterKnife; onCreate finds both switches by id before attaching listeners.
     */
    private CheckBox mAdsBlockSwitch;
    private CheckBox mToastSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsblock_settings);
        ButterKnife.bind(this);
        TextView title = (TextView) findViewById(R.id.abs_title);
        title.setText(R.string.adb_settings_text_title);
        setSystemBarTint(this);
        mAdsBlockStatusBar.setOnClickListener(this);
        mAdsBlockToggleBar.setOnClickListener(this);
        mAdsBlockHintBar.setOnClickListener(this);

        mAdsBlockSwitch = (CheckBox) findViewById(R.id.checkbox_switch);
        mToastSwitch = (CheckBox) findViewById(R.id.toast_switch);
        // The listeners are attached before the saved states are applied below. If a saved value
        // differs from the layout's initial check state, onCheckedChanged runs during onCreate,
        // stores that same value again and logs the matching event.
        mAdsBlockSwitch.setOnCheckedChangeListener(this);
        mToastSwitch.setOnCheckedChangeListener(this);

        mAdsBlockSwitch.setChecked(AdblockPrefs.isAdblockEnabled());
        // The notice switch's container is shown only while blocking is on; onCheckedChanged keeps
        // this in step later.
        findViewById(R.id.sub_switch_layout).setVisibility(
                mAdsBlockSwitch.isChecked() ? View.VISIBLE : View.GONE);
        mToastSwitch.setChecked(AdblockPrefs.isNoticeEnabled());

        // The count kept under all_calculate is shown with the 条 unit, so 37 becomes 37条.
        int blockStats = AdblockPrefs.getInt("all_calculate");
        mBlockStatsStatus.setText(blockStats + "条");
        // Labels are set from the preferences directly, so they are correct even when setChecked
        // above fires no change.
        setToggleStatus(mToggleStatus, AdblockPrefs.isAdblockEnabled());
        setToggleStatus(mHintStatus, AdblockPrefs.isNoticeEnabled());

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //夜间模式
        if (AppSettings.getInstance().isNightMode()) {

            // Night mode only overrides colors and drawables; the day look comes from the layout.
            mAdsBlockViewGroup.setBackgroundColor(getResources().getColor(R.color.settings_background_night));
            mAdsBlockToggleBar.setBackgroundResource(R.drawable.btn_upper_settings_night);
            mAdsBlockSwitch.setButtonDrawable(R.drawable.toggle_checkbox_night);
            mToastSwitch.setButtonDrawable(R.drawable.toggle_checkbox_night);
            mAdsBlockHintBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mAdsBlockStatusBar.setBackgroundResource(R.drawable.btn_lower_settings_night);
            mToggleStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mBlockStatsStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            mBlockStatsStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_go_night, 0);
            mHintStatus.setTextColor(getResources().getColor(R.color.settings_accessory_text_color));
            for (TextView textView : mTextViews) {
                textView.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            }
            for (View divider : mDividers) {
                divider.setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            }

            // The new View is the mask that applyNightMask lays over this screen's window.
            ThemeUtils.applyNightMask(this, true, new View(this));
            mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
            mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
            mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
            mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
            mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));

        }
    }

    /**
     * Maps the flag to the on label 已开启 or the off label 已关闭; both status labels use it.
     */
    private void setToggleStatus(TextView toggleStatus, boolean enabled) {
        if (enabled) {
            toggleStatus.setText("已开启");
        } else {
            toggleStatus.setText("已关闭");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ads_block_stats_bar:
                // Only the confirm listener set here clears the stored count and the label.
                final CustomDialog dialog = new CustomDialog(this);
                dialog.show();
                dialog.setMessage("清空所有广告拦截统计吗？");
                dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
                dialog.setConfirmText("清空");
                dialog.setConfirmTextColor(getResources().getColorStateList(R.color.dialog_clearhistory_text_clear));
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the stored count and sets the label to 0条 directly instead of
                        // reading the preference again.
                        dialog.dismiss();
                        TrackingUtils.logEvent("adblock_calculate_clear");
                        AdblockPrefs.resetInt("all_calculate");
                        mBlockStatsStatus.setText("0条");
                    }
                });

                break;
            // Flips the notice switch; the change reaches onCheckedChanged, which saves it and
            // updates mHintStatus.
            case R.id.ads_block_hint_bar:
                if(mToastSwitch.isChecked()){
                    mToastSwitch.setChecked(false);
                }else {
                    mToastSwitch.setChecked(true);
                }
                break;
            // Flips the main switch the same way; its handler also shows or hides the notice
            // container.
            case R.id.ads_block_toggle_bar:
                if(mAdsBlockSwitch.isChecked()){
                    mAdsBlockSwitch.setChecked(false);
                }else {
                    mAdsBlockSwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Compares by reference against the two switch fields, so any other CompoundButton
        // reaching this listener changes nothing.
        if(buttonView == mAdsBlockSwitch) {
            if (isChecked) {
                TrackingUtils.logEvent("adblock_open");
            } else {
                TrackingUtils.logEvent("adblock_close");
            }
            // The tracking event is logged before the new state is stored, whereas the notice
            // branch stores first and logs after.
            AdblockPrefs.setAdblockEnabled(isChecked);
            setToggleStatus(mToggleStatus,isChecked);
            // Hiding the container does not change the notice preference, so its value is kept for
            // when blocking is turned back on.
            findViewById(R.id.sub_switch_layout).setVisibility(
                    isChecked ? View.VISIBLE : View.GONE);
        }else if(buttonView == mToastSwitch){
            AdblockPrefs.setNoticeEnabled(isChecked);
            if(isChecked){
                TrackingUtils.logEvent("adblock_notify_open");
            }else {
                TrackingUtils.logEvent("adblock_notify_close");
            }
            setToggleStatus(mHintStatus,isChecked);
        }
    }


}
