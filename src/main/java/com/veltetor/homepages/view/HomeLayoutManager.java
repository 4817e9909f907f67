/*
 * Connects the home page's section views, found inside the root view, to shared listeners, then
 * fills each section from a NavBean. The constructor stores the fragment, scroll listener and UI
 * callback before bindViews reads them. bindData fills only the top sections on first load.
 * updateData shows the page, names the three site grids and fills every section. refreshData
 * redraws the same sections but never changes visibility or wrapper names, so it relies on an
 * earlier updateData. showContextMenu builds a new popup for each long-press.
 */
package com.veltetor.homepages.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;

import com.veltetor.homepages.HomeActionCallback;
import com.veltetor.homepages.HomeItemListener;
import com.veltetor.homepages.HomeScrollListener;
import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.model.NavBean;
import com.browsermini.R;

/**
 * Finds the home page sections in the root view and routes navigation data to each of them.
 */
public class HomeLayoutManager {

    /**
     * Handed to every section's bind call and to the shared HomeItemListener, so it must be set
     * before bindViews runs.
     */
    private IndexHomeFragment fragment;
    private View rootView;
    private SearchLayout searchLayout;

    // 推荐网站
    private RecommendSitesLayout recommendLayout;
    // 上网神器
    private SitesUrlLayout newsUrlLayout;
    // 必备生活网站 ,
    private SitesUrlLayout lifeUrlLayout;
    // 新兴娱乐网站，
    private SitesUrlLayout entertainmentUrlLayout;
    // 生活服务（分公益和商家两部分）
    private LifeHelperLayout lifeHelperLayout;
    // 应用推荐可自定义更换活动入口（生活服务商家下）
    private AppRecommandLayout appRecommendLayout;
    // 快捷入口（可自定义活动入口）
    private FastLinkLayout fastLinkLayout;

    private TopNewsLayout topNewsLayout;
    // banner系列
    private BannerLayout bannerLayout;
    private TextAdertiseLayout adLayout;
    private View bannerLine;

    // 首页上下滚动控件
    private HomeScrollView scrollView;
    /**
     * Held only so bindViews can pass it to the scroll view.
     */
    private HomeScrollListener scrollListener;
    // 部分view内部逻辑相关
    private HomeItemListener eventController;
    /**
     * One callback is shared by the scroll view, the top news block and the HomeItemListener.
     */
    private HomeActionCallback uiController;

    /**
     * The three fields are assigned before bindViews because bindViews reads all of them; calling
     * bindViews first would hand null to the scroll view, the news block and the event listener.
     */
    public HomeLayoutManager(IndexHomeFragment controller, View rootView,
                             HomeScrollListener listener, HomeActionCallback uiController) {
        this.fragment = controller;
        this.scrollListener = listener;
        this.uiController = uiController;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;

        // The root stays invisible until data arrives so empty sections are not shown.
        rootView.setVisibility(View.INVISIBLE);
        // A single listener instance serves every section wired below, so click handling for all
        // grids goes through this one object.
        eventController = new HomeItemListener(fragment, uiController);

        recommendLayout = (RecommendSitesLayout) rootView.findViewById(R.id.recommend_layout);
        searchLayout = (SearchLayout) rootView.findViewById(R.id.search_layout);

        // The search bar stays gone until a bind or update call makes it visible.
        searchLayout.setVisibility(View.GONE);


        scrollView = (HomeScrollView) rootView.findViewById(R.id.scroll_view_layout);
        scrollView.setmHomeScrollListener(scrollListener);
        scrollView.setHomePageUiController(uiController);

        newsUrlLayout = (SitesUrlLayout) rootView.findViewById(R.id.newsurl_layout);
        lifeUrlLayout = (SitesUrlLayout) rootView.findViewById(R.id.lifeurl_layout);
        entertainmentUrlLayout = (SitesUrlLayout) rootView.findViewById(R.id.entertainmenturl_layout);
        lifeHelperLayout = (LifeHelperLayout) rootView.findViewById(R.id.life_help_layout);
        appRecommendLayout = (AppRecommandLayout) rootView.findViewById(R.id.app_recommend_layout);
        fastLinkLayout = (FastLinkLayout) rootView.findViewById(R.id.app_fastlink_layout);

        bannerLayout = (BannerLayout) rootView.findViewById(R.id.banner_layout);
        adLayout = (TextAdertiseLayout) rootView.findViewById(R.id.advertise_view);
        topNewsLayout = (TopNewsLayout) rootView.findViewById(R.id.top_news_layout);
        // 轮播图切换分割线
        bannerLine = rootView.findViewById(R.id.banner_line);
        // The banner gets its divider line, which starts hidden.
        bannerLayout.setBannerLine(bannerLine);
        bannerLine.setVisibility(View.GONE);

        topNewsLayout.setHomeUiController(uiController);

        // 添加事件监听
        newsUrlLayout.setEventListener(eventController);
        lifeUrlLayout.setEventListener(eventController);
        entertainmentUrlLayout.setEventListener(eventController);
        recommendLayout.setEventListener(eventController);
        lifeHelperLayout.setEventListener(eventController);
        appRecommendLayout.setEventListener(eventController);
        fastLinkLayout.setEventListener(eventController);

        topNewsLayout.setEventListener(eventController);
    }

