/*
 * Builds the home page app recommendation area as a vertical stack: an optional picture grid, a
 * divider, then rows of five text links. loadRecommend rebuilds everything from a NavBean only
 * when one of its two sections is marked for refresh, clearing earlier children first. Grid
 * creation, site binding, color parsing, the context, the placeholder and the item size are all
 * inherited from HomeBaseLayout.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteWrapper;
import com.veltetor.homepages.model.UmengInfo;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页导航布局
 */
public class AppRecommandLayout extends HomeBaseLayout{
    
    private List<View> gridViews = new ArrayList<View>();
    private View recommendGridView;
    
    
    public AppRecommandLayout(Context context) {
        super(context);
        initDefaults();
    }

    public AppRecommandLayout(Context context,AttributeSet attr){
        super(context,attr);
        initDefaults();
    }
    

	/**
	 * Sets the inherited placeholder drawable and item size. getDimension gives pixels as a float,
	 * which the int cast truncates.
	 */
	private void initDefaults() {
		placeholderResId = R.drawable.rect_shape_8_corner;
        itemSize        = (int)(context.getResources().getDimension(R.dimen.dimen_51));
	}

	/**
     * 加载应用推荐
     */
    public void loadRecommend(IndexHomeFragment homeFragment, NavBean navBean,boolean isNightMode){
        // When neither section exists, nothing happens and the existing views stay.
        if (navBean.apprecommendpic == null && navBean.apprecommend == null) {
			return;
		}
        
        // A refresh flag on either section rebuilds both sections. Without one, the current views
        // are kept.
        if ((navBean.apprecommendpic != null && navBean.apprecommendpic.shouldRefresh)
                || (navBean.apprecommend != null && navBean.apprecommend.shouldRefresh)) {
        	setOrientation(LinearLayout.VERTICAL);
        	removeAllViews();
        	if (navBean.apprecommendpic != null && navBean.apprecommendpic.data != null && navBean.apprecommendpic.data.size() > 0) {
        		List<List<NavSite>> navSites = new ArrayList<List<NavSite>>();
        		int count = navBean.apprecommendpic.data.size();
        		int columnCount = 5;
        		// Splits the pictures into rows of five as subList views of the source list;
        		// twelve items give rows of 5, 5 and 2.
        		for (int i = 0; i < count; i += columnCount) {
        			navSites.add(navBean.apprecommendpic.data.subList(i, Math.min(count, (i + columnCount))));
        		}
        		
        		recommendGridView = createSiteGrid(navSites, this.gridViews,isNightMode, columnCount, 12, "apprecommendpic", navBean.apprecommendpic.cid);
        		if (recommendGridView != null) {
        			addView(this.recommendGridView);
        		}
        	}
        	
        	// This divider is added even when there is no picture grid.
        	NavHorizontaLine horizontaLine = new NavHorizontaLine(context);
            horizontaLine.setNightMode(false);
            addView(horizontaLine);
        	
        	if (navBean.apprecommend != null) {
        		addRecommendRows(navBean.apprecommend, 5);
        	}
		}
        
    	
    }
    
    
  
  
    /**
     * Adds one inflated row per group of columnCount sites, with a divider between rows but none
     * after the last. columnCount must not exceed five, because each row layout offers only five
     * TextViews and items.get would throw past index 4.
     */
    private void addRecommendRows(NavSiteWrapper navSiteWrapper,int columnCount) {
    	List<List<NavSite>> datas = NavDataService.partitionList(navSiteWrapper.data, columnCount);
		if (datas == null || datas.size() <= 0) {
			return;
		}
		int dataSize = datas.size();
		for (int i = 0; i < dataSize; i++) {
			List<NavSite> data = datas.get(i);
			View rowView = LayoutInflater.from(context).inflate(R.layout.nav_apprecommend, null);
			TextView item0 = (TextView) rowView.findViewById(R.id.layout_hot_item0);  
            TextView item1 = (TextView) rowView.findViewById(R.id.layout_hot_item1);  
            TextView item2 = (TextView) rowView.findViewById(R.id.layout_hot_item2);  
            TextView item3 = (TextView) rowView.findViewById(R.id.layout_hot_item3);  
            TextView item4 = (TextView) rowView.findViewById(R.id.layout_hot_item4);
            
            addView(rowView);
            if (i != dataSize - 1) {
                NavHorizontaLine horizontaLine = new NavHorizontaLine(context);
                horizontaLine.setNightMode(false);
                addView(horizontaLine);
            }
            
			ArrayList<TextView> items = new ArrayList<TextView>();
			items.add(item0);
			items.add(item1);
			items.add(item2);
			items.add(item3);
			items.add(item4);
			if (data != null && data.size() > 0) {
                // A short last row fills only its first slots; the remaining TextViews keep their
                // inflated state.
                int size = Math.min(data.size(), columnCount);
                for(int j = 0;j < size; j++){
                    final TextView itemView = items.get(j);
                    final NavSite site = data.get(j);
                    if (site != null) {
                    	// An empty title leaves the slot's text and color untouched, but the site
                    	// is still bound.
                    	if (!TextUtils.isEmpty(site.t)) {
                    		itemView.setText(""+site.t);
                    		itemView.setTextColor(parseColorOrDefault(site.c));
                    	}
                        // The tracking info carries the section name plus row i and column j, so
                        // the third site of the second row is reported as (1, 2).
                        bindSiteView(itemView, site, new UmengInfo("apprecommend", i, j), navSiteWrapper.cid);
                    }
                	
                }
			}
		}
	}
    
    
    
}
