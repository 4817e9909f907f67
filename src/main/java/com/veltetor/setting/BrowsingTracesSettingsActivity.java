/*
 * Lets the user choose which kinds of browsing traces to wipe, then wipes them in the background.
 * onCreate binds the views, shows each checkbox with its AppSettings flag and applies night
 * colours. Each row tap toggles its checkbox, and every toggle is written at once to the default
 * SharedPreferences. The clear-all row starts ClearDataTask only when at least one box is ticked;
 * the task shows a progress dialog, runs the deletions whose AppSettings flags are set off the
 * main thread, and ends with a toast, using deleteFilesOlderThan to empty the cache directory.
 */
package com.veltetor.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppSettings;
import com.veltetor.compat.BrowserContract;
import com.veltetor.database.UrlEnterInputDatabaseOperator;
import com.veltetor.util.ThemeUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.io.File;
import java.util.List;

public class BrowsingTracesSettingsActivity extends SlidingActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private CheckBox cookiesCheckBox;
    private CheckBox cacheCheckBox;
    private CheckBox historyCheckBox;
    private CheckBox searchCheckBox;
    private CheckBox inputCheckBox;
    private SharedPreferences preferences;
    /**
     * Filled by ButterKnife.bind in onCreate through the companion view binder, and null again
     * after that binder's unbind.
     */
    @Bind(R.id.content_root_view) ViewGroup mContentRootView;
    @Bind(R.id.clear_input_traces_bar) View mClearInputTracesBar;
    @Bind(R.id.clear_search_traces_bar) View mClearSearchTracesBar;
    @Bind(R.id.clear_history_bar) View mClearHistoryBar;
    @Bind(R.id.clear_cache_files_bar) View mClearCacheFilesBar;
    @Bind(R.id.clear_cookies_bar) View mClearCookiesBar;
    @Bind(R.id.clear_all_bar) View mClearAllBar;
    /**
     * The five dividers and five titles are bound as lists so that night mode can recolour each
     * group in one loop.
     */
    @Bind({R.id.divider_1, R.id.divider_2, R.id.divider_3, R.id.divider_4, R.id.divider_5}) List<View> mDividers;
    @Bind({R.id.clear_input_traces_title, R.id.clear_search_traces_title, R.id.clear_history_title
            , R.id.clear_cache_files_title, R.id.clear_cookies_title}) List<TextView> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache_settings);
        // Must run after setContentView, because the binder looks the ids up in the inflated
        // layout; the @Bind fields are null before this call.
        ButterKnife.bind(this);

        TextView mTitleText = (TextView) findViewById(R.id.abs_title);
        mTitleText.setText(R.string.wipe_settings_text_title);
        setSystemBarTint(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        cookiesCheckBox = (CheckBox) findViewById(R.id.wipecache_cookies_cb);
        cacheCheckBox = (CheckBox) findViewById(R.id.wipecache_cache_cb);
        historyCheckBox = (CheckBox) findViewById(R.id.wipecache_history_cb);
        searchCheckBox = (CheckBox) findViewById(R.id.wipecache_search_cb);
        inputCheckBox = (CheckBox) findViewById(R.id.wipecache_input_cb);

        // The listeners are attached before the saved states are applied, so each setChecked below
        // that changes a box from its layout default calls onCheckedChanged and writes that same
        // value back to preferences.
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        historyCheckBox.setOnCheckedChangeListener(this);
        searchCheckBox.setOnCheckedChangeListener(this);
        inputCheckBox.setOnCheckedChangeListener(this);
        inputCheckBox.setChecked(AppSettings.getInstance().isWipeInputHistory());
        cookiesCheckBox.setChecked(AppSettings.getInstance().isWipeCookies());
        cacheCheckBox.setChecked(AppSettings.getInstance().isWipeWebViewCache());
        historyCheckBox.setChecked(AppSettings.getInstance().isWipeHistory());
        searchCheckBox.setChecked(AppSettings.getInstance().isWipeSearch());
        mClearInputTracesBar.setOnClickListener(this);
        mClearSearchTracesBar.setOnClickListener(this);
        mClearHistoryBar.setOnClickListener(this);
        mClearCacheFilesBar.setOnClickListener(this);
        mClearCookiesBar.setOnClickListener(this);
        mClearAllBar.setOnClickListener(this);
        // The back arrow in the title bar only closes the screen.
        findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // night mode
        if (AppSettings.getInstance().isNightMode()) {
            // The first row gets the upper background, clear-all gets the lower one and the rows
            // between get the middle one.
            mContentRootView.setBackgroundColor(getResources().getColor(R.color.settings_background_night));
            mClearInputTracesBar.setBackgroundResource(R.drawable.btn_upper_settings_night);
            mClearSearchTracesBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mClearHistoryBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mClearCacheFilesBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mClearCookiesBar.setBackgroundResource(R.drawable.btn_middle_settings_night);
            mClearAllBar.setBackgroundResource(R.drawable.btn_lower_settings_night);
            for (TextView title : mTitles) {
                title.setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            }
            for (View divider : mDividers) {
                divider.setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            }
            ThemeUtils.applyNightMask(this, true, new View(this));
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

    /**
     * Each row tap flips its checkbox, which in turn fires onCheckedChanged and saves the new
     * state; only the clear-all row starts a wipe.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_input_traces_bar:
                inputCheckBox.setChecked(!inputCheckBox.isChecked());
                break;
            case R.id.clear_search_traces_bar:
                searchCheckBox.setChecked(!searchCheckBox.isChecked());
                break;
            case R.id.clear_history_bar:
                historyCheckBox.setChecked(!historyCheckBox.isChecked());
                break;
            case R.id.clear_cache_files_bar:
                cacheCheckBox.setChecked(!cacheCheckBox.isChecked());
                break;
            case R.id.clear_cookies_bar:
                cookiesCheckBox.setChecked(!cookiesCheckBox.isChecked());
                break;
            case R.id.clear_all_bar:
                clearSelectedTraces();
                break;
            default:
                break;
        }
    }

    /**
     * The ticked boxes act only as a gate here: with none ticked the user gets a toast and no task
     * runs.
     */
    private void clearSelectedTraces() {
        if (cookiesCheckBox.isChecked() || cacheCheckBox.isChecked() || historyCheckBox.isChecked() || searchCheckBox.isChecked() || inputCheckBox.isChecked()) {
            new ClearDataTask(BrowsingTracesSettingsActivity.this).execute();
        } else {
            CustomToast.showLongToast(this, getResources().getString(R.string.clear_record_text_nocheck));
        }
    }

    /**
     * Each checkbox has its own key, written with commit, which returns only after the value is
     * saved; ids not listed fall to default and are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.wipecache_cookies_cb:
                preferences.edit().putBoolean("WIPECookies", b).commit();
                break;
            case R.id.wipecache_cache_cb:
                preferences.edit().putBoolean("WIPEWebViewCache", b).commit();
                break;
            case R.id.wipecache_history_cb:
                preferences.edit().putBoolean("WipeHistory", b).commit();
                break;
            case R.id.wipecache_search_cb:
                preferences.edit().putBoolean("WipeSearch", b).commit();
                break;
            case R.id.wipecache_input_cb:
                preferences.edit().putBoolean("WIPEInputHistory", b).commit();
                break;
            default:
                break;
        }
    }

    /**
     * A non-static inner task, so it can use the enclosing activity's context for the content
     * resolver and cache directory. Its parameters are unused, and doInBackground always returns
     * an empty string.
     */
    public class ClearDataTask extends AsyncTask<String, String, String> {
        private final Activity activity;
        ProgressDialog progressDialog;

        public ClearDataTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work starts; showResult dismisses it.
            progressDialog = ProgressDialog.show(activity, "稍等", "正在清空数据...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each step runs only if its AppSettings flag is set when the task executes, not by
            // reading the checkboxes; the steps are independent, so any combination of the five
            // may run, always in this order.
            if (AppSettings.getInstance().isWipeInputHistory())   // Clear input history
                new UrlEnterInputDatabaseOperator(activity).deleteAll();
            if (AppSettings.getInstance().isWipeCookies())   // Clear cookies
                CookieManager.getInstance().removeAllCookie();
            if (AppSettings.getInstance().isWipeWebViewCache()) { // Clear cache
                AppSettings.getInstance().clearCache();
                AppSettings.getInstance().clearCacheData();
                // Passing the current time as the cutoff makes every entry whose last-modified
                // time is before now a candidate, in practice the whole cache directory.
                deleteFilesOlderThan(getApplicationContext().getCacheDir(), System.currentTimeMillis());
            }
            if (AppSettings.getInstance().isWipeHistory())   // Clear history
                getBaseContext().getContentResolver().delete(BrowserContract.History.historyUri, null, null);
            if (AppSettings.getInstance().isWipeSearch())   // Clear search history
                new UrlEnterInputDatabaseOperator(BrowsingTracesSettingsActivity.this).deleteAllRows();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns.
            showResult(result);
        }

        /**
         * Dismisses the dialog before showing the toast; the null checks skip either step if the
         * dialog or the activity was never set.
         */
        protected void showResult(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            super.onPostExecute(result);
            if (activity != null)
                CustomToast.showLongToast(activity, activity.getResources().getString(R.string.clear_record_text));
        }
    }

    /**
     * Recursively deletes the entries under dir whose lastModified is before latestDate and
     * returns how many it removed. A subdirectory's children are handled first so that the emptied
     * directory can be deleted too: a folder holding two old files yields 3. Any exception during
     * the walk is printed and ends the walk at that level, and the count reached so far is
     * returned.
     */
    private int deleteFilesOlderThan(File dir, long latestDate) {
        int deletedCount = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedCount += deleteFilesOlderThan(child, latestDate);
                    }
                    // A directory that still holds entries fails delete and is not counted.
                    if (child.lastModified() < latestDate) {
                        if (child.delete()) {
                            deletedCount++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedCount;
    }
}