    /**
     * A null bean returns at once, so a page not yet shown stays invisible.
     */
    public void bindData(NavBean navBean) {
        if (navBean == null) {
            return;
        }

        // The first bind shows the page only when both recommendation fields are present.
        if (navBean.recommendpic != null && navBean.recommend != null) {
            rootView.setVisibility(View.VISIBLE);
        }

        // The recommendation grid is bound on every call, whether or not the two recommendation
        // fields are present.
        recommendLayout.bindSites(fragment, navBean, false);
        // The search bar is shown and given its day-mode colours on every call, since night mode
        // is passed as false.
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.applyNightMode(false);

        bannerLayout.updateBanner(navBean);
        adLayout.bindAd(navBean);
        // bindData binds only the top sections; the site grids, life tools, app recommendations
        // and fast links are filled by updateData or refreshData.
        topNewsLayout.bind(fragment, navBean, false);
    }


    /**
     * Shows the page whatever data arrived, then updates every section.
     */
    public void updateData(NavBean navBean) {
        // Returning here leaves the root invisible if no earlier call showed it.
        if (navBean == null) {
            return;
        }

        // Both branches end with the root visible. Only the first also rebinds the recommendation
        // grid, which needs both recommendation fields to be non-null. The else-if only skips a
        // redundant visibility call.
        if (navBean.recommendpic != null && navBean.recommend != null) {
            recommendLayout.bindSites(fragment, navBean, false);
            rootView.setVisibility(View.VISIBLE);
        } else if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        // Day-mode colours are applied only when the bar was hidden, so repeated updates do not
        // reset its background.
        if (searchLayout != null && searchLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.applyNightMode(false);
        }
        if (bannerLayout != null) {
            bannerLayout.updateBanner(navBean);
        }
        if (adLayout != null) {
            adLayout.bindAd(navBean);
        }
        if (topNewsLayout != null) {
            // News uses updateContent, which reuses existing views when their shape still matches.
            topNewsLayout.updateContent(navBean);
        }
        if (newsUrlLayout != null) {
            // Wrapper names are set before bind because each site's tracking info is built from
            // the name.
            newsUrlLayout.setWrapperName("home_pages_news_url");
            // Each grid takes its own list from the bean: newsurl, lifeurl or entertainmenturl. A
            // grid redraws only when that wrapper is flagged for refresh.
            newsUrlLayout.setSiteWrapper(navBean.newsurl);
            newsUrlLayout.bind(fragment, navBean, false);
        }
        if (lifeUrlLayout != null) {
            lifeUrlLayout.setWrapperName("home_pages_life_url");
            lifeUrlLayout.setSiteWrapper(navBean.lifeurl);
            lifeUrlLayout.bind(fragment, navBean, false);
        }
        if (entertainmentUrlLayout != null) {
            entertainmentUrlLayout.setWrapperName("home_pages_entertainment_url");
            entertainmentUrlLayout.setSiteWrapper(navBean.entertainmenturl);
            entertainmentUrlLayout.bind(fragment, navBean, false);
        }
        if (lifeHelperLayout != null) {
            // Life tools, app recommendations and fast links all get night mode false, matching
            // the grids above.
            lifeHelperLayout.bindLifeTools(fragment, navBean, false);
        }
        if (appRecommendLayout != null) {
            appRecommendLayout.loadRecommend(fragment, navBean, false);
        }
        if (fastLinkLayout != null) {
            fastLinkLayout.loadFastLinks(fragment, navBean, false);
        }
    }

