/*
 * Shows whether this app, another app or no app is the default browser and offers the matching
 * action. onResume calls refreshDefaultBrowserState so that the label, illustration and tip match
 * the current state each time the screen returns, for example from system settings. Tapping the
 * start-setting bar runs onStartSettingDefaultBrowserBarClick, which guides, clears or opens
 * settings depending on that same state. onCreate sets the title and applies night colours once.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.AppSettings;
import com.veltetor.util.DefaultBrowserHelper;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ThemeUtils;
import com.browsermini.R;

public class DefaultBrowserSettingsActivity extends SlidingActivity {
    public static final String IS_2345BROWSER_SET_AS_DEFAULT = "is_2345browser_set_as_default";
    public static final String IS_OTHER_BROWSER_SET_AS_DEFAULT = "is_other_browser_set_as_default";
    @Bind(R.id.content_root_view) ViewGroup mContentRootView;
    @Bind(R.id.set_default_bar) View mSetDefaultBar;
    @Bind(R.id.start_setting_default_browser_bar) View mStartSettingBar;
    @Bind(R.id.divider) View mDivider;
    @Bind(R.id.title_bar) ViewGroup mTitleBar;
    @Bind(R.id.abs_title) TextView mTitleText;
    @Bind(R.id.abs_back_img) ImageView mBackArrowImage;
    @Bind(R.id.abs_back) View mBackView;
    @Bind(R.id.abs_line) View mTitleBarDivider;
    @Bind(R.id.default_browser_action_label) TextView mDefaultBrowserActionLabel;
    @Bind(R.id.illustration_image) ImageView mIllustrationImageView;
    @Bind(R.id.steps) TextView mSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_browser_settings);
        // Binds the @Bind fields and, through the view binder, the @OnClick handler; it must
        // follow setContentView.
        ButterKnife.bind(this);
        TextView mTextTitle = (TextView) findViewById(R.id.abs_title);
        mTextTitle.setText(R.string.defaultbrowser_settings_text_title);
        setSystemBarTint(this);

        findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // night mode
        if (AppSettings.getInstance().isNightMode()) {
            mContentRootView.setBackgroundColor(getResources().getColor(R.color.settings_background_night));
            mSetDefaultBar.setBackgroundResource(R.drawable.btn_upper_settings_night);
            mStartSettingBar.setBackgroundResource(R.drawable.btn_lower_settings_night);
            mDivider.setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            ThemeUtils.applyNightMask(this, true, new View(this));
            mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
            mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
            mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
            mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
            mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume because the default can change while the user is in another
        // settings screen.
        refreshDefaultBrowserState();
    }

    @OnClick(R.id.start_setting_default_browser_bar)
    public void onStartSettingDefaultBrowserBarClick() {
        // There are three cases: with no default the user is guided to set one; with this package
        // as default it is cleared or its own settings are opened; with any other package, that
        // app's settings are opened so the user can clear it there.
        if (!DefaultBrowserHelper.hasNoDefaultBrowser(this)) { // 已有默认浏览器
            String str = DefaultBrowserHelper.getDefaultBrowserPackage(this);
            if (getPackageName().equals(str)) { // 本浏览器为默认浏览器
                // Below API 23 the app clears its own default directly and reports success; from
                // 23 on it opens its settings screen instead, so the state changes only after the
                // user acts there, which onResume picks up.
                if(DisplayUtils.getSdkVersion() < 23){
                    DefaultBrowserHelper.clearOwnDefaultBrowser(this);
                    Toast.makeText(this, R.string.unset_default_browser_succ, Toast.LENGTH_SHORT).show();
                } else {
                    DefaultBrowserHelper.showOwnDefaultBrowserSettings(this);
                }
                // Refreshes at once for the direct-clear case; when a settings screen was opened,
                // this still shows the old state until onResume runs.
                refreshDefaultBrowserState();
            } else { // 其他浏览器为默认浏览器
                DefaultBrowserHelper.showBrowserAppSettings(this, str);
            }
        } else { // 未设置默认浏览器
            DefaultBrowserHelper.guideToSetDefault(this);
        }
    }

    /**
     * Tests the states in the same order as the click handler (none, then own, then other) so that
     * the label matches the action a tap will take.
     */
    private void refreshDefaultBrowserState() {
        if(DefaultBrowserHelper.hasNoDefaultBrowser(this)) {
            mDefaultBrowserActionLabel.setText(R.string.set_default_browser);
            mIllustrationImageView.setImageResource(R.drawable.set_default_browser_illustration);
            mSteps.setVisibility(View.GONE);
        } else if(DefaultBrowserHelper.isOwnDefaultBrowser(this)) {
            mIllustrationImageView.setImageResource(R.drawable.unset_own_default_browser_illustration);
            mSteps.setVisibility(View.VISIBLE);
            mSteps.setText(R.string.unset_own_default_browser_tip);
            mDefaultBrowserActionLabel.setText(R.string.unset_default_browser);

            // Centring the tip requires the steps view's parent to be a LinearLayout, because its
            // layout params are cast to that type.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSteps.getLayoutParams();
            params.gravity = Gravity.CENTER;
            mSteps.setLayoutParams(params);
        } else {
            mDefaultBrowserActionLabel.setText(R.string.unset_default_browser);
            mIllustrationImageView.setImageResource(R.drawable.wipe_default_browser_settings_illustraion);
            mSteps.setVisibility(View.VISIBLE);
            mSteps.setText(R.string.unset_other_default_browser_tip);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSteps.getLayoutParams();
            params.gravity = Gravity.CENTER;
            mSteps.setLayoutParams(params);
        }
    }
}
