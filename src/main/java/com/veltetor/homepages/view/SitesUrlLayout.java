/*
 * Renders a vertical grid of site links, six text cells per row, from the NavSiteWrapper given to
 * setSiteWrapper. bind rebuilds the whole view only when a wrapper is present and flagged for
 * refresh. It splits the wrapper's data into rows and inflates one row layout per chunk. Each
 * filled cell gets the site's title, an optional color, and click handling through bindSiteView,
 * tagged with its row and column.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.ResourceStyles;
import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteWrapper;
import com.veltetor.homepages.model.UmengInfo;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

public class SitesUrlLayout extends HomeBaseLayout {
    public NavSiteWrapper siteWrapper;
    /**
     * Read from the first styleable attribute; it is 0 when the attribute is absent or when the
     * one-argument constructor is used. A value of 1 drops the divider after the last row.
     */
    private int layoutType;
    public String wrapperName;

    public SitesUrlLayout(Context context) {
        super(context);
    }

    public SitesUrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceStyles.StyleableAttrs.SitesLayout);
        layoutType = array.getInteger(0, 0);
        array.recycle();
    }

    public void setSiteWrapper(NavSiteWrapper wrapper) {
        siteWrapper = wrapper;
    }

    public void setWrapperName(String name) {
        wrapperName = name;
    }

    public void bind(IndexHomeFragment controller, NavBean navBean, boolean isNightMode) {
        setOrientation(LinearLayout.VERTICAL);

        // Without a wrapper, or with shouldRefresh false, the existing rows stay on screen
        // unchanged.
        if (siteWrapper != null && siteWrapper.shouldRefresh) {
            removeAllViews();
            renderSites(siteWrapper, 6);
        }
    }

    private void renderSites(NavSiteWrapper wrapper, int maxCountOneRow) {
        // The row width passed here must not exceed six, because renderRow only has six cells to
        // write into.
        List<List<NavSite>> pages = NavDataService.partitionList(wrapper.data, maxCountOneRow);

        if (pages != null && pages.size() > 0) {
            int size = pages.size();
            for (int i = 0; i < size; i++) {
                renderRow(maxCountOneRow, pages, i, wrapper.cid);
            }
        }
    }

    private void renderRow(int maxCountOneRow, List<List<NavSite>> pages, int i, String cid) {
        List<NavSite> rowList = pages.get(i);
        // item（含有6个菜单）
        View itemView = LayoutInflater.from(context).inflate(R.layout.nav_sitescollection, null);
        TextView url0 = (TextView) itemView.findViewById(R.id.layout_hot_item0);
        TextView url1 = (TextView) itemView.findViewById(R.id.layout_hot_item1);
        TextView url2 = (TextView) itemView.findViewById(R.id.layout_hot_item2);
        TextView url3 = (TextView) itemView.findViewById(R.id.layout_hot_item3);
        TextView url4 = (TextView) itemView.findViewById(R.id.layout_hot_item4);
        TextView url5 = (TextView) itemView.findViewById(R.id.layout_hot_item5);
        addView(itemView);

        // The condition reduces to "not type 1, or not the last row". With three rows, type 1 adds
        // dividers after rows 0 and 1, and any other type adds them after all three rows.
        if (layoutType != 1
                || (layoutType == 1 && i != pages.size() - 1)) {
            NavHorizontaLine hor = new NavHorizontaLine(context);
            hor.setNightMode(false);
            addView(hor);
        }
        // 保存已经添加的item，方便使用
        ArrayList<TextView> itemUrls = new ArrayList<TextView>();
        itemUrls.add(url0);
        itemUrls.add(url1);
        itemUrls.add(url2);
        itemUrls.add(url3);
        itemUrls.add(url4);
        itemUrls.add(url5);

        // 绑定数据
        if (rowList != null && rowList.size() > 0) {
            // 保证itemUrls size>=rowList.size()
            int rowSize = Math.min(rowList.size(), maxCountOneRow);
            // rowSize caps binding at six cells. A row of 2 sites fills cells 0 and 1 and leaves
            // cells 2 to 5 untouched, while a row longer than 6 binds only its first six sites.
            for (int j = 0; j < rowSize; j++) {
                renderSite(i, rowList, itemUrls, j, cid);
            }
        }
    }

    private void renderSite(int i, List<NavSite> rowList, ArrayList<TextView> itemUrls, int j, String cid) {
        // 绑定数据
        TextView url = itemUrls.get(j);
        NavSite site = rowList.get(j);

        // A null site leaves its cell untouched.
        if (site != null) {
            url.setText(site.t);
            // The tracking info carries the wrapper name plus row i and column j, so the cell in
            // row 2, column 3 reports position (2, 3).
            bindSiteView(url, site, new UmengInfo(wrapperName, i, j), cid);
            // 设置文字颜色
            if (!TextUtils.isEmpty(site.c))  {
                // If Color.parseColor rejects the color string, the error is printed and the cell
                // keeps its current color.
                try {
                    url.setTextColor(Color.parseColor(site.c));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
