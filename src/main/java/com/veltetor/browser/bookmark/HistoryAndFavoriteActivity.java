/*
 * Hosts a two-page pager, bookmarks at position 0 and history at position 1, under a sliding tab
 * strip and one shared bottom bar of three text buttons (left, delete, manage), a sync progress
 * row and a last-sync time row. The pages call back into the public bar methods (bookmarkManager,
 * historySelectAll and the like), which relabel, recolor, enable and show or hide the buttons.
 * onClick then dispatches on the current page and on each button's current label text, so the
 * labels themselves carry the bar's state. onCreate fills two URL sets, from desktop sites and
 * from a bookmarks query, which other code reads through the getters and which later calls update
 * in place.
 */
package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.syncbookmark.BookmarksLoader;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncState;
import com.veltetor.browser.history.BrowserHistoryPage;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.compat.BrowserContract.Bookmarks;
import com.veltetor.search.ControlScrollSlidingTabStrip;
import com.veltetor.util.ThemeUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.veltetor.widget.ThemeHelper;
import com.browsermini.R;

import java.util.HashSet;

/**
 * Serves as the click listener for all three bar buttons; press handling for left and delete is
 * done separately by touchListener.
 */
public class HistoryAndFavoriteActivity extends BaseActivity implements
        View.OnClickListener {
    private LockableViewPager pager;
    private HistoryFavoriteAdapter adapter;
    private ControlScrollSlidingTabStrip tabStrip;
    private TextView leftButton, deleteButton, manageButton;
    private LinearLayout syncLayout, showTimeLayout;
    private ProgressBar syncProgress;
    private TextView showTimeText;
    private SharedPreferences preferences;
    /**
     * Label the manage button carries on the history page; onClick compares against this exact
     * text to decide whether to clear history.
     */
    public static final String HISTORY_CLEAR_TEXT = "清空";
    public static final String HISTORY_MANAGE_TEXT = "管理";
    /**
     * Pager position of the bookmarks page; the history page is the literal 1 used throughout this
     * class.
     */
    public static final int ITEM_BOOKMRAKS = 0;
    public String mTitleName;
    /**
     * Read once in onCreate and never updated afterwards; every color choice in the bar methods
     * branches on it.
     */
    private boolean nightMode = false;
    private BrowserBookmarksPageSimple bookmarksPage;
    private BrowserHistoryPage historyPage;
    private final ThemeHelper themeHelper = new ThemeHelper();

    // 保存当前的书签url
    private HashSet<String> bookmarkUrls = new HashSet<String>();
    //获取主页数据
    private HashSet<String> homeUrls=new HashSet<String>();
    /**
     * Returns the set itself rather than a copy, so callers see later changes and their own
     * changes reach this activity.
     */
    public HashSet<String> getBookMarksArray(){
       return bookmarkUrls;
    }
    public HashSet<String> getMainHomesArray(){return homeUrls;}
    /**
     * Removes each given URL, then redraws the history list; historyPage is null until initPager
     * runs, so calling this earlier throws.
     */
    public void syncBookmarkField(HashSet<String> bookmarkfield){
        bookmarkUrls.removeAll(bookmarkfield);
        historyPage.refreshList();
    }
    /**
     * The flag goes to the theme helper and also locks pager swiping when true and unlocks it when
     * false.
     */
    public void setMyTitle(Object title, boolean nightMode) {
        themeHelper.setTitle(title,nightMode);
        pager.setLocked(nightMode);
   }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this
        // precedes super.onCreate and setting the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mTitleName = getString(R.string.bah_title);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = AppSettings.getInstance().isNightMode();
        themeHelper.setContentView(this,R.layout.activity_historyfavorite);
        if (nightMode) {
            View content=new View(this);
            ThemeUtils.applyNightMask(this, true,content);
        }
        themeHelper.setNightMode(nightMode);
        bookmarkUrls.clear();
        homeUrls.clear();
        setSystemBarTint(this);
        // Collects the URL of each desktop quick-link site into homeUrls, which is exposed through
        // getMainHomesArray.
        for(CommendSiteBean homeurl:FastLinkManager.getDeskTopSites(getApplicationContext())){

            homeUrls.add(homeurl.getUrl());
        }
        // Keeps rows whose parent and deleted columns match the two args and whose sourceid is not
        // -1 or is null, ordered by the sort column descending.
        final String selection = "parent = ? and deleted = ? and (sourceid !=-1 or sourceid is null)";
        final String[] args = new String[]{"10000", "0"};
        Cursor cursor = getContentResolver().query(
                Bookmarks.bookmarksUri, BookmarksLoader.PROJECTION, selection,
                args, "sort desc");
        try {
            // Reads the second projection column of every row; if the query returns null,
            // moveToFirst throws and the empty catch leaves the set empty, and a failure mid-read
            // keeps the rows read so far.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmarkUrls.add(cursor.getString(1));
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            // A returned cursor is always closed, even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // initViews looks up views by id in the layout set above, so it must run after the content
        // view is in place.
        initViews();
    }


    @Override
    protected void onResume() {
        // On the history page the bar has no sync action, so the left button is hidden if it still
        // carries the sync label "同步".
        if (pager!=null && pager.getCurrentItem() == 1) {
            if (leftButton.getText().equals("同步")) {
                leftButton.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
    }

    /**
     * Same hiding as onResume, plus, when history is in edit mode, calls
     * historyPage.updateSelection(null, true) and hides the sync-time row.
     */
    public void reCheck() {
        if (pager!=null && pager.getCurrentItem() == 1) {
            if (leftButton.getText().equals("同步")) {
                leftButton.setVisibility(View.INVISIBLE);
            }
            if (historyPage!=null && historyPage.isEditing()) {
                historyPage.updateSelection(null, true);
            }
            showTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        initPager();
        if (nightMode) {
            findViewById(R.id.interval_urlbar).setBackgroundColor(getResources().getColor(R.color.bottom_line_night));
        }
        bindViews();
    }

    /**
     * 返回当前活动的viewpager item页面
     */
    public int getCurrentItem() {
        // 0 means bookmarks and 1 means history; pager is set in initPager, so this throws if
        // called before onCreate has run.
        return pager.getCurrentItem();
    }

    private void bindViews() {
        leftButton = (TextView) findViewById(R.id.activity_hf_left);
        deleteButton = (TextView) findViewById(R.id.activity_hf_delete);
        manageButton = (TextView) findViewById(R.id.activity_hf_manage);
        showTimeText = (TextView) findViewById(R.id.activity_hf_showtime_tv);
        syncLayout = (LinearLayout) findViewById(R.id.activity_hf_sync_layout);
        syncProgress = (ProgressBar) findViewById(R.id.activity_hf_sync_progressbar);
        showTimeLayout = (LinearLayout) findViewById(R.id.activity_hf_showtime_layout);

        // Left and delete have both a click and a touch listener; touchListener returns false, so
        // the click is still delivered after it runs.
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        leftButton.setOnTouchListener(touchListener);
        deleteButton.setOnTouchListener(touchListener);
        // Manage gets no touch listener because it is the button that touchListener disables while
        // left or delete is pressed.
        manageButton.setOnClickListener(this);
        if (nightMode) {
            findViewById(R.id.download_bottom).setBackgroundColor(getResources().getColor(R.color.bottom_bg_night));
            leftButton.setBackgroundResource(R.drawable.bookmark_btn_selector_night);
            manageButton.setBackgroundResource(R.drawable.bookmark_btn_selector_night);
            deleteButton.setBackgroundResource(R.drawable.bookmark_btn_selector_night);
            leftButton.setTextColor(getResources().getColor(R.color.tab_textcolor_night));
            manageButton.setTextColor(getResources().getColor(R.color.tab_textcolor_night));
        }
    }

    private void initPager() {
        pager = (LockableViewPager) findViewById(R.id.pager);
        tabStrip = (ControlScrollSlidingTabStrip) findViewById(R.id.pager_sliding_tab);
        // The activity keeps its own references to both fragments so the bar can call them
        // directly; the adapter returns these same instances.
        bookmarksPage = new BrowserBookmarksPageSimple();
        historyPage = new BrowserHistoryPage();
        bookmarksPage.setNightMode(nightMode);
        historyPage.setNightMode(nightMode);
        adapter = new HistoryFavoriteAdapter(getSupportFragmentManager(), bookmarksPage, historyPage);
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.urlenter_tab_text_size));
        // Highlights the bookmarks tab first; only the unselected text color differs between day
        // and night.
        if (!nightMode) {
            tabStrip.setTabColors(ITEM_BOOKMRAKS, R.color.history_tab_text_select, R.color.history_tab_text);
        } else {
            tabStrip.setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
            tabStrip.setUnderlineColor(getResources().getColor(R.color.tab_underline));
            tabStrip.setTabColors(ITEM_BOOKMRAKS, R.color.history_tab_text_select, R.color.tab_textcolor_night);
        }
        // Re-highlights whichever tab becomes selected; the scroll callbacks are left empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (nightMode) {
                    tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.tab_textcolor_night);
                } else {
                    tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.history_tab_text);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each page may consume Back first: the bookmarks page by leaving edit mode, the history
        // page through handleBackPressed; only when the current page's call returns false does the
        // activity finish.
        if (pager != null && pager.getCurrentItem() == ITEM_BOOKMRAKS && bookmarksPage
                != null && bookmarksPage.cancelEditMode()) {
            return;
        }
        if (pager != null && pager.getCurrentItem() == 1 && historyPage != null
                && historyPage.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 此处是初始化bar
     *
     * @param disManage 如果是true 且manage是刚初始化，点击无反应
     */
    private void updateBookmarkBar(boolean disManage) {
        leftButton.setVisibility(View.VISIBLE);
        manageButton.setVisibility(View.VISIBLE);
        if (disManage) {
            if (!nightMode) {
                manageButton.setTextColor(getResources().getColor(
                        R.color.textdisenable));
            } else {
                manageButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night_dis));
            }

        } else {
            if (!nightMode) {
                manageButton.setTextColor(getResources().getColor(
                        R.color.download_btn_text_color));
            } else {
                manageButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night));
            }

        }
        // With disManage true the manage button is greyed and disabled, but its label is still
        // reset to "管理".
        manageButton.setEnabled(!disManage);
        manageButton.setText("管理");

        if (BookmarkSyncState.getInstance().canSync()) {
            if (!nightMode) {
                leftButton.setTextColor(getResources().getColor(
                        R.color.download_btn_text_color));
            } else {
                leftButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night));
            }
            leftButton.setEnabled(true);
        } else {
            if (!nightMode) {
                leftButton.setTextColor(getResources().getColor(
                        R.color.textdisenable));
            } else {
                leftButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night_dis));
            }
            leftButton.setEnabled(false);
        }
        leftButton.setText("同步");

        syncLayout.setVisibility(View.INVISIBLE);

        if (!nightMode) {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        deleteButton.setVisibility(View.INVISIBLE);
        // The stored sync time shows only when it is non-empty and the account is logged in; an
        // empty value or a logged-out user hides the row.
        String synctime = preferences.getString("bookmarksynctime", "");
        if (!TextUtils.isEmpty(synctime) && AccountManager.getInstance().isLoggedIn()) {
            showTimeLayout.setVisibility(View.VISIBLE);
            showTimeText.setText(synctime);
        } else {
            showTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 此处是历史bar初始化
     *
     * @param disManage 如果是true 且manage是刚初始化，点击无反应
     */
    private void updateHistoryBar(boolean disManage) {
        // On the bookmarks page only the sync button is restored; otherwise the history idle bar
        // is drawn, with manage reading "清空" (clear).
        if (pager!=null && pager.getCurrentItem() == 0) {
            if (leftButton.getText().equals("同步")) {
                leftButton.setVisibility(View.VISIBLE);
            }
        } else {
            // GONE rather than INVISIBLE, so on the history page the left button takes no space in
            // the layout.
            leftButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
            if (disManage) {
                if (!nightMode) {
                    manageButton.setTextColor(getResources().getColor(
                            R.color.textdisenable));
                } else {
                    manageButton.setTextColor(getResources().getColor(
                            R.color.tab_textcolor_night_dis));
                }

            } else {
                if (!nightMode) {
                    manageButton.setTextColor(getResources().getColor(
                            R.color.download_btn_text_color));
                } else {
                    manageButton.setTextColor(getResources().getColor(
                            R.color.tab_textcolor_night));
                }

            }
            manageButton.setEnabled(!disManage);
            manageButton.setText(HISTORY_CLEAR_TEXT);
            if (!nightMode) {
                leftButton.setTextColor(getResources().getColor(
                        R.color.download_btn_text_color));
                deleteButton.setTextColor(getResources().getColor(
                        R.color.download_btn_text_color));
            } else {
                leftButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night));
                deleteButton.setTextColor(getResources().getColor(
                        R.color.tab_textcolor_night));
            }
            deleteButton.setVisibility(View.INVISIBLE);
            syncLayout.setVisibility(View.INVISIBLE);
            showTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 进入编辑模式时
     */
    private void showEditingBar() {
        // Edit mode with nothing selected: manage reads "完成", left reads "全选", and delete reads
        // "删除" greyed and disabled, which onClick treats as an empty selection.
        manageButton.setText("完成");
        if (!nightMode) {

            leftButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            leftButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        leftButton.setEnabled(true);
        leftButton.setText("全选");
        leftButton.setVisibility(View.VISIBLE);

        syncLayout.setVisibility(View.INVISIBLE);

        if (!nightMode) {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.textdisenable));
        } else {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night_dis));
        }
        deleteButton.setText("删除");
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(View.VISIBLE);

        showTimeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 此处是在编辑状态下当item全选时
     */
    private void showDeselectAllBar(String deletetext) {
        // Everything selected: left offers "取消全選"-style deselection, and delete shows the caller's
        // text and is enabled; that text must differ from "删除" or onClick will only show the
        // choose-items toast.
        if (!nightMode) {
            leftButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            leftButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }

        leftButton.setEnabled(true);
        leftButton.setText("取消全选");
        leftButton.setVisibility(View.VISIBLE);

        syncLayout.setVisibility(View.INVISIBLE);

        if (!nightMode) {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        deleteButton.setText(deletetext);
        deleteButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);

        showTimeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch depends on the page position plus the exact label the bar methods last set;
        // changing a label string elsewhere without changing these comparisons silently breaks the
        // action.
        int position = pager.getCurrentItem();
        switch (v.getId()) {
            case R.id.activity_hf_left:
                // On bookmarks, "同步" starts a sync, "全选" selects all and "取消全选" calls
                // enterEditMode; on history only the two selection labels act.
                if (position == 0) {
                    if (leftButton.getText().equals("同步")) {
                        bookmarksPage.onSyncClicked();
                    } else if (leftButton.getText().equals("全选")) {
                        bookmarksPage.selectAll();
                    } else if (leftButton.getText().equals("取消全选")) {
                        bookmarksPage.enterEditMode();
                    }
                } else {
                    if (leftButton.getText().equals("全选")) {
                        historyPage.selectAll();
                    } else if (leftButton.getText().equals("取消全选")) {
                        historyPage.unselectAll();
                    }
                }
                break;
            case R.id.activity_hf_delete:
                if (position == 0) {

                    // A delete label of exactly "删除" means nothing is selected, so only a toast
                    // appears; any other text, such as one supplied by showSelectAllBar, triggers
                    // deletion.
                    if (deleteButton.getText().equals("删除")) {
                        CustomToast.makeToast(this, R.string.bah_choose_del_item, Toast.LENGTH_SHORT).show();
                    } else {
                        bookmarksPage.showDeleteDialog();
                    }
                } else {
                    if (deleteButton.getText().equals("删除")) {
                        CustomToast.makeToast(this, R.string.bah_choose_del_item, Toast.LENGTH_SHORT).show();
                    } else {
                        historyPage.deleteItems();
                    }
                }
                break;
            case R.id.activity_hf_manage:
                if (position == 0) {

                    // "管理" enters manager mode and dims the unselected tab color; any other label,
                    // such as "完成", exits and restores the normal color.
                    if (manageButton.getText().equals("管理")) {
                        if (nightMode) {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.tab_textcolor_night_dis);
                        } else {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.reg_text_str_color);
                        }
                        bookmarksPage.enterManagerMode();
                    } else {
                        if (nightMode) {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.tab_textcolor_night);
                        } else {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.history_tab_text);
                        }
                        bookmarksPage.exitManagerMode();
                    }

                } else {
                    // Only the "清空" label acts on the history page, deleting items after restoring
                    // the tab colors.
                    if (manageButton.getText().equals(HISTORY_CLEAR_TEXT)) {
                        if (nightMode) {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.tab_textcolor_night);
                        } else {
                            tabStrip.setTabColors(position, R.color.history_tab_text_select, R.color.history_tab_text);
                        }
                        historyPage.deleteItems();
                    }
                }
                // Every manage click on either page ends by blocking the manage button for 300 ms.
                disableManageTemporarily();
                break;

            default:
                break;
        }
    }

    /**
     * 暂时禁止按钮点击
     */
    private void disableManageTemporarily() {
        // Acts only if manage is enabled, disabling it and re-enabling it 300 ms later on this
        // thread's Handler; if already disabled it does nothing.
        if (manageButton.isEnabled()) {
            manageButton.setEnabled(false);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    manageButton.setEnabled(true);
                }
            };
            handler.postDelayed(runnable, 300);
        }
    }

    /**
     * 隐藏同步
     */
    public void hideLeftSyncText() {
        // Hides the left button only while it carries the sync label, leaving edit-mode labels
        // visible.
        if (leftButton.getText().equals("同步")) {
            leftButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 收藏页初始化view
     */
    public void bookmarkInitView(boolean disManage) {
        // Stops any running progress loop and zeroes the counter before redrawing the idle
        // bookmarks bar, so a finished or aborted sync leaves no loop posting.
        syncProgressValue = 0;
        progressHandler.removeCallbacks(progressRunnable);
        updateBookmarkBar(disManage);
    }

    public void historyInitView(boolean disManage) {
        updateHistoryBar(disManage);
    }

    /**
     * Value shown by the sync progress bar; it climbs in steps of 5 and is zeroed by
     * bookmarkSyncing and bookmarkInitView.
     */
    private int syncProgressValue = 0;

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With progressRunnable this forms a loop: each run adds 5 and sends message 11, and
            // the handler draws the value and reposts after 50 ms while below 95. Trace: 5, 10, …,
            // 95 over 19 runs, then the loop stops at 95.
            if (msg.what == 11) {
                syncProgress.setProgress(syncProgressValue);
                if (syncProgressValue < 95) {
                    progressHandler.postDelayed(progressRunnable, 50);
                } else {
                    progressHandler.removeCallbacks(progressRunnable);
                }
            }
            super.handleMessage(msg);
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Increments before sending, so the first value drawn is 5 rather than 0.
            syncProgressValue += 5;
            progressHandler.sendEmptyMessage(11);
        }
    };

    /**
     * Shows the sync row, hides the other controls and restarts progress from 0; removing pending
     * callbacks first keeps a repeated call from running two loops at once.
     */
    public void bookmarkSyncing() {
        syncLayout.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        syncProgressValue = 0;
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        deleteButton.setVisibility(View.INVISIBLE);
        showTimeLayout.setVisibility(View.INVISIBLE);
        // Also blocks the manage button for 300 ms as the sync begins.
        disableManageTemporarily();

    }

    public void bookmarkSelectAll(String deletetext) {
        showDeselectAllBar(deletetext);
    }

    public void historySelectAll(String deletetext) {
        showDeselectAllBar(deletetext);
    }

    /**
     * Same bar as showEditingBar except the manage label is left unchanged.
     */
    private void resetEditBar() {
        if (!nightMode) {
            leftButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            leftButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        leftButton.setEnabled(true);
        leftButton.setText("全选");
        leftButton.setVisibility(View.VISIBLE);

        syncLayout.setVisibility(View.INVISIBLE);

        if (!nightMode) {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.textdisenable));
        } else {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night_dis));
        }
        deleteButton.setText("删除");
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(View.VISIBLE);
        showTimeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaving a full selection returns the bar to edit mode with nothing selected.
     */
    public void bookmarkUnSelectAll() {
        resetEditBar();
    }

    public void historyUnSelectAll() {
        resetEditBar();
    }

    /**
     * Page entered edit mode; both pages share the same editing bar.
     */
    public void bookmarkManager() {
        showEditingBar();
    }

    public void historyManager() {
        showEditingBar();
    }

    /**
     * Leaving edit mode and finishing a delete both redraw the idle bar for the matching page.
     */
    public void bookmarkComplete(boolean disManage) {
        updateBookmarkBar(disManage);
    }

    public void historyComplete(boolean disManage) {
        updateHistoryBar(disManage);
    }

    public void bookmarkDelete(boolean disManage) {
        updateBookmarkBar(disManage);
    }

    public void historyDelete(boolean disManage) {
        updateHistoryBar(disManage);
    }

    /**
     * No items selected: same bar as entering edit mode, including the manage label "完成".
     */
    public void bookmarkItemSelectNone() {
        showEditingBar();
    }

    public void historyItemSelectNone() {
        showEditingBar();
    }

    public void bookmarkItemSelectAll(String deletetext) {
        showDeselectAllBar(deletetext);
    }

    public void historyItemSelectAll(String deletetext) {
        showDeselectAllBar(deletetext);
    }

    /**
     * Partial selection: left still offers "全选", while delete shows the caller's text and is
     * enabled.
     */
    private void showSelectAllBar(String deletetext) {
        if (!nightMode) {
            leftButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            leftButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        leftButton.setEnabled(true);
        leftButton.setText("全选");
        leftButton.setVisibility(View.VISIBLE);

        syncLayout.setVisibility(View.INVISIBLE);
        if (!nightMode) {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.download_btn_text_color));
        } else {
            deleteButton.setTextColor(getResources().getColor(
                    R.color.tab_textcolor_night));
        }
        deleteButton.setText(deletetext);
        deleteButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);

        showTimeLayout.setVisibility(View.INVISIBLE);
    }

    public void refreshUrl(String preUrl, String afterUrl) {

        // Swaps the URL only if the old one is present; with the set holding a and b,
        // refreshUrl(a, c) leaves b and c, refreshUrl(x, c) changes nothing, and if the new URL is
        // already present the set just loses the old one.
        if (bookmarkUrls.contains(preUrl)) {
            bookmarkUrls.remove(preUrl);
            bookmarkUrls.add(afterUrl);
        }
    }

    public void bookmarkItemSelectPart(String deletetext) {
        showSelectAllBar(deletetext);
    }

    public void historyItemSelectPart(String deletetext) {
        showSelectAllBar(deletetext);
    }

    public void refreshBookmarkForHis(Cursor cursor) {
        // Does nothing if the cursor or historyPage is null; otherwise it replaces the set with
        // the second column of every row and redraws history, leaving the cursor after its last
        // row and open, so the caller still owns it.
        if (cursor != null && bookmarkUrls != null && historyPage != null) {
            bookmarkUrls.clear();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bookmarkUrls.add(cursor.getString(1));
                cursor.moveToNext();
            }
            historyPage.refreshList();
        }

    }
   private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Records whether this touch disabled manage, so up or cancel re-enables it only in that
        // case; during a 300 ms block, for example, DOWN finds manage disabled, pressed stays
        // false and UP leaves it alone.
        private boolean pressed = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(manageButton.isEnabled()){
                    manageButton.setEnabled(false);
                    pressed = true;
                }else{
                    pressed = false;
                }
            }
            if((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) && pressed){
                manageButton.setEnabled(true);
            }
            // Returning false leaves the event unconsumed, so the button's click listener still
            // runs.
            return false;
        }
    };
    Toast toast;
    /**
     * Inflates a new view with the message on every call but reuses one Toast instance, swapping
     * in the new view before each show.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflater.inflate(R.layout.custom_toast, null);
        TextView text = (TextView) toastRoot.findViewById(R.id.textView);
        text.setText(msg);
        if(toast==null){
            toast=new Toast(this);
            toast.setView(toastRoot);
        }else{
            toast.setView(toastRoot);
        }
        toast.show();
    }

    @Override
    public void setSystemBarTint(Activity mActivity) {
        // Delegates tinting to the base activity's changeSystemBarTint.
        changeSystemBarTint(mActivity);
    }
}
