/*
 * Runs an address and keyword entry screen with a text field, a go button, a clear button, a list
 * of past inputs read from a local SQLite table, and a quick-input bar of prefix buttons shown
 * above the soft keyboard. initView wires the views and listeners, then setupHistoryList opens a
 * cursor of stored records and binds it to the list with a clear-history footer. As the text
 * changes, afterTextChanged switches the go-button label and engine icon between search and URL
 * mode, toggles the clear button and the footer, and refreshes the list once the field is empty. A
 * global-layout listener compares the visible window height with the first measured height to
 * detect the keyboard and place the quick-input bar, while closeInputBar and onPreImeKeyEvent
 * detach and reattach that listener around keyboard dismissal. Submitted keywords and tapped items
 * are written back as records typed "0" for search keywords and "1" otherwise, and onDestroy
 * closes the database.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.UrlHelper;
import com.veltetor.AppSettings;
import com.veltetor.database.BrowserDatabaseHelper;
import com.veltetor.database.UrlEnterInputDatabaseOperator;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.veltetor.util.ThemeUtils;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.UrlKeywodView;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

/**
 * Handles list-item clicks and acts as the input view's UrlInputListener; fields used here but not
 * declared, such as urlInputView, mFlag, inputType and fastInputLayout, come from the superclass.
 */
