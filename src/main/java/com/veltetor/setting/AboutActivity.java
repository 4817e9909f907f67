/*
 * Runs the About settings screen, which shows the app version, a website row, a QQ row and, for
 * development builds, a push-token row, and restyles them all when night mode is on. onCreate sets
 * the layout, lets ButterKnife fill the annotated fields, looks up the remaining views by id and
 * attaches the shared mClickListener to the rows. mClickListener dispatches on the clicked view's
 * id to an update check, a URL launch or a clipboard copy. The static checkUpdate holds the update
 * call so it can be invoked with any Context.
 */
package com.veltetor.setting;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppSettings;
import com.veltetor.util.AppInfo;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ThemeUtils;
import com.veltetor.http.NetworkUtils;
import com.veltetor.update.UpdateManager;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.util.List;

/**
 * 关于
 */
public class AboutActivity extends SlidingActivity {

    private TextView mVersionText;
    @Bind(R.id.qq_text) TextView mQQText;
    TextView mYingYongBaoText;
    TextView mNewsPushTokenText;

    @Bind(R.id.root_view)             ViewGroup       mRootView;
    @Bind(R.id.title_bar)             ViewGroup       mTitleBar;
    @Bind(R.id.abs_title)             TextView        mTitleText;
    @Bind(R.id.abs_back_img)          ImageView       mBackArrowImage;
    @Bind(R.id.abs_back)              View            mBackView;
    @Bind(R.id.abs_line)              View            mTitleBarDivider;
    @Bind(R.id.layout_version)        View            mVersionView;
    @Bind(R.id.layou_url2345)         View            mWebsiteView;
    @Bind(R.id.layout_QQ)             View            mQQView;
    @Bind(R.id.obretor_token_layout)  ViewGroup       mTokenView;
    @Bind(R.id.about_box)             ViewGroup       mAboutBox;
    @Bind(R.id.website_text)          TextView        mWebsiteText;
    @Bind({R.id.divider_1, R.id.divider_2, R.id.divider_3}) List<View> mDividers;
    @Bind({R.id.go_arrow_1, R.id.go_arrow_2, R.id.go_arrow_3, R.id.go_arrow_4}) List<ImageView> mGoArrows;
    @Bind(R.id.obretor_token)         TextView        mTokenText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the binder looks every id up in the inflated layout
        // and fails on any it cannot find.
        ButterKnife.bind(this);
        TextView title =(TextView)findViewById(R.id.abs_title);
        title.setText("关于");
        setSystemBarTint(this);
        findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mVersionText = (TextView)findViewById(R.id.version_name);
        mYingYongBaoText= (TextView) findViewById(R.id.yingyongbaoUrl);
        mNewsPushTokenText= (TextView) findViewById(R.id.obretor_token);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The token is read from the default shared preferences; a stored token abc123 is shown as
        // Token：abc123.
        String tokenText = sp.getString("news_push_token","");
        mNewsPushTokenText.setText(String.format("Token：%s", tokenText));
        // The token row is visible only when the version name contains dev, for example 1.4.0-dev,
        // and is hidden otherwise; its text is set above either way.
        if (AppInfo.getVersionName().contains("dev")) {
            mTokenView.setVisibility(View.VISIBLE);
        } else {
            mTokenView.setVisibility(View.GONE);
        }
        // All four rows share one listener, which tells them apart by view id.
        mVersionView.setOnClickListener(mClickListener);
        mWebsiteView.setOnClickListener(mClickListener);
        mQQView.setOnClickListener(mClickListener);
        mTokenView.setOnClickListener(mClickListener);

        // For a version name of 2.3.1 this reads 版本信息: V2.3.1.
        mVersionText.setText("版本信息: V" + AppInfo.getVersionName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the night case is handled here; without it the views keep the day colors and
        // drawables from the layout.
        if (AppSettings.getInstance().isNightMode()) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.settings_background_night));

            // The new View is the mask that applyNightMask lays over this screen's window.
            ThemeUtils.applyNightMask(this, true, new View(this));
            mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
            mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
            mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
            mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
            mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));

            mVersionView.setBackgroundResource(R.drawable.website_item_bg_night);
            mVersionText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mAboutBox.setBackgroundResource(R.drawable.about_box_background_night);

            mWebsiteView.setBackgroundResource(R.drawable.website_item_bg_night);
            mWebsiteText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mQQView.setBackgroundResource(R.drawable.website_item_bg_night);
            mQQText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            mTokenView.setBackgroundResource(R.drawable.website_item_bg_night);
            mTokenText.setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            // The binder supplies three dividers and four arrows, so these loops recolor every one
            // of them.
            for (View divider : mDividers) {
                divider.setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            }
            for (ImageView arrow : mGoArrows) {
                arrow.setImageResource(R.drawable.arrow_go_night);
            }
        }
    }

	/**
	 * Assigned as a field initializer, so it already exists when onCreate attaches it to the rows.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		// Silences the lint API-level check for android.content.ClipboardManager, whose use is
		// gated by the SDK test in the QQ branch.
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_version) {
				// Without a connection no update check is started and only a short toast is shown.
				if (NetworkUtils.isNetworkConnected()) { // 检查更新
					checkUpdate(AboutActivity.this);
                } else {
                    Toast.makeText(AboutActivity.this, R.string.app_update_network_unconnected, Toast.LENGTH_SHORT).show();
                }
			} else if (v.getId() == R.id.layou_url2345) {
				// The URL comes from the about_web_url string resource and is passed as the intent
				// data under SettingsLauncher.ACTION_OPEN_URL, so whichever activity handles that
				// action opens it.
				Intent intent = new Intent(SettingsLauncher.ACTION_OPEN_URL);
				intent.setData(Uri.parse(getString(R.string.about_web_url)));
				startActivity(intent);
			} else if (v.getId() == R.id.layout_QQ) {
				// When getSdkVersion() is above 11 the android.content clipboard service is used;
				// otherwise the older android.text.ClipboardManager is used. Both receive the same
				// fixed text.
				if(DisplayUtils.getSdkVersion() > 11){
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText("123456789");
				}else{
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText("123456789");
				}
				// The toast is shown after either branch to confirm the copy.
				CustomToast.show(getApplicationContext(),"复制到剪切板");
			} else if (v.getId() == R.id.yingyongbaoUrl) {
                Intent intent = new Intent("com.view.my_action");
                if (v.getId() == R.id.yingyongbaoUrl) {
                    intent.setData(Uri.parse("http://myapp.com"));
                }
                startActivity(intent);
            }
		}
	};

    /**
     * Static so callers only need a Context. Each call builds a fresh UpdateManager and enables
     * its toast with setShowToast(true) before starting the check.
     */
    public static void checkUpdate(Context context) {
        UpdateManager mUpdateManager = new UpdateManager();
        mUpdateManager.setShowToast(true);
        mUpdateManager.checkUpdate(context, true);
    }
}