    /**
     * 刷新推荐网站和banner数据
     */
    public void refreshData(NavBean navBean) {
        // A null bean changes nothing.
        if (navBean == null) {
            return;
        }

        // The recommendations use updateSites here instead of bindSites. Nothing in this method
        // makes the root or search bar visible, so calling it before bindData or updateData leaves
        // the page hidden.
        if (recommendLayout != null) {
            recommendLayout.updateSites(navBean);
        }
        if (bannerLayout != null) {
            bannerLayout.updateBanner(navBean);
        }
        if (adLayout != null) {
            adLayout.bindAd(navBean);
        }
        if (topNewsLayout != null) {
            topNewsLayout.updateContent(navBean);
        }
        if (newsUrlLayout != null) {
            // No wrapper name is set here, so tracking info uses whatever name an earlier
            // updateData set, or null if none.
            newsUrlLayout.setSiteWrapper(navBean.newsurl);
            newsUrlLayout.bind(fragment, navBean, false);
        }
        if (lifeUrlLayout != null) {
            lifeUrlLayout.setSiteWrapper(navBean.lifeurl);
            lifeUrlLayout.bind(fragment, navBean, false);
        }
        if (entertainmentUrlLayout != null) {
            entertainmentUrlLayout.setSiteWrapper(navBean.entertainmenturl);
            entertainmentUrlLayout.bind(fragment, navBean, false);
        }
        if (lifeHelperLayout != null) {
            lifeHelperLayout.bindLifeTools(fragment, navBean, false);
        }
        if (appRecommendLayout != null) {
            appRecommendLayout.loadRecommend(fragment, navBean, false);
        }
        if (fastLinkLayout != null) {
            fastLinkLayout.loadFastLinks(fragment, navBean, false);
        }
    }

    public void handleEvent(View view, String action, String source, int position, int origin) {
    }

    /**
     * The long-press menu of a site, shown where the finger is: its title, then "open in a new
     * window" and "copy the link".
     */
    public void showContextMenu(View view, final String url, String title, final int x, final int y) {
        // The context must be a BrowserActivity, because the open-tab action casts it.
        final Context context = view.getContext();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.search_layout_bg);
        // The true argument makes the popup focusable. The menu sizes itself to its text rows.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Index 0 is the site title, 1 opens a new tab and 2 copies the link; the click handler
        // relies on this order.
        String[] items = {title, context.getString(R.string.home_context_open_new_tab),
                context.getString(R.string.home_context_copy_url)};
        for (int i = 0; i < items.length; i++) {
            final int item = i;
            TextView itemView = new TextView(context);
            itemView.setText(items[i]);
            // The title row uses the subtitle colour to set it apart from the two actions.
            itemView.setTextColor(context.getResources().getColor(i == 0 ? R.color.news_item_subTitle_color : R.color.wbs_title_text));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_12);
            // Right padding is doubled, so the text keeps a wider gap on its right edge.
            itemView.setPadding(padding, padding, padding * 2, padding);
            // The title row gets no click listener and no pressed background, so tapping it does
            // nothing and the popup stays open.
            if (i > 0) {
                itemView.setBackgroundResource(R.drawable.nav_item_bg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the action runs, for both items.
                        popup.dismiss();
                        // Item 1 opens a tab from the touch point and then loads the url into it.
                        // Item 2 is the only other clickable row and copies the url.
                        if (item == 1) {
                            BrowserController ui = (BrowserController) ((BrowserActivity) context).getController().getUi();
                            ui.openNewTabFrom(x, y);
                            ui.loadUrl(url);
                        } else {
                            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                    .setPrimaryClip(ClipData.newPlainText(null, url));
                        }
                    }
                });
            }
            menu.addView(itemView);
        }
        // NO_GRAVITY places the popup at offsets x and y in the window of the pressed view, so it
        // appears where the finger is.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

}