public class BrowserKeywordEnterActivity extends AbsBrowserSearchActivity implements AdapterView.OnItemClickListener,
        AbsUrlInputView.UrlInputListener {
    /**
     * Cursor adapter over stored input records; created in setupHistoryList, rebuilt in
     * refreshHistoryList only if null, and given a new cursor by reloadHistoryCursor.
     */
    private ResourceCursorAdapter adapter;
    /**
     * Clear-history footer row, added or removed as records and field text change; each add is
     * guarded by getFooterViewsCount() <= 0 and each removal by a count above zero, so it is never
     * added twice.
     */
    private TextView footerView;
    /**
     * Created lazily by getDatabaseOperator and set to null in onDestroy.
     */
    private UrlEnterInputDatabaseOperator databaseOperator;
    /**
     * Writable handle used for cursor queries; reopened by refreshHistoryList and
     * reloadHistoryCursor when found closed, and closed in onDestroy.
     */
    private SQLiteDatabase database;

    @Override
    protected void initView() {
        // Opened before the views are built so that setupHistoryList, called later in this method,
        // can query it.
        database = getDatabaseOperator().getHelper().getWritableDatabase();
        setContentView(R.layout.activity_browser_keyword_enter_url);
        setSystemBarTint(this);
        rootView = findViewById(R.id.rootview);
        url_enter_ll = findViewById(R.id.url_enter_ll);
        search_engine_icon = (ImageView) findViewById(R.id.search_engine_icon);
        enter_icon_ll = findViewById(R.id.enter_icon_ll);
        search_icon_change = (ImageView) findViewById(R.id.search_icon_change);
        // When engine switching is allowed, taps on the icon area go to clickListener; otherwise
        // the switch indicator is hidden.
        if (mSearchChange) {
            enter_icon_ll.setOnClickListener(clickListener);
        } else {
            search_icon_change.setVisibility(View.GONE);
        }
        layout_transparent = (LinearLayout) findViewById(R.id.layout_transparent);
        layout_transparent.setOnClickListener(clickListener);
        fastInputLayout = (RelativeLayout) findViewById(R.id.enter_url_bottom);
        initSearch();
        browser_go_btn = (Button) findViewById(R.id.browser_go_btn);
        browser_go_btn.setOnClickListener(clickListener);
        browser_clear = (FrameLayout) findViewById(R.id.browser_clear);
        browser_clear.setOnClickListener(clickListener);
        urlInputView = (UrlKeywodView) findViewById(R.id.url);
        urlInputView.addTextChangedListener(this);
        urlInputView.setUrlInputListener(this);
        urlInputView.setPreImeKeyeventListener(this);
        urlTipListView = (ListView) findViewById(R.id.url_tip_listview);
        // The quick-input bar starts hidden; the global-layout listener shows it once the keyboard
        // is detected.
        fastInputLayout.setVisibility(View.GONE);
        urlInputView.setHint(R.string.url_keyword_search_hint);
        urlInputView.setListView(urlTipListView);
        // Must run after urlTipListView is found, since it attaches the footer and the adapter to
        // it.
        setupHistoryList();
        LinearLayout bottomcontainer = (LinearLayout) findViewById(R.id.url_prefix_bar);
        // Only Button children of the prefix bar receive the shared listener; any other child view
        // is skipped.
        for (int i = 0; i < bottomcontainer.getChildCount(); i++) {
            if (bottomcontainer.getChildAt(i) instanceof Button) {
                bottomcontainer.getChildAt(i).setOnClickListener(bottomBtnClickListener);
            }
        }
        // Runs after setupHistoryList so that footerView already exists and receives the night
        // colors.
        setNightMode(AppSettings.getInstance().isNightMode());
        setInputType(); // < 输入类型中英文切换

        // Registered here, before the keyboard has opened, so the first layout pass records the
        // keyboard-closed baseline height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        urlTipListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 1 is SCROLL_STATE_TOUCH_SCROLL, so a finger drag on the list clears focus from
                // the field.
                if (1 == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
                // Runs on every scroll state change, idle included, so scrolling the list always
                // dismisses the quick-input bar and the keyboard.
                closeInputBar();
                hideIme();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Builds the footer, queries default-type records and binds them; the list is hidden when the
     * cursor is null or empty, and the footer is removed when the adapter reports no rows.
     */
    private void setupHistoryList() {
        urlTipListView.setVisibility(View.VISIBLE);

        footerView = new TextView(this);
        footerView.setText(R.string.clean_search_hitory_text);
        footerView.setTextSize(16);
        footerView.setTextColor(getResources().getColor(R.color.clean_search_hitory_text_color));
        AbsListView.LayoutParams layoutParams_searchBar = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.baidu_listview_height));
        footerView.setLayoutParams(layoutParams_searchBar);
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundResource(R.drawable.urlenter_clean_bg_selector);

        // Added before setAdapter so that the ListView wraps the adapter with footer support.
        urlTipListView.addFooterView(footerView);

        Cursor cursor = getDatabaseOperator().queryDefaultType(database);

        if (cursor != null && cursor.getCount() > 0) {
            urlTipListView.setVisibility(View.VISIBLE);
        } else {
            urlTipListView.setVisibility(View.GONE);
        }
        adapter = new UrlEnterInputAdapter(this, R.layout.urlenter_input_item, cursor, true, AppSettings.getInstance().isNightMode());

        urlTipListView.setAdapter(adapter);
        urlTipListView.setOnItemClickListener(this);
        // With zero rows the footer would be the only item, so it is taken off.
        if (adapter != null && adapter.getCount() <= 0) {
            if (urlTipListView.getFooterViewsCount() > 0) {
                urlTipListView.removeFooterView(footerView);
            }
        }

        // Tapping the footer asks for confirmation; only the confirm button clears the records and
        // removes the footer.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(BrowserKeywordEnterActivity.this);
                dialog.show();
                dialog.setMessage("清空搜索记录？");
                dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
                dialog.setConfirmText("清空");
                dialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
                dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletes the rows and swaps in a fresh, empty cursor before the footer is
                        // removed.
                        cleanRecords();
                        if (urlTipListView.getFooterViewsCount() > 0) {
                            urlTipListView.removeFooterView(footerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses the existing adapter when there is one, building a new one only when adapter is null
     * and reopening the database first if needed; setAdapter runs again each time, and visibility
     * follows the row count, with zero hiding the list and any positive count showing it.
     */
    private void refreshHistoryList() {
        if (adapter == null) {
            if (database == null || !database.isOpen()) {
                database = getDatabaseOperator().getHelper().getWritableDatabase();
            }
            Cursor cursor = getDatabaseOperator().queryDefaultType(database);
            adapter = new UrlEnterInputAdapter(this, R.layout.urlenter_input_item, cursor, true, AppSettings.getInstance().isNightMode());
        }

        urlTipListView.setAdapter(adapter);
        urlTipListView.setOnItemClickListener(this);
        if (adapter != null && adapter.getCount() <= 0) {
            urlTipListView.setVisibility(View.GONE);
        } else {
            if (adapter != null && adapter.getCount() > 0) {
                urlTipListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes every stored record through the operator, then requeries so the list shows the empty
     * result; runs on the calling thread.
     */
    public void cleanRecords() {
        getDatabaseOperator().deleteAllRows();
        reloadHistoryCursor();
    }

    /**
     * Assumes adapter is non-null, as it is after setupHistoryList; closes the adapter's current
     * cursor, requeries, and hands a usable new cursor to changeCursor before notifying the list.
     */
    private void reloadHistoryCursor() {
        if (database == null || !database.isOpen()) {
            database = getDatabaseOperator().getHelper().getWritableDatabase();
        }
        if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
            adapter.getCursor().close();
        }
        Cursor cursor = getDatabaseOperator().queryDefaultType(database);
        if (cursor != null && !cursor.isClosed()) {
            adapter.changeCursor(cursor);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the bar only if it is not already on screen, with its bottom margin set to
     * keyboardOffset so it sits just above the keyboard; hides it only if it is currently shown.
     */
    @SuppressLint("NewApi")
    public void showFastInputView(boolean show) {
        if (show) {
            // 出现
            if (!fastInputLayout.isShown()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fastInputLayout.getLayoutParams();
                // For example, with a baseline of 1800 px and a visible height of 1000 px once the
                // keyboard is open, keyboardOffset is 800, so the bar gets an 800 px bottom
                // margin.
                layoutParams.setMargins(0, 0, 0, keyboardOffset);
                fastInputLayout.setLayoutParams(layoutParams);
                fastInputLayout.setVisibility(View.VISIBLE);
                Logger.debug("BrowserKeywordEnterActivity", "showFastInputView " + System.currentTimeMillis());
            }
        } else {
            // 消失
            if (fastInputLayout.isShown()) {
                Log.d("dfg", "showFastInputView setVisibility GONE");
                fastInputLayout.setVisibility(View.GONE);
            }
        }
    }

    protected View rootView;
    /**
     * True until the first global layout, which captures the baseline.
     */
    private boolean firstLayout = true;
    /**
     * Visible window height from the first layout, taken as the keyboard-closed height; while it
     * is 0 the listener does nothing.
     */
    private int keyboardBaseHeight = 0;
    /**
     * Keyboard height in pixels from the last detection, computed as keyboardBaseHeight minus the
     * visible height.
     */
    private int keyboardOffset = 0;

    /**
     * Infers keyboard state from the visible display frame: a height at or above the baseline
     * means closed, a smaller one means open. It acts only while the url field has focus, and
     * recomputes keyboardOffset only when the bar is hidden, so a bar already on screen keeps its
     * margin.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Logger.debug("BrowserKeywordEnterActivity", "onGlobalLayout :" + System.currentTimeMillis());
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // For example, a frame with top 75 and bottom 1920 gives a visibleHeight of 1845.
            int visibleHeight = r.bottom - r.top;
            if (firstLayout) {
                firstLayout = false;
                keyboardBaseHeight = visibleHeight;
            }
            if (keyboardBaseHeight != 0 && getCurrentFocus() != null && R.id.url == getCurrentFocus().getId()) {
                if (visibleHeight >= keyboardBaseHeight) {
                    if (fastInputLayout.isShown()) {
                        showFastInputView(false);
                    }
                } else {
                    if (!fastInputLayout.isShown()) {
                        keyboardOffset = keyboardBaseHeight - visibleHeight;
                        showFastInputView(true);
                    }
                }
            }
        }
    };

    /**
     * Maps inputType 0 to text with the all-caps flag, 2 to numeric input, and any other value, 1
     * included, to URI text.
     */
    @Override
    protected void setInputType() {
        if (inputType == 0) {
            urlInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else if (inputType == 2) {
            urlInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            urlInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
    }

    @Override
    protected Activity getSearchActivity() {
        return BrowserKeywordEnterActivity.this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // mFlag makes showSuggestions fire only on the change from empty to non-empty, and
        // resetSuggestions re-arms it when the text becomes empty.
        if (s.length() > 0 && mFlag) {
            urlInputView.showSuggestions();
            mFlag = false;
        }
        if (s.length() == 0) {
            urlInputView.resetSuggestions();
            mFlag = true;
        }

        // 自动完成
        urlInputView.updateSuggestions(s.toString());
        // Trimmed non-empty text selects search mode, with the engine icon and optional switch, or
        // URL mode, with a globe icon and no switch, by UrlHelper.isSearchKeyword. Blank text
        // shows the cancel label. For example, three spaces show cancel here yet still make the
        // clear button visible below, because that check does not trim.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            browser_go_btn.setText(R.string.url_enter_to_page);
            if (UrlHelper.isSearchKeyword(s.toString())) {
                browser_go_btn.setText(R.string.url_enter_search);
                AppSettings.getInstance().isNightMode();
                if (mSearchChange) {
                    search_icon_change.setVisibility(View.VISIBLE);
                }
                if (currentSearchEngine != null) {
                    search_engine_icon.setImageResource(currentSearchEngine.iconResId);
                } else {
                    // initSearch is called when no engine has been chosen yet.
                    initSearch();
                }
            } else {
                browser_go_btn.setText(R.string.url_enter_to_page);
                AppSettings.getInstance().isNightMode();
                search_icon_change.setVisibility(View.GONE);
                search_engine_icon.setImageResource(R.drawable.addressbar_globe_small);
            }
        } else {
            browser_go_btn.setText(R.string.url_enter_cancle);
            AppSettings.getInstance().isNightMode();
            if (mSearchChange) {
                search_icon_change.setVisibility(View.VISIBLE);
            }
            if (currentSearchEngine != null) {
                search_engine_icon.setImageResource(currentSearchEngine.iconResId);
            } else {
                initSearch();
            }
        }
        // Any typed text removes the footer; the list is made visible only when the previous value
        // was empty.
        if (!TextUtils.isEmpty(s.toString())) {
            browser_clear.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mLastInputString)) {
                urlTipListView.setVisibility(View.VISIBLE);
            }
            if (urlTipListView.getFooterViewsCount() > 0) {
                urlTipListView.removeFooterView(footerView);
            }
        } else {
            // Empty field: the footer is added back only when stored records exist, and
            // refreshHistoryList then rebinds the list.
            browser_clear.setVisibility(View.GONE);
            if (adapter != null && adapter.getCount() <= 0) {
                if (urlTipListView.getFooterViewsCount() > 0) {
                    urlTipListView.removeFooterView(footerView);
                }
            } else {
                if (adapter != null && adapter.getCount() > 0) {
                    if (urlTipListView.getFooterViewsCount() <= 0) {
                        urlTipListView.addFooterView(footerView);
                    }
                }
            }

            refreshHistoryList();
        }
        // inputType changes only for non-empty text, so clearing the field keeps the last mode;
        // this method does not call setInputType, so the keyboard type is not changed here.
        if (!TextUtils.isEmpty(s.toString())) {
            if (checkNameEnglish(s.toString())) {
                inputType = 1;
            } else {
                inputType = 0;
            }
        }
        // Kept so that the next call and onCloseInputHelper can tell whether the field held text
        // before.
        mLastInputString = s.toString();
    }

    // 保存搜索记录
    @Override
    protected void insertSearchInputHistory(final String keyword) {
        insertSearchKeyword(keyword, getCurrentSearchUrl());
    }

    // 保存搜索记录
    public void insertSearchKeyword(final String keyword, final String url) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                saveSearchRecord(keyword, url);

            }
        }).start();
    }

    private void saveSearchRecord(String keyword, final String url) {
        insertRecord(keyword, url);
    }

    /**
     * Both branches store the keyword as url and title with a null date; typeId is 0 when
     * UrlHelper.isSearchKeyword accepts it and 1 for other non-empty input.
     */
    private void insertRecord(String keyword, final String searchUrl) {

        final UrlEnterInputDatabaseOperator.UrlEnterRecord record = new UrlEnterInputDatabaseOperator.UrlEnterRecord();

        if (keyword != null && UrlHelper.isSearchKeyword(keyword.toString())) {
            record.typeId = "0";
            record.date = null;
            record.url = keyword;
            record.title = keyword;
            getDatabaseOperator().insertRecord(record);
        } else {
            if (!TextUtils.isEmpty(keyword.toString())) {
                record.typeId = "1";
                record.date = null;
                record.url = keyword;
                record.title = keyword;
                getDatabaseOperator().insertRecord(record);
            }

        }
    }

    // 获取数据库
    private final synchronized UrlEnterInputDatabaseOperator getDatabaseOperator() {
        if (this.databaseOperator == null) {
            this.databaseOperator = new UrlEnterInputDatabaseOperator(BrowserKeywordEnterActivity.this);
        }
        return this.databaseOperator;
    }

    /**
     * Closes the cached handle, drops the operator, resets the shared BrowserDatabaseHelper
     * instance, and removes the night mask view if it has a parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close failures are only logged, so the remaining cleanup still runs.
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            Logger.error("onDestroy", e.toString());
        }

        if (databaseOperator != null) {
            databaseOperator = null;
        }
        BrowserDatabaseHelper.resetInstance();
        // The mask is removed only when it has a parent, since a view that was never attached
        // cannot be removed from the window manager.
        if (nightModeView != null && nightModeView.getParent() != null) {
            getWindowManager().removeView(nightModeView);
        }
    }

    private View nightModeView;

    /**
     * Night mode creates a mask view through ThemeUtils and restyles the button, field, list,
     * footer and title bar; day mode resets only the button color, list selector and title bar,
     * leaving the rest untouched.
     */
    public void setNightMode(Boolean nightMode) {
        if (nightMode) {
            nightModeView = new View(this);
            ThemeUtils.applyNightMask(this, true, nightModeView);
            browser_go_btn.setTextColor(getResources().getColorStateList(R.color.btn_browser_go_color_night));

            url_enter_ll.setBackgroundResource(R.drawable.urlbar_edittext_night);

            // List Item
            urlTipListView.setBackgroundResource(R.drawable.night_urlenter_list_bg);
            urlTipListView.setSelector(R.drawable.dra_bookmark_item_bg);
            urlTipListView.setDivider(getResources().getDrawable(R.color.search_list_divider_color_n));
            urlTipListView.setDividerHeight(1);
            urlInputView.setHintTextColor(getResources().getColor(R.color.search_hint_text_color_night));
            urlInputView.setTextColor(getResources().getColor(R.color.search_text_color_night));

            // footerView is null if this runs before setupHistoryList.
            if (footerView != null) {
                footerView.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_night_color));
                footerView.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            }

            // titile bar color
            View titlebar = findViewById(R.id.brosersearch_relativelayout);
            if (titlebar != null) {
                titlebar.setBackgroundResource(R.drawable.night_status_bar);
            }

        } else {
            browser_go_btn.setTextColor(getResources().getColorStateList(R.color.btn_browser_go_otherskin_color));
            urlTipListView.setSelector(R.drawable.website_item_bg);

            // titile bar color
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.brosersearch_relativelayout);
            if (titlebar != null) {
                titlebar.setBackgroundResource(R.color.skin_default_blue);
            }

        }

    }

    /**
     * Null urls are ignored; otherwise mSelectAll decides whether the whole text is selected or
     * the cursor is placed at the end.
     */
    @Override
    protected void setCurrentUrlToAddressBar(String url) {
        if (url != null) {
            urlInputView.setText(url);
            if (mSelectAll) {
                urlInputView.selectAll();
            } else {
                urlInputView.setSelection(url.length());
            }
        }
    }

    /**
     * Shows the list again only when the field held text at the last change.
     */
    @Override
    public void onCloseInputHelper() {
        if (urlTipListView != null && !TextUtils.isEmpty(mLastInputString)) {
            urlTipListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Detaches the layout listener, hides the bar, then reattaches the listener after 200 ms so
     * that layout passes from the closing keyboard do not show the bar again. Before Jelly Bean
     * the older removeGlobalOnLayoutListener name is used.
     */
    @SuppressLint("NewApi")
    public void closeInputBar() {
        if (DisplayUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        fastInputLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }, 200);
    }

    /**
     * Back key down detaches the layout listener and hides the bar before the IME closes, and back
     * key up reattaches it; all other keys are ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPreImeKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (DisplayUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }

                fastInputLayout.setVisibility(View.GONE);

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // The row tag is set by the adapter; rows with no tag or an empty url are ignored.
            final AbsUrlEnterAdapter.ItemTag itemTag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
            if (itemTag != null && !TextUtils.isEmpty(itemTag.url)) {

                String url = null;

                if (itemTag.url != null && UrlHelper.isSearchKeyword(itemTag.url)) {
                    url = UrlHelper.buildSearchUrl(this, itemTag.url, true, getCurrentSearchUrl());
                } else {
                    if (itemTag.url == null) {
                        return;
                    }
                    url = itemTag.url;
                }

                // mGoSearch decides between the base class's goSearch and opening the URL through
                // SearchNavigator.
                if (mGoSearch) {
                    goSearch(url);
                } else {
                    SearchNavigator.openUrl(BrowserKeywordEnterActivity.this, url);
                }

                if (!TextUtils.isEmpty(itemTag.url) && !TextUtils.isEmpty(itemTag.title)) {

                    UrlEnterInputDatabaseOperator.UrlEnterRecord record = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
                    record.date = null;
                    record.url = itemTag.url;
                    record.title = itemTag.title;
                    if ("0".equals(itemTag.type)) {
                        record.typeId = "0";
                    } else {
                        record.typeId = "1";
                    }
                    getDatabaseOperator().insertRecord(record);
                }
            }

        }
    }

}
