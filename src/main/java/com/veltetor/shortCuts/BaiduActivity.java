/*
 * Runs a search shortcut screen: a search field whose list shows live suggestions while text is
 * present and stored input history when the field is empty, plus a set of fixed navigation links.
 * Edits reach afterTextChanged, which toggles the clear button and picks suggestions or history.
 * Submitting by button, suggestion (onAction) or history row (onItemClick) ends in goSearch, which
 * opens StartBrowserActivity and finishes this screen; the entry is then saved unless private mode
 * is on. The text watcher lives from onResume to onPause, while the history database handle and
 * the finish-on-broadcast receiver live from onCreate to onDestroy.
 */
package com.veltetor.shortCuts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.StartBrowserActivity;
import com.veltetor.UrlHelper;
import com.veltetor.database.BrowserDatabaseHelper;
import com.veltetor.util.Logger;
import com.veltetor.search.AbsUrlEnterAdapter;
import com.veltetor.search.BaiduUrlEnterInputAdapter;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.database.UrlEnterInputDatabaseOperator;
import com.browsermini.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduActivity extends BaseActivity implements TextWatcher, OnClickListener, OnItemClickListener,
        AbsUrlInputView.UrlInputListener {
    private LinearLayout searchBar, contentLayout;
    private FrameLayout clearButton;
    private TextView searchButton;
    private BackFinishEditText searchInput;
    private boolean nightMode;
    private InputMethodManager inputMethodManager;
    /**
     * Writable history database shared by showRecords and refreshRecords. Both reopen it through
     * the helper when it is null or closed, and onDestroy closes it.
     */
    private SQLiteDatabase database;
    private UrlEnterInputDatabaseOperator inputDatabase;
    /**
     * Replaced by a new adapter on every showRecords call. refreshRecords reads its cursor without
     * a null check, so it relies on showRecords having run at least once.
     */
    private ResourceCursorAdapter recordAdapter;
    ListView urlTipList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingUtils.logEvent(new Object[]{"shortcutEventOpen"});
        setContentView(R.layout.layout_baidu);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchBar = (LinearLayout) findViewById(R.id.baidu_search);
        contentLayout = (LinearLayout) findViewById(R.id.baidu_content);
        searchButton = (TextView) findViewById(R.id.baidu_button);
        clearButton = (FrameLayout) findViewById(R.id.browser_clear);

        nightMode = AppSettings.getInstance().isNightMode();
        setSystemBarTint(this);

        searchInput = (BackFinishEditText) findViewById(R.id.baidu_backedittext);
        contentLayout.setOnClickListener(this);
        searchInput.setUrlInputListener(this);
        searchBar.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        urlTipList = (ListView) this.findViewById(R.id.url_tip_listview);
        searchInput.setListView(urlTipList);
        // The input is put in day mode here and again on every text change, whatever the stored
        // night-mode setting is.
        searchInput.setModeNight(false);
        // Any change of scroll state, including the start of a drag or fling, clears focus and
        // hides the keyboard through hideIme.
        urlTipList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideIme();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        AppSettings.applyWindowSettings(this);
        // The keyboard is requested 600 ms after onCreate and only in portrait; in landscape the
        // user has to tap the field to get it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    inputMethodManager.showSoftInput(searchInput, 0);
            }
        }, 600);

        database = getInputDatabase().getHelper().getWritableDatabase();
        setupViews();
        applyListTheme(nightMode);

        // Registered once per onCreate and unregistered in onDestroy; any sender of this action
        // closes the screen.
        IntentFilter inf = new IntentFilter();
        inf.addAction("kill_baidu");
        registerReceiver(killReceiver, inf);
    }

    // Closes this screen when the "kill_baidu" broadcast arrives
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void setupViews() {
        findViewById(R.id.baidu_nav_sites).setOnClickListener(this);
        findViewById(R.id.baidu_nav_news).setOnClickListener(this);
        findViewById(R.id.baidu_nav_novel).setOnClickListener(this);
        findViewById(R.id.baidu_nav_video).setOnClickListener(this);
        findViewById(R.id.baidu_nav_apps).setOnClickListener(this);
        findViewById(R.id.baidu_nav_map).setOnClickListener(this);
        findViewById(R.id.baidu_nav_tools).setOnClickListener(this);
        findViewById(R.id.baidu_btn_music).setOnClickListener(this);
        findViewById(R.id.baidu_nav_pic).setOnClickListener(this);
        findViewById(R.id.baidu_nav_doc).setOnClickListener(this);

        // Emptying the text runs afterTextChanged while the watcher is attached, which hides this
        // button again and shows the history list.
        if (clearButton != null) {
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchInput != null) {
                        searchInput.setText("");
                    }
                }
            });
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = searchInput.getText().toString();
                    // Blank text, like empty text, has nothing to search for.
                    if (!TextUtils.isEmpty(url.trim())) {
                        TrackingUtils.logEvent(new Object[]{"input_in_baidu_search"});

                        // goSearch calls finish(), but finish only schedules teardown, so the
                        // history insert below still runs.
                        goSearch(url);

                        if (!TextUtils.isEmpty(url) && !AppSettings.privateMode) {
                            // Typed text is saved as both url and title with type "0"; the date is
                            // left null.
                            UrlEnterInputDatabaseOperator.UrlEnterRecord rec = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
                            rec.date = null;
                            rec.url = url;
                            rec.title = url;
                            rec.typeId = "0";
                            getInputDatabase().insertRecord(rec);
                        }
                    }
                }
            });
        }
        if (searchInput != null) {
            // This replaces the listener set on the input in onCreate, because a view keeps only
            // its last click listener. Taps on the input therefore never reach onClick(View).
            searchInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a tap on an empty field brings up history; with text present the tap
                    // does nothing extra.
                    if (searchInput.getText() != null && searchInput.getText().toString().length() == 0) {
                        searchInput.resetSuggestions();
                        showRecords();
                    }
                }
            });
            // Returning false leaves the long press to the view's default handling, such as text
            // selection.
            searchInput.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
        }
        if (contentLayout != null) {
            // Also replaces the listener set in onCreate. INVISIBLE hides the list but keeps its
            // space in the layout, unlike the GONE used in showRecords.
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (urlTipList != null) {
                        urlTipList.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }

    public void hideIme() {
        // Focus is cleared first and then looked up again, because the framework may hand focus to
        // another view. The keyboard is hidden against that view's window token, and any exception
        // is printed and swallowed.
        View currView = getCurrentFocus();
        if (currView != null) {
            currView.clearFocus();
        }

        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily creates the operator on first use; onDestroy drops it, so a later call builds a fresh
     * one. Being synchronized, concurrent first calls end up sharing one instance.
     */
    private final synchronized UrlEnterInputDatabaseOperator getInputDatabase() {
        if (inputDatabase == null) {
            inputDatabase = new UrlEnterInputDatabaseOperator(this);
        }
        return inputDatabase;
    }

    @Override
    protected void onPause() {
        // The watcher is removed here and added in onResume. The field therefore holds at most one
        // registration of this activity, and edits made while paused do not refresh the list.
        searchInput.removeTextChangedListener(this);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        searchInput.setCursorVisible(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Besides unregistering the receiver, the database handle is closed with errors only
        // logged, the operator is dropped, and resetInstance is called on the shared helper.
        super.onDestroy();

        unregisterReceiver(killReceiver);
        try {
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                }
            }
        } catch (Exception e) {
            Logger.log("onDestroy", e.toString());
        }

        if (inputDatabase != null) {
            inputDatabase = null;
        }
        BrowserDatabaseHelper.resetInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchInput.setCursorVisible(true);
        searchInput.addTextChangedListener(this);

        // Night mode may have changed while another screen was in front, so the list theme is
        // reapplied only when the stored value differs.
        boolean newMode = AppSettings.getInstance().isNightMode();
        if (nightMode != newMode) {
            nightMode = newMode;
            applyListTheme(nightMode);
        }
    }

    /**
     * Example: typing "ab" shows the clear button, makes the list visible and shows suggestions.
     * Deleting back to "" hides the clear button, resets suggestions and shows history, which sets
     * the list GONE when no rows exist. updateSuggestions runs in both cases.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String url = editable.toString();
        if (url != null) {
            if (TextUtils.isEmpty(url)) {
                if (clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (clearButton != null) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            if (url.length() > 0) {
                urlTipList.setVisibility(View.VISIBLE);
                searchInput.showSuggestions();
            }

            if (url.length() == 0) {
                searchInput.resetSuggestions();
                showRecords();
            }

            searchInput.setModeNight(false);
            searchInput.updateSuggestions(url);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reached through onCleanHistory; deletes every stored input, then reloads the list so it
     * shows the empty result.
     */
    public void cleanRecords() {
        getInputDatabase().deleteAllRows();
        refreshRecords();
    }

    /**
     * Reloads history into the existing adapter. The old cursor is closed first, a fresh
     * default-type query is swapped in only when it is open, and the list is told to redraw.
     */
    private void refreshRecords() {
        if (database == null || !database.isOpen()) {
            database = getInputDatabase().getHelper().getWritableDatabase();
        }

        if (recordAdapter.getCursor() != null) {
            if (!recordAdapter.getCursor().isClosed()) {
                recordAdapter.getCursor().close();
            }
        }

        Cursor cursor = getInputDatabase().queryDefaultType(database);
        if (cursor != null) {
            if (!cursor.isClosed()) {
                recordAdapter.changeCursor(cursor);
            }
        }

        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshRecords, this builds a new adapter on each call. A null cursor or one with
     * zero rows hides the list with GONE; otherwise the list is shown, and row clicks go to
     * onItemClick.
     */
    private void showRecords() {
        if (database == null || !database.isOpen()) {
            database = getInputDatabase().getHelper().getWritableDatabase();
        }

        Cursor cursor = getInputDatabase().queryDefaultType(database);
        if (cursor != null && cursor.getCount() > 0) {
            urlTipList.setVisibility(View.VISIBLE);
        } else {
            urlTipList.setVisibility(View.GONE);
        }
        recordAdapter = new BaiduUrlEnterInputAdapter(this, R.layout.urlenter_input_item, cursor, true, false);
        urlTipList.setAdapter(recordAdapter);
        urlTipList.setOnItemClickListener(this);
    }

    private void applyListTheme(boolean nightMode) {
        if (urlTipList != null) {
            urlTipList.setBackgroundResource(R.color.urlenter_list__bg);
            urlTipList.setSelector(R.drawable.website_item_bg);
            urlTipList.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
            urlTipList.setDividerHeight(1);
        }
    }

    /**
     * Matches the clicked view by identity against each navigation view, looked up again on every
     * click. Each match opens its fixed address through goUrl and logs its own event. Clicks from
     * views with no match, such as the search bar, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.baidu_nav_sites)) {
            goUrl("http://m.sites.example/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventSites"});
        } else if (v == findViewById(R.id.baidu_nav_news)) {
            goUrl("http://sina.cn/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventNews"});
        } else if (v == findViewById(R.id.baidu_nav_novel)) {
            goUrl("http://book.sites.example/m/?androidbrowser");
            TrackingUtils.logEvent(new Object[]{"shortcutEventNovel"});
        } else if (v == findViewById(R.id.baidu_nav_video)) {
            goUrl("http://v.sites.example/m/?from=browser_icon");
            TrackingUtils.logEvent(new Object[]{"shortcutEventVideo"});
        } else if (v == findViewById(R.id.baidu_nav_apps)) {
            goUrl("http://m.apps.example/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventApps"});
        } else if (v == findViewById(R.id.baidu_nav_map)) {
            goUrl("http://wapmap.baidu.com/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventMap"});
        } else if (v == findViewById(R.id.baidu_nav_tools)) {
            goUrl("http://tools.sites.example/m/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventTool"});
        } else if (v == findViewById(R.id.baidu_btn_music)) {
            goUrl("http://music.baidu.com/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventMusic"});
        } else if (v == findViewById(R.id.baidu_nav_pic)) {
            goUrl("http://image.baidu.com/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventPic"});
        } else if (v == findViewById(R.id.baidu_nav_doc)) {
            goUrl("http://wapwenku.baidu.com/");
            TrackingUtils.logEvent(new Object[]{"shortcutEventDoc"});
        }
    }

    /**
     * The pattern "[0-9]*" must match the whole string. So "123" gives true, "12a" gives false,
     * and the empty string gives true because zero digits are allowed.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Empty text returns before logging. Otherwise the word and the search template are passed to
     * UrlHelper.resolveInputUrl, and the result is opened in StartBrowserActivity.
     */
    protected void goSearch(String word) {
        if (TextUtils.isEmpty(word))
            return;

        TrackingUtils.logEvent(new Object[]{"shortcutEventCall"});

        String baiduUrl = "http://m.baidu.com/s?from=YOUR_PARTNER_ID&word=%s";
        String inputUrl = UrlHelper.resolveInputUrl(getApplicationContext(), word, true, baiduUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputUrl));
        intent.setClass(this, StartBrowserActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StartBrowserActivity in the task forward and
        // closes the activities above it. The "searchShorcut" extra marks the launch as coming
        // from this search.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searchShorcut", true);
        startActivity(intent);
        // A zero enter animation and the stay-out exit animation are set right after
        // startActivity, then this screen finishes.
        overridePendingTransition(0, R.anim.base_stay_orig_out);
        finish();
    }

    /**
     * Same launch path as goSearch, but with no empty check and with the "urlShorcut" extra
     * instead, for fixed navigation addresses.
     */
    protected void goUrl(String url) {
        TrackingUtils.logEvent(new Object[]{"shortcutEventCall"});

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(this, StartBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("urlShorcut", true);
        startActivity(intent);
        overridePendingTransition(0, R.anim.base_stay_orig_out);
        finish();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCleanHistory() {
        cleanRecords();
    }

    /**
     * Keywords are turned into a search address with the fixed template; anything else is used as
     * typed. The saved record keeps that resolved address as url and the raw query as title, with
     * type "0".
     */
    @Override
    public void onAction(String query, String title, String url) {
        if (query == null || TextUtils.isEmpty(query)) {
            return;
        }

        String urlHit = null;
        if (query != null && UrlHelper.isSearchKeyword(query)) {
            urlHit = UrlHelper.resolveInputUrl(BaiduActivity.this, query, true,
                    "http://m.baidu.com/s?from=YOUR_PARTNER_ID&word=%s");
        } else {
            if (query == null) {
                return;
            }
            urlHit = query;
        }

        goSearch(urlHit);

        if (!TextUtils.isEmpty(query) && !AppSettings.privateMode) {
            UrlEnterInputDatabaseOperator.UrlEnterRecord rec = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
            rec.date = null;
            rec.url = urlHit;
            rec.title = query;
            rec.typeId = "0";
            getInputDatabase().insertRecord(rec);

        }
    }

    /**
     * Puts the suggestion into the field and moves the cursor to its end, e.g. a 12-character url
     * gives selection 12. The text change then refreshes suggestions through afterTextChanged.
     */
    @Override
    public void onCopySuggestion(String url) {
        if (searchInput != null && url != null) {
            searchInput.setText(url);
            searchInput.setSelection(url.length());
        }
    }

    @Override
    public void onCloseInputHelper() {

    }

    /**
     * Rows without an ItemTag, or with an empty tag url, are ignored. Otherwise the tag url is
     * resolved as in onAction, but with getCurrentSearchUrl as the template.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (recordAdapter == null) {
            return;
        }

        AbsUrlEnterAdapter.ItemTag tag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
        if (tag == null || TextUtils.isEmpty(tag.url)) {
            return;
        }

        String urlHit = null;
        if (tag.url != null && UrlHelper.isSearchKeyword(tag.url)) {
            urlHit = UrlHelper.resolveInputUrl(BaiduActivity.this, tag.url, true, getCurrentSearchUrl());
        } else {
            if (tag.url == null) {
                return;
            }
            urlHit = tag.url;
        }

        goSearch(urlHit);

        // Saved only when both url and title are non-empty. The stored url is the unresolved tag
        // url, and tag type "0" stays "0" while any other value, null included, becomes "1".
        if (!TextUtils.isEmpty(tag.url) && !TextUtils.isEmpty(tag.title) && !AppSettings.privateMode) {
            UrlEnterInputDatabaseOperator.UrlEnterRecord rec = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
            rec.date = null;
            rec.url = tag.url;
            rec.title = tag.title;
            if ("0".equals(tag.type)) {
                rec.typeId = "0";
            } else {
                rec.typeId = "1";
            }
            getInputDatabase().insertRecord(rec);
        }
    }

    /**
     * Returns the same search template that goSearch callers and onAction use.
     */
    public String getCurrentSearchUrl() {
        return "http://m.baidu.com/s?from=YOUR_PARTNER_ID&word=%s";
    }

    @Override
    public void setSystemBarTint(Activity act) {
        changeSystemBarTint(act);
    }

}
