/*
 * Runs the address-entry screen. A text input feeds a suggestion list, and a three-tab pager shows
 * input records, bookmarks and history. A top icon bar shows the search engine and a bottom
 * quick-input bar sits above the soft keyboard. Every edit passes through afterTextChanged, which
 * swaps between the suggestion list and the pager and relabels the go button by whether the text
 * looks like a search keyword or an address. A global-layout listener detects the keyboard by
 * comparing the visible window height with the height seen on the first layout. closeInputBar and
 * the back-key handler detach that listener while hiding the bar and reattach it later. Inherited
 * fields such as urlInputView, browser_go_btn, mFlag and mLastInputString are filled in initView,
 * so initView must run before any handler here.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.UrlHelper;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.compat.ClipboardCompat;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ThemeUtils;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.UrlInputView;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.browsermini.R;

import java.net.URLDecoder;

/**地址输入框
 * 如果是关键字搜索，则通过输入框操作搜索及页面跳转。支持关键词自动补全
 * 记录搜索的网址并保存，
 */
public class BrowserUrlEnterActivity extends AbsBrowserSearchActivity implements
        ViewPager.OnPageChangeListener, AbsUrlInputView.UrlInputListener {

    /**
     * Root layout: its view tree observer hosts layoutListener, and its visible display frame is
     * what the keyboard check measures.
     */
    private UrlEnterRelativeLayout urlEnterLayout; // 页面的容器布局

    /**
     * Swiping is blocked through setLocked, both by enterFolder and by setScanScroll.
     */
    private LockableViewPager urlPager;
    private ControlScrollSlidingTabStrip tabStrip;
    private UrlPagerAdapter pagerAdapter;

    private LinearLayout toolLayout;

    /**
     * Each direct Button child of this bar gets bottomBtnClickListener in initView; other child
     * types get no listener.
     */
    private LinearLayout prefixBarLayout;
    /**
     * Set to false by setCurrentUrlToAddressBar just before it calls setText. The next
     * afterTextChanged reads it and then sets it back to true, so only that programmatic change
     * can hide the tabs in the first-character branch.
     */
    private boolean userTyping = true;
    // 保存点击输入框之前的url
    private String currentUrl;


    /**
     * Fragment references are filled by the adapter's getItem and instantiateItem. listFragment
     * can also be created early by insertSearchInputHistory, in which case getItem hands that same
     * instance to tab 0.
     */
    private UrlEnterBookmarkFragment bookmarkFragment;
    private UrlEnterListFragment listFragment;

    // 输入记录模块的顶部布局二级页的显示等
    private FolderDisplayRelativeLayout folderLayout;
    /**
     * Read once in initView. It is passed to every fragment constructor and picks the tab colors
     * in onPageSelected.
     */
    private boolean nightMode;
    /**
     * Created only in night mode by setNightMode; onDestroy removes it from the window only if it
     * has a parent.
     */
    private View nightOverlayView;

    @Override
    protected void initView() {
        // Must come first: every findViewById below depends on this layout being inflated.
        setContentView(R.layout.activity_browser_enter_url);

        setSystemBarTint(this);

        // 当键盘弹出隐藏的时候会 调用这个方法处理布局变换
        urlEnterLayout = (UrlEnterRelativeLayout) findViewById(R.id.brosersearch_wholelayout);


        folderLayout = (FolderDisplayRelativeLayout) findViewById(R.id.url_folder_back);

        /*********** 历史记录等列表模块相关引用 **************/
        urlPager = (LockableViewPager) findViewById(R.id.url_enter_pager);
        // With three tabs, a limit of 3 keeps every page within the retained range, so the
        // fragment fields captured in instantiateItem keep pointing at pages the pager holds.
        urlPager.setOffscreenPageLimit(3);
        tabStrip = (ControlScrollSlidingTabStrip) findViewById(R.id.url_pager_sliding_tab);
        pagerAdapter = new UrlPagerAdapter(getSupportFragmentManager());
        urlPager.setAdapter(this.pagerAdapter);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(urlPager);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.urlenter_tab_text_size));
        // Paints tab 0 as selected at start; onPageSelected repaints whenever the page changes.
        tabStrip.setTabColors(0, R.color.urlenter_tab_select_bg,
                R.color.history_tab_text);
        // Page callbacks (onPageSelected, onPageScrollStateChanged) reach this activity through
        // the tab strip's listener.
        tabStrip.setOnPageChangeListener(this);

        /*********** 头部搜索引擎选择栏相关引用 **************/
        url_enter_ll = findViewById(R.id.url_enter_ll);
        search_engine_icon = (ImageView) findViewById(R.id.search_engine_icon);
        enter_icon_ll = findViewById(R.id.enter_icon_ll);
        enter_icon_ll.setOnClickListener(clickListener);
        search_icon_change = (ImageView) findViewById(R.id.search_icon_change);
        layout_transparent = (LinearLayout) findViewById(R.id.layout_transparent);
        layout_transparent.setOnClickListener(clickListener);


        /*********** 底部搜索输入栏相关引用 **************/
        fastInputLayout = (RelativeLayout) findViewById(R.id.enter_url_bottom);
        toolLayout = (LinearLayout) findViewById(R.id.url_tool_layout);
        // initSearch is also called again from afterTextChanged whenever currentSearchEngine is
        // still null.
        initSearch();

        browser_go_btn = (Button) findViewById(R.id.browser_go_btn);
        browser_go_btn.setOnClickListener(clickListener);
        browser_clear = (FrameLayout) findViewById(R.id.browser_clear);
        browser_clear.setOnClickListener(clickListener);
        urlInputView = (UrlInputView) findViewById(R.id.url);
        // Registering the activity as watcher routes every edit to afterTextChanged; the pre-IME
        // listener routes key events to onPreImeKeyEvent.
        urlInputView.addTextChangedListener(this);
        urlInputView.setUrlInputListener(this);
        urlInputView.setPreImeKeyeventListener(this);
        urlTipListView = (ListView) findViewById(R.id.url_tip_listview);
        fastInputLayout.setVisibility(View.VISIBLE);
        urlInputView.setHint(R.string.default_web_title);
        // Binds the tip list as the suggestion target; setListViewForUrl can later rebind it to
        // another list.
        urlInputView.setListView(urlTipListView);
        urlTipListView.setVisibility(View.GONE);


        // Copy action: copies currentUrl (the address held before editing, set by
        // setCurrentUrlToAddressBar) through the framework clipboard and ClipboardCompat, shows a
        // toast, then closes with the stay-out animation.
        TextView maindata = (TextView) findViewById(R.id.urlenter_copyurl);
        maindata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingUtils.logEvent("toptitlebar_copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(currentUrl);
                CustomToast.showShortToast(BrowserUrlEnterActivity.this,
                        "已复制");
                ClipboardCompat.copyText(BrowserUrlEnterActivity.this, currentUrl);
                finish();
                overridePendingTransition(0, R.anim.base_stay_orig_out);
            }
        });

        // The same variable now holds the share view, and the enable logic below applies to that
        // view.
        maindata = (TextView) findViewById(R.id.urlenter_share);
        maindata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingUtils.logEvent("toptitlebar_share");
                openShare();
            }
        });

        prefixBarLayout = (LinearLayout) findViewById(R.id.url_prefix_bar);
        for (int i = 0; i < prefixBarLayout.getChildCount(); i++) {
            if (prefixBarLayout.getChildAt(i) instanceof Button) {
                prefixBarLayout.getChildAt(i).setOnClickListener(
                        bottomBtnClickListener);
            }
        }
        // While a page is still loading, the share entry is grayed and disabled.
        if (mInPageLoad) {
            maindata.setTextColor(getResources().getColorStateList(
                    R.color.urlenter_tab_share_disable));
        }
        maindata.setEnabled(!mInPageLoad);

        nightMode = AppSettings.getInstance().isNightMode();
        // Must follow every findViewById above, because setNightMode recolors the go button, list,
        // input, tab strip and tool views.
        setNightMode(nightMode);
        setInputType();


        // Starts keyboard tracking; closeInputBar and onPreImeKeyEvent temporarily remove and
        // re-add this same listener instance.
        urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);

        // Any scroll state change, idle included, closes the bottom bar and keyboard; a touch
        // scroll also clears focus first, so the keyboard branch of layoutListener stops applying.
        urlTipListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focusView = getCurrentFocus();
                    if (null != focusView) {
                        focusView.clearFocus();
                    }
                }
                closeInputBar();
                hideIme();


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * Starts true. The first layout seen in landscape hides the keyboard and bottom bar and clears
     * this flag, after which that block no longer runs.
     */
    private boolean landscapeChecked = true;


    /**
     * Runs on every layout pass of the root and drives the bottom bar from the visible window
     * height.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // rootview是该Activity的顶层view，我们可以通过
            // rootview.getWindowVisibleDisplayFrame(r);方法来获取屏幕的可用高度（屏幕高度-虚拟键盘高度）
            urlEnterLayout.getWindowVisibleDisplayFrame(r);
            // Visible height, which shrinks by the keyboard height while the keyboard is open.
            int screenh = r.bottom - r.top;
            // The first pass records the baseline height that all later passes compare against.
            if (firstLayoutPending) {
                firstLayoutPending = false;
                fullWindowHeight = screenh;
            }

            // A zero baseline means no usable measurement yet, so the keyboard logic is skipped.
            if (fullWindowHeight != 0) {
                // Only reacts while the address input itself has focus; focus elsewhere leaves the
                // bar as it is.
                if (getCurrentFocus() != null && R.id.url == getCurrentFocus().getId()) {
                    // 当前活跃的是输入框/搜索框
                    if (screenh < BrowserUrlEnterActivity.this.fullWindowHeight) {// 说明输入法弹起
                        if (!fastInputLayout.isShown()) {
                            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                                //横屏显示
                            } else {
                                // Keyboard height equals baseline minus current height, e.g. 1920
                                // - 1100 = 820 px, and it becomes the bar's bottom margin.
                                // Landscape is left out here.
                                keyboardOffset = fullWindowHeight - screenh;
                                showFastInputView(true);
                            }
                        }
                    } else if (fastInputLayout.isShown()) {  //恢复了全屏大小
                        // Height is back to at least the baseline while the bar is visible,
                        // meaning the keyboard closed, so portrait hides the bar.
                        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                            //横屏显示
                        } else {
                            showFastInputView(false);
                        }
                    }
                }
            }


            //横竖屏切换的时候隐藏键盘
            if (landscapeChecked) {
                // In landscape the keyboard is hidden and the bar dropped instead of being placed
                // above the keyboard.
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    //横屏显示
                    hideIme();
                    fastInputLayout.setVisibility(View.GONE);
                    landscapeChecked = false;
                } else {
                    landscapeChecked = true;
                }
            }
            
        }
    };
    /**
     * Last measured keyboard height in px, used as the bar's bottom margin.
     */
    private int keyboardOffset = 0;
    private boolean firstLayoutPending = true;
    /**
     * Visible height from the first layout pass; 0 until then.
     */
    private int fullWindowHeight = 0;

    /**
     * 控制底部输入框显示
     *
     * @param show 是否显示底部输入框
     */
    @SuppressLint("NewApi")
    public void showFastInputView(boolean show) {
        // The margin is applied only when the bar goes from hidden to shown, so the offset is not
        // updated while the bar is already visible. isShown is also false when an ancestor is
        // hidden.
        if (show) {
            if (!fastInputLayout.isShown()) {
                RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) fastInputLayout.getLayoutParams();
                lp.setMargins(0, 0, 0, keyboardOffset);
                fastInputLayout.setLayoutParams(lp);
                fastInputLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (fastInputLayout.isShown()) {
                fastInputLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void setInputType() {

        // inputType 0 gives a text keyboard with sentence capitalization; any other value gives a
        // URI keyboard.
        if (inputType == 0) {
            urlInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        } else {
            urlInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
    }

    @Override
    protected Activity getSearchActivity() {
        return this;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCloseInputHelper() {
        // Runs only with non-empty last input: it shows the tip list unless the tool layout is
        // visible, and hides the tab strip and pager. With empty input nothing changes.
        if (!TextUtils.isEmpty(mLastInputString)) {
            if (urlTipListView != null) {

                if (toolLayout != null && toolLayout.getVisibility() != View.VISIBLE) {
                    urlTipListView.setVisibility(View.VISIBLE);
                }

            }

            if (tabStrip != null) {
                tabStrip.setVisibility(View.GONE);
            }

            if (urlPager != null) {
                urlPager.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // mFlag marks the first character after an empty box. Typing "a" into an empty box shows
        // suggestions and clears mFlag, so "ab" skips this; deleting back to "" sets mFlag again.
        if (s.length() > 0 && mFlag) {
            urlInputView.showSuggestions();
            if (!userTyping) {
                tabStrip.setVisibility(View.GONE);
                urlPager.setVisibility(View.GONE);
            }
            mFlag = false;
        }
        userTyping = true;
        if (s.length() == 0) {
            mFlag = true;
        }
        // Any edit hides the copy/share tool row that setCurrentUrlToAddressBar may have shown.
        if (toolLayout != null) {
            toolLayout.setVisibility(View.GONE);
        }

        if (urlInputView != null) {
            urlInputView.updateSuggestions(s.toString());
        }

        //根据输入的内容是url还是是关键字来设置输入框后面的文本提示
        if (!TextUtils.isEmpty(s.toString().trim())) {
            browser_go_btn.setText(R.string.url_enter_to_page);
            // A keyword gets the search label and the current engine's icon; anything else gets
            // the open-page label and the globe icon.
            if (UrlHelper.isSearchKeyword(s.toString())) {//如果输入内容是关键字
                browser_go_btn.setText(R.string.url_enter_search);
                search_icon_change.setVisibility(View.VISIBLE);
                if (currentSearchEngine != null) {
                    search_engine_icon.setImageResource(currentSearchEngine.iconResId);
                } else {
                    initSearch();
                }
            } else {//如果输入内容不是关键字
                browser_go_btn.setText(R.string.url_enter_to_page);
                search_icon_change.setVisibility(View.GONE);
                search_engine_icon.setImageResource(R.drawable.addressbar_globe_small);
            }
        } else {
            browser_go_btn.setText(R.string.url_enter_cancle);
            search_icon_change.setVisibility(View.VISIBLE);
            if (currentSearchEngine != null) {
                search_engine_icon.setImageResource(currentSearchEngine.iconResId);
            } else {
                initSearch();
            }
        }
        //若根据输入内容不能提供智能地址提示（GONE该tipListView），显示地址输入模块的输入记录等模块列表；否则反之
        if (!TextUtils.isEmpty(s.toString())) {
            browser_clear.setVisibility(View.VISIBLE);
            // The tip list is forced visible only on the change from empty to non-empty; later
            // edits leave its visibility to the suggestion logic.
            if (TextUtils.isEmpty(mLastInputString)) {
                urlTipListView.setVisibility(View.VISIBLE);
            }
            tabStrip.setVisibility(View.GONE);
            urlPager.setVisibility(View.GONE);
        } else {
            browser_clear.setVisibility(View.GONE);
            urlTipListView.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);
            urlPager.setVisibility(View.VISIBLE);
        }

        // Updated last so the checks above still see the previous text.
        mLastInputString = s.toString();
    }


    /**
     * 插入搜索记录
     */
    @Override
    protected void insertSearchInputHistory(String s) {
        // The record can arrive before the pager builds tab 0. In that case the fragment is
        // created here with this activity as host, and getItem later reuses it.
        if (listFragment == null) {
            listFragment = new UrlEnterListFragment(
                    nightMode);
            listFragment.setHostActivity(BrowserUrlEnterActivity.this);

        }

        if (listFragment != null) {
            listFragment.insertInputRecord(s, getCurrentSearchUrl());
        }

    }


    @Override
    public void onDestroy() {
        // WindowManager.removeView throws for a view that is not attached, hence the parent check.
        super.onDestroy();
        if (nightOverlayView != null && nightOverlayView.getParent() != null) {
            getWindowManager().removeView(nightOverlayView);
        }
        AccountManager.reset();
        urlInputView.release();
    }


    @SuppressLint("ResourceAsColor")
    public void setNightMode(Boolean isNightMode) {
        // Each night-mode call creates a new overlay and applies the mask. The day branch resets
        // only the selector, tab background, go-button colors and folder-name color; other views
        // keep their layout defaults.
        if (isNightMode) {

            nightOverlayView = new View(this);
            ThemeUtils.applyNightMask(this, true, nightOverlayView);

            browser_go_btn.setTextColor(getResources().getColorStateList(R.color.btn_browser_go_color_night));
            url_enter_ll.setBackgroundResource(R.drawable.urlbar_edittext_night);
            urlTipListView.setBackgroundResource(R.drawable.night_urlenter_list_bg);
            urlTipListView.setSelector(R.drawable.dra_bookmark_item_bg);
            urlTipListView.setDivider(getResources().getDrawable(R.color.urlenter_list_divider_color_n));
            urlTipListView.setDividerHeight(1);
            urlInputView.setHintTextColor(getResources().getColor(R.color.titlebar_text_color_night));
            urlInputView.setTextColor(getResources().getColor(R.color.search_text_color_night));
            tabStrip.setBackgroundResource(R.drawable.night_urlenter_tab_bg);
            tabStrip.setUnderlineColor(getResources().getColor(R.color.urlenter_title_line_night));
            tabStrip.setTabColors(0, R.color.urlenter_tab_text_select, R.color.urlenter_tab_font_night);

            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            }
            TextView urlenter_folder_name = (TextView) findViewById(R.id.urlenter_foldername);
            if (urlenter_folder_name != null) {
                urlenter_folder_name.setTextColor(getResources().getColorStateList(R.color.urlenter_item_text_normal_n));
            }
            TextView copy_btn = (TextView) findViewById(R.id.urlenter_copyurl);
            if (copy_btn != null) {
                copy_btn.setTextColor(getResources().getColorStateList(R.color.urlenter_tool_text_color_n));
                copy_btn.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            }
            TextView urlenter_share = (TextView) findViewById(R.id.urlenter_share);
            if (urlenter_share != null) {
                urlenter_share.setTextColor(getResources().getColorStateList(R.color.urlenter_tool_text_color_n));
                urlenter_share.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
                // A loading page keeps the share entry in its disabled color on top of the night
                // colors.
                if (mInPageLoad) {
                    urlenter_share.setTextColor(Color.parseColor("#555e60"));
                }
            }

            View urlenter_middle = findViewById(R.id.interval_urlenter);
            if (urlenter_middle != null) {
                urlenter_middle.setBackgroundColor(Color.parseColor("#333b53"));
            }

            View urlenter_bottom = findViewById(R.id.url_tool_layout);
            if (urlenter_bottom != null) {
                urlenter_bottom.setBackgroundColor(Color.parseColor("#202236"));
            }
            View titleBarBg = findViewById(R.id.brosersearch_relativelayout);
            if (titleBarBg != null) {
                titleBarBg.setBackgroundResource(R.drawable.night_status_bar);
            } // 夜间模式显示状态栏

        } else {
            urlTipListView.setSelector(R.drawable.website_item_bg);
            tabStrip.setBackgroundResource(R.color.urlenter_tab_bg);
            browser_go_btn.setTextColor(getResources().getColorStateList(R.color.btn_browser_go_otherskin_color));
            TextView urlenter_folder_name = (TextView) findViewById(R.id.urlenter_foldername);
            if (urlenter_folder_name != null) {
                urlenter_folder_name.setTextColor(getResources().getColorStateList(R.color.preference_font_color));
            }
        }

    }


    public void setListViewForUrl(ListView listView) {
        // Null views are ignored, so the current suggestion target stays bound.
        if (listView != null && urlInputView != null) {
            urlInputView.setListView(listView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        onPageIdleCloseInput(state);
    }

    private void onPageIdleCloseInput(int state) {
        // Closes the bottom bar and keyboard each time a swipe settles.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            closeInputBar();
            hideIme();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Repaints the tab text so the newly selected position gets the selected color, using the
        // night or day unselected color.
        if (nightMode) {
            tabStrip.setTabColors(position, R.color.history_tab_text_select,
                    R.color.urlenter_tab_font_night);
        } else {
            tabStrip.setTabColors(position, R.color.history_tab_text_select,
                    R.color.history_tab_text);
        }
    }


    /**
     * Fixed three pages in index order: 0 input records, 1 bookmarks, 2 history; titles and
     * fragments both follow this order.
     */
    protected final class UrlPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = new String[3];

        public UrlPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles[0] = getString(R.string.url_enter_inputrecord);
            tabTitles[1] = getString(R.string.url_enter_bookmark);
            tabTitles[2] = getString(R.string.url_enter_history);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid positions are 0 to 2, matching getCount.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return an existing fragment without calling getItem, so the live
            // instances are captured here to keep listFragment and bookmarkFragment accurate.
            Object item = super.instantiateItem(container, position);
            if (item instanceof UrlEnterListFragment) {
                listFragment = (UrlEnterListFragment) item;
            } else if (item instanceof UrlEnterBookmarkFragment) {
                bookmarkFragment = (UrlEnterBookmarkFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Case 0 reuses an early-created list fragment, case 1 creates and stores a bookmark
            // fragment, and case 2 creates a history fragment that is not stored. Other positions
            // return null, but getCount never asks for them.
            Fragment f = null;
            switch (position) {
                case 0:
                    if (listFragment != null) {
                        f = listFragment;
                    } else {
                        f = listFragment = new UrlEnterListFragment(
                                nightMode);
                    }
                    break;
                case 1:
                    f = bookmarkFragment = new UrlEnterBookmarkFragment(
                            nightMode);
                    break;
                case 2:
                    f = new UrlEnterHistoryFragment(nightMode);
                    break;
            }
            return f;
        }

    }

    /**
     * Folder view: hides the tabs, locks swiping, and shows the folder header with the name (null
     * shows as empty). Tapping the header's click area calls exitFolder.
     */
    public void enterFolder(String name) {
        if (tabStrip != null) {
            tabStrip.setVisibility(View.GONE);

        }
        urlPager.setLocked(true);
        folderLayout = (FolderDisplayRelativeLayout) findViewById(R.id.url_folder_back);
        if (folderLayout != null && urlPager != null) {
            folderLayout.setVisibility(View.VISIBLE);
            folderLayout.setOnClickListener(null);
            TextView text = (TextView) findViewById(R.id.urlenter_foldername);
            if (text != null) {
                if (name != null) {
                    text.setText(name);
                } else {
                    text.setText("");
                }
            }
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.urlenter_folder_click);
            if (layout != null) {
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitFolder();
                    }
                });
            }

        }

    }

    public void exitFolder() {
        // Hides the header, restores the tabs and reloads the bookmark root. Swiping stays locked
        // until setScanScroll(true).
        if (folderLayout != null && urlPager != null) {
            folderLayout.setVisibility(View.GONE);
            if (tabStrip != null) {
                tabStrip.setVisibility(View.VISIBLE);

            }
            if (bookmarkFragment != null) {
                bookmarkFragment.loadRootFolder();
            }
        }
    }

    @Override
    protected void setCurrentUrlToAddressBar(String url) {
        // Saves the raw url for the copy action and marks the next text change as programmatic
        // before setText runs.
        if (url != null) {
            this.currentUrl = url;
            userTyping = false;
            url = UrlHelper.toDisplayText(url);
            try {
                // Percent-encoded keywords are decoded for display, e.g. "hello%20world" becomes
                // "hello world"; on failure the trace is printed and the undecoded text is kept.
                if (UrlHelper.isSearchKeyword(url)){
                    url = URLDecoder.decode(url, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(url)) {
                urlInputView.setText(url);
                // For a keyword, the caret goes to the end and the tip list shows; for an address,
                // all text is selected so typing replaces it, and the copy/share row shows
                // instead.
                if (UrlHelper.isSearchKeyword(url)){
                    urlInputView.setSelection(urlInputView.length());
                    toolLayout.setVisibility(View.GONE);
                    urlTipListView.setVisibility(View.VISIBLE);
                }else{
                    urlInputView.selectAll();
                    toolLayout.setVisibility(View.VISIBLE);
                    urlTipListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes with no transition
     * animation.
     */
    public void openShare() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);

    }

    @SuppressLint("NewApi")
    public void closeInputBar() {
        // removeGlobalOnLayoutListener is replaced with
        // removeOnGlobalLayoutListener in API16.
        if (DisplayUtils.getSdkVersion() < 16) {
            urlEnterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                    layoutListener);
        } else {
            urlEnterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                    layoutListener);
        }
        fastInputLayout.setVisibility(View.GONE);
        // The handler uses the calling thread's looper and re-attaches the listener after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        layoutListener);
            }
        }, 200);
    }


    @TargetApi(16)
    @Override
    public void onPreImeKeyEvent(KeyEvent event) {
        // Back press: key down detaches the listener and hides the bar, and key up re-attaches it,
        // so the keyboard closing in between is not tracked.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // removeGlobalOnLayoutListener is replaced with
                // removeOnGlobalLayoutListener in API16.
                if (DisplayUtils.getSdkVersion() < 16) {
                    urlEnterLayout
                            .getViewTreeObserver()
                            .removeGlobalOnLayoutListener(layoutListener);
                } else {
                    urlEnterLayout
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(layoutListener);
                }
                fastInputLayout.setVisibility(View.GONE);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {

                urlEnterLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        layoutListener);
            }

        }
    }

    public void setScanScroll(boolean scanScroll) {
        // true unlocks swiping and false locks it; this is the same lock enterFolder sets.
        urlPager.setLocked(!scanScroll);
    }
}
