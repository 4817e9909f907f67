/*
 * Provides the shared base for home page section layouts: it holds the context, icon placeholder,
 * icon size, item animation and the listener and controller that subclasses use. bindSiteView
 * attaches a site's tags and one shared listener to a view, and createSiteGrid turns pre-split
 * rows of sites into inflated rows of up to five CustomTextView cells. It binds each cell through
 * bindSiteView and loads each icon with a fallback URL. setEventListener must run before grids are
 * built, because bindSiteView checks the listener when a view is bound, not when it is clicked.
 */
package com.veltetor.homepages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.veltetor.homepages.HomeActionCallback;
import com.veltetor.homepages.HomeItemListener;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.ImageLoader;
import com.veltetor.util.Logger;
import com.veltetor.widget.CustomTextView;
import com.browsermini.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeBaseLayout extends LinearLayout{
    protected Context context;
    /**
     * Both stay zero here; subclasses set them, and they are passed to ImageLoader as the
     * placeholder and as the icon width and height.
     */
    protected int placeholderResId;
    protected int itemSize;
    protected Animation listItemAnimation;
    /**
     * One instance serves as the touch, click and long-click listener for every bound item.
     */
    protected HomeItemListener eventListener;
    protected HomeActionCallback homeUiController;

    public HomeBaseLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Only the one-argument constructor loads the item animation; with the XML constructor it
        // stays null.
        listItemAnimation = AnimationUtils.loadAnimation(context, R.anim.wbs_nav_list_item_anim);
    }

    /**
     * Used when the layout is inflated from XML; this path does not load listItemAnimation.
     */
    public HomeBaseLayout(Context context,AttributeSet attr){
        super(context,attr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * Affects only views bound after this call; views bound earlier keep whatever they had.
     */
    public void setEventListener(HomeItemListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setHomeUiController(HomeActionCallback homeUiController) {
        this.homeUiController = homeUiController;
    }
    
    
    public void setNightMode(Boolean isOn)
    {
    	
    }
    /**
     * The URL, title, id and cid are stored as keyed tags on the item view itself, so the single
     * shared listener can get per-item data from whichever view fired.
     */
    protected void bindSiteView(View itemView, NavSite item, UmengInfo umengInfo,String cid) {
    	// Without an event listener set beforehand, items get no tags and no click, touch or
    	// long-press handling.
    	if (eventListener != null) {
    		itemView.setTag(R.id.website_nav_url, item.u);
    		itemView.setTag(R.id.website_nav_title, item.t);
    		itemView.setTag(R.id.website_nav_click_tj, item.id);
    		itemView.setTag(R.id.home_page_item_cid, cid);
    		TrackingUtils.bindUmengInfo(itemView, umengInfo);

    		itemView.setOnTouchListener(eventListener);
    		itemView.setOnClickListener(eventListener);
    		itemView.setOnLongClickListener(eventListener);
    	}
    }
    
	/**
	 * For example, "#FF0000" yields red. Color.parseColor also accepts names such as "red", while
	 * "xyz" throws and leaves the color_333333 default.
	 */
	protected int parseColorOrDefault(String strColor) {
		// Falls back to color_333333 for an empty or unparsable color string.
		int color = getResources().getColor(R.color.color_333333);
		if (!TextUtils.isEmpty(strColor)) {
			try {
				color = Color.parseColor(strColor);
			} catch (Exception e) {
			}
		}
		return color;
	}
	
	 // 配置文本及内容容器的显示和带参数的点击跳转
    @SuppressLint("ResourceAsColor")
    protected View createSiteGrid(List<List<NavSite>> navSites, List<View> mGridViews , boolean isNightModel, int columnCount,int size, String wid, String cid) {
    	// Each inner list is one row. The row index i and column index j go into that cell's
    	// UmengInfo, together with wid.
    	LinearLayout container = new LinearLayout(context);
    	// Padding is in raw pixels, not dp.
    	container.setPadding(6, 6, 6, 6);
    	container.setOrientation(LinearLayout.VERTICAL);
        if (navSites != null && navSites.size() > 0) {
            if (navSites != null && navSites.size() > 0) {
            	// This list is reused across rows and cleared each time, so viewList.get(j) is
            	// always the current row's cell.
            	ArrayList<CustomTextView> viewList = new ArrayList<CustomTextView>();
    			for (int i = 0; i < navSites.size(); i++) {
    				List<NavSite> data = navSites.get(i);
    				if (data != null && data.size() > 0) {
    					// 生产一行的
    					LinearLayout rowView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nav_life_search_b, null);
    					mGridViews.add(rowView);
    					
    					CustomTextView ItemView0 = (CustomTextView) rowView.findViewById(R.id.layout_life_s_item0);  
    					CustomTextView ItemView1 = (CustomTextView) rowView.findViewById(R.id.layout_life_s_item1);  
    					CustomTextView ItemView2 = (CustomTextView) rowView.findViewById(R.id.layout_life_s_item2);  
    					CustomTextView ItemView3 = (CustomTextView) rowView.findViewById(R.id.layout_life_s_item3);  
    					CustomTextView ItemView4 = (CustomTextView) rowView.findViewById(R.id.layout_life_s_item4);  
    					container.addView(rowView);
    					
    					viewList.clear();
    					viewList.add(ItemView0);
    					viewList.add(ItemView1);
    					viewList.add(ItemView2);
    					viewList.add(ItemView3);
    					viewList.add(ItemView4);
    					
    					// The row layout holds five cells, so columnCount above five would overrun
    					// viewList.
    					int count = Math.min(data.size(), columnCount);
    					// Cells at or beyond count keep their inflated state; a null site also
    					// leaves its cell untouched.
    					for (int j = 0; j < count; j++) {
    						final NavSite item = data.get(j);
    						final CustomTextView itemView = viewList.get(j);
    						if (item != null) {
    							
    							bindSiteView(itemView, item, new UmengInfo(wid, i, j), cid);
    							
    							itemView.label.setText(item.t);
    							// Colors, size and the extra tags are applied whether or not the item
    							// has an image.
    							if (!TextUtils.isEmpty(item.img)) {
    								Logger.debug("zhangsan", "imag url:" + item.img);
    								
    								ImageLoader.init(context);
    								// The navsite-resolved URL is tried first. On error, the raw
    								// img value is loaded with a null callback, so there is no
    								// further retry.
    								ImageLoader.loadImageWithPlaceholder(ImageLoader.resolveUrl("navsite", item.img), itemView.icon, placeholderResId, itemSize,itemSize,new Callback() {
    									
    									@Override
    									public void onSuccess() {
    										
    									}
    									
    									@Override
    									public void onError() {
    										ImageLoader.init(context);
    										ImageLoader.loadImageWithPlaceholder(item.img, itemView.icon, placeholderResId, itemSize,itemSize,null);
    									}
    								});
    							}
    								
									// The theme color is set first so that a parsable item color
									// below can override it; a bad color string keeps the theme
									// color.
									if (isNightModel) {
										itemView.label.setTextColor(getResources().getColor(R.color.wbs_title_text_night));
									} else {
										itemView.label.setTextColor(getResources().getColor(R.color.wbs_title_text));
									}
								
	    							// setTextSize(float) takes scaled pixels (sp).
	    							itemView.label.setTextSize(size);
	    							// The whole NavSite is stored as the view's plain tag,
	    							// separate from the keyed tags.
	    							itemView.setTag(item);
	    							// These overwrite the same tags set in bindSiteView with the
	    							// same values.
	    							itemView.setTag(R.id.website_nav_url, item.u);
	    							itemView.setTag(R.id.website_nav_title, item.t);
	    							itemView.setTag(R.id.website_nav_wid, item.id);
									if (!TextUtils.isEmpty(item.c)) {
										try {
											itemView.label.setTextColor(Color.parseColor(item.c));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
	    							if (wid != null) {
	    								// A non-null wid replaces the item id stored under
	    								// website_nav_wid just above.
	    								itemView.setTag(R.id.website_nav_wid, wid);
	                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns a padded, empty container when navSites is null or empty, so callers never
        // receive null.
        return container;
    }
}
