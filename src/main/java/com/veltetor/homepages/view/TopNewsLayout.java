/*
 * Shows a block of headline news, five lines per page, with up to two action buttons below that
 * can rotate to the next page or switch tabs. bind rebuilds everything: renderNews creates one
 * TextView per item of the first page, and renderBottomButtons inflates the button bar.
 * updateContent reuses those views when their counts still match the new data and only rewrites
 * text, colors and click bindings; otherwise it falls back to bind. currentPage is read and
 * advanced by both paths and names the page that the next rotation shows.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.homepages.model.HeadNews;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.Logger;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

public class TopNewsLayout extends HomeBaseLayout {

    /**
     * Index of the page that rotateNews shows next. renderNews shows page 0 and then advances this
     * index by one.
     */
    private int currentPage;
    private boolean nightMode;
    private List<List<NavSite>> pages;
    private IndexHomeFragment homeFragment;

    /**
     * News rows in display order. rotateNews writes page item i into element i, so these same
     * views are reused for every page.
     */
    private ArrayList<TextView> newsViews = new ArrayList<TextView>(5);
    /**
     * Filled in the order of the button data, so element i is rebound to news.btn entry i on
     * content-only updates.
     */
    private ArrayList<Button> bottomButtons = new ArrayList<Button>();

    /**
     * This field is static, so every instance shares it; each renderNews overwrites it with the
     * latest block id, which is then passed to bindSiteView.
     */
    public static String newsCid; // 新闻数据的ID

    public TopNewsLayout(Context context) {
        super(context);
    }

    public TopNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(IndexHomeFragment controller, NavBean navBean, boolean isNightMode) {
        HeadNews news = navBean.hotnews;
        if (news != null) {
            this.homeFragment = controller;
            this.nightMode = isNightMode;
            // The children and both view lists are cleared together, so the lists keep matching
            // what is on screen.
            removeAllViews();
            newsViews.clear();
            bottomButtons.clear();
            renderNews(news);
            renderBottomButtons(news);
        }
    }

    /**
     * 只更新新闻的内容(不包含按钮)
     */
    public void updateContent(NavBean navBean) {
        HeadNews news = navBean.hotnews;
        if (news != null) {
            // The fast path needs exactly five existing news views and the same button count as
            // before. For example, if two buttons are on screen and the new data has three
            // entries, 3 != 2, so the whole block is rebuilt, and the rebuild again shows only two
            // buttons.
            if (news.data != null && news.data.size() > 0
                    && newsViews.size() == 5
                    && news.btn != null && news.btn.size() > 0
                    && news.btn.size() == bottomButtons.size()
                    && news.shouldRefresh) {
                Logger.log("wb", "头条新闻只更新内容....");
                pages = NavDataService.partitionList(news.data, 5);
                // Reset to 0 so that rotateNews shows the first page of the new data and then
                // advances the index.
                currentPage = 0;
                rotateNews();
                for (int i = 0; i < news.btn.size(); i++) {
                    bindButton(bottomButtons.get(i), news.btn.get(i));
                }
            } else if (navBean.hotnews.shouldRefresh) {
                // 否则重置
                Logger.log("wb", "头条新闻更新view和数据....");
                bind(homeFragment, navBean, nightMode);
            }
        }
    }

    private void renderNews(HeadNews news) {
        if (news.data != null && news.data.size() != 0) {
            newsCid = news.cid;
            pages = NavDataService.partitionList(news.data, 5);
            // Only the first page gets views; later pages are shown by rewriting these same views
            // in rotateNews.
            if (pages.size() > 0 && pages.get(0).size() > 0) {
                for (int i = 0; i < pages.get(0).size(); i++) {
                    NavSite site = pages.get(0).get(i);
                    TextView textView = new TextView(context);
                    int padding15 = getResources().getDimensionPixelOffset(R.dimen.dimen_15);
                    int padding9 = getResources().getDimensionPixelOffset(R.dimen.dimen_9);
                    int padding30 = getResources().getDimensionPixelOffset(R.dimen.dimen_30);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding30);
                    layoutParams.leftMargin = padding15;
                    layoutParams.rightMargin = padding15;
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // The first row gets extra top space and the last row extra bottom space. With
                    // a single row only the top margin applies, because of the else-if.
                    if (i == 0) {
                        layoutParams.topMargin = padding9;
                    } else if (i == pages.get(0).size() - 1) {
                        layoutParams.bottomMargin = padding9;
                    }
                    textView.setLayoutParams(layoutParams);
                    textView.setText(Html.fromHtml(site.t));
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextColor(parseColorOrDefault(site.c));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.textsize_15));

                    textView.setBackgroundResource(R.drawable.nav_item_bg);
                    // The bullet is a throwaway View rendered to a bitmap so that it can serve as
                    // the left compound drawable.
                    View dot = new View(context);
                    dot.setBackgroundResource(R.drawable.rect_shape);
                    textView.setCompoundDrawablesWithIntrinsicBounds(snapshotDrawable(dot), null, null, null);
                    textView.setCompoundDrawablePadding(padding9);
                    // The tracking info records the current page index and the row index i.
                    bindSiteView(textView, site, new UmengInfo("hotnews", currentPage, i), newsCid);
                    addView(textView);
                    newsViews.add(textView);
                }
                currentPage++;
            }
        }
    }

    private Drawable snapshotDrawable(View v) {
        v.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laying the view out at its measured size gives the drawing cache a non-empty area. With
        // UNSPECIFIED specs, that size comes from the view's background.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bm = v.getDrawingCache();
        return new BitmapDrawable(getResources(), bm);
    }

    /**
     * 头条新闻的旋转功能
     */
    private void rotateNews() {
        // Page items are written into newsViews by position. A shorter page fills only the first
        // rows, and the remaining rows keep their old text.
        if (pages.size() > currentPage && pages.get(currentPage).size() > 0) {
            for (int i = 0; i < pages.get(currentPage).size(); i++) {
                NavSite site = pages.get(currentPage).get(i);
                TextView textView = newsViews.get(i);
                textView.setText(Html.fromHtml(site.t));
                textView.setTextColor(parseColorOrDefault(site.c));
                bindSiteView(textView, site, new UmengInfo("hotnews", currentPage, i), newsCid);
            }
        }
        // Wraps to 0 after the last page. With three pages and the index at 1 after a fresh bind,
        // successive calls show pages 1, 2, 0, 1.
        if (currentPage == pages.size() - 1) {
            currentPage = 0;
        } else {
            currentPage++;
        }
    }

    /**
     * 头条新闻下边部分
     */
    private void renderBottomButtons(HeadNews news) {
        if (news.btn == null || news.btn.size() == 0) {
            return;
        }
        // Inflating with this layout as root attaches the bar and returns this layout, so the
        // lookups below search the whole view.
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.news_bottom_layout, this);
        Button btn1 = (Button) itemLayout.findViewById(R.id.nav_bottom_btn0);
        View view = itemLayout.findViewById(R.id.view0);
        Button btn2 = (Button) itemLayout.findViewById(R.id.nav_bottom_btn1);
        // Only the first two button entries get views; any further entries are not shown.
        if (news.btn.size() > 0) {
            itemLayout.findViewById(R.id.view_layout).setVisibility(View.VISIBLE);
            itemLayout.findViewById(R.id.nav_bottom_line1).setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            bindButton(btn1, news.btn.get(0));
            bottomButtons.add(btn1);
        }
        if (news.btn.size() > 1) {
            view.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            bindButton(btn2, news.btn.get(1));
            bottomButtons.add(btn2);
        }

    }

    /**
     * A null site leaves the button's previous text, color and listener in place. This matters on
     * content-only updates, where the buttons are reused.
     */
    private void bindButton(Button button, final NavSite site) {
        if (site != null) {
            // 设置名称
            button.setText(site.t);
            // 设置文字颜色
            button.setTextColor(parseColorOrDefault(site.c));
            // 点击事件
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = site.u;
                    if (!TextUtils.isEmpty(url)) {
                        // The URL field doubles as an action. After trimming, "refresh" shows the
                        // next news page, "hotnews" or one fixed URL switches to tab 1, and any
                        // other value does nothing.
                        String action = url.trim();
                        if (TextUtils.equals("refresh", action)) {
                            // 点击刷新，切换新闻
                            rotateNews();
                            TrackingUtils.logEvent("hot_news_change");
                        } else if (TextUtils.equals("hotnews", action) // 点击更多，切换tab
                                || TextUtils.equals("http://i.ifeng.com/?2345tiaozhuan", action)) {
                            homeUiController.onTabSelected(1);
                            TrackingUtils.logEvent("hot_news_more");
                        }
                    }
                }
            });
        }
    }
}
