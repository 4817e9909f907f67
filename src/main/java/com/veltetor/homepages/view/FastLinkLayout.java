/*
 * Builds the home page's fast-link section: loadFastLinks splits the fastlink sites into rows of
 * three and hands them to createFastLinkGrid, which inflates one row layout per row and binds each
 * site's title, icon, colors and click handling. Binding goes through bindSiteView and the
 * placeholderResId, itemSize, context and eventListener fields inherited from HomeBaseLayout. The
 * constructors set the placeholder and icon size first, so they are ready before any grid is
 * built.
 */
package com.veltetor.homepages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.util.ImageLoader;
import com.browsermini.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页导航布局
 */
public class  FastLinkLayout extends HomeBaseLayout{

    /**
     * Every row view created by createFastLinkGrid is appended here; the list is passed in by
     * reference.
     */
    private List<View> gridViews = new ArrayList<View>();
    /**
     * Holds the container returned by the latest refresh, which is the only child added to this
     * layout.
     */
    private View fastLinkGridView;

    public FastLinkLayout(Context context) {
        super(context);
        initDefaults();
    }

    public FastLinkLayout(Context context,AttributeSet attr){
        super(context,attr);
        initDefaults();
    }

	/**
	 * Both constructors run this after the base constructor, so the icon placeholder and icon size
	 * exist before loadFastLinks can load images.
	 */
	private void initDefaults() {
		placeholderResId = R.drawable.rect_shape_8_corner;
        // itemSize becomes the width and height of every icon; getDimension yields pixels,
        // truncated to int here.
        itemSize        = (int)(context.getResources().getDimension(R.dimen.dimen_51));
	}

    /**
     * 加载 快速链接
     */
    public void loadFastLinks(final IndexHomeFragment homeFragment,NavBean navBean, boolean isNightModel){
        // With no fastlink section, the method returns before touching orientation or children, so
        // whatever was shown stays.
        if (navBean.fastlink == null) {
			return;
		}
    	// Orientation is set each call, even when nothing refreshes.
    	setOrientation(LinearLayout.VERTICAL);
        // When shouldRefresh is false, the existing children are kept as they are.
        if (navBean.fastlink != null && navBean.fastlink.shouldRefresh) {
        	// Children are cleared before the data check, so a refresh with null or empty data
        	// leaves the section empty.
        	removeAllViews();
        	
        	if (navBean.fastlink.data != null && navBean.fastlink.data.size() > 0) {
        		List<List<NavSite>> navSites = new ArrayList<List<NavSite>>();
        		int count = navBean.fastlink.data.size();
        		int columnCount = 3;
        		// Rows are cut in threes here, matching the three cells the grid shows per row
        		// (columnCount 3).
        		for (int i = 0; i < count; i += columnCount) {
        			// For example, seven sites give subList ranges [0,3), [3,6) and [6,7), which
        			// is two full rows and one row of one. subList returns views backed by the
        			// source list, not copies.
        			navSites.add(navBean.fastlink.data.subList(i, Math.min(count, (i + columnCount))));
        		}
        		
        		// The arguments are three columns, a text size of 13 and the section's cid, which
        		// is stored on every cell.
        		fastLinkGridView = createFastLinkGrid(navSites, this.gridViews,isNightModel, 3, 13, "fastlink", navBean.fastlink.cid);
        		if (fastLinkGridView != null) {
        			addView(this.fastLinkGridView);
        		}
			}
		}
        
    }
    
 // 配置文本及内容容器的显示和带参数的点击跳转
    @SuppressLint("ResourceAsColor")
    protected View createFastLinkGrid(List<List<NavSite>> navSites, List<View> mGridViews , boolean isNightModel, int columnCount,int size, String wid, String cid) {
    	// An empty container is still returned when navSites is null or empty, so callers get a
    	// view, never null.
    	LinearLayout container = new LinearLayout(context);
    	// Padding is in raw pixels, not dp.
    	container.setPadding(15, 6, 15, 6);
    	container.setOrientation(LinearLayout.VERTICAL);
        if (navSites != null && navSites.size() > 0) {
            if (navSites != null && navSites.size() > 0) {
            	// These lists are created once and cleared for each row, so index j always refers
            	// to the current row's j-th cell.
            	ArrayList<TextView> textList = new ArrayList<TextView>();
            	ArrayList<ImageView> imgList = new ArrayList<ImageView>();
    			ArrayList<LinearLayout> viewList = new ArrayList<LinearLayout>();
    			for (int i = 0; i < navSites.size(); i++) {
    				List<NavSite> data = navSites.get(i);
    				// Empty or null rows produce no row view.
    				if (data != null && data.size() > 0) {
    					// 生产一行的
    					LinearLayout rowView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nav_fastlink, null);
    					// The row goes into the caller's list and into the container.
    					mGridViews.add(rowView);
    					
    					View ItemView0 = rowView.findViewById(R.id.layout_life_s_item0);  
    					View ItemView1 = rowView.findViewById(R.id.layout_life_s_item1);  
    					View ItemView2 = rowView.findViewById(R.id.layout_life_s_item2);  
    					ImageView imgview0 = (ImageView) rowView.findViewById(R.id.img_item0);
    					ImageView imgview1 = (ImageView) rowView.findViewById(R.id.img_item1);
    					ImageView imgview2 = (ImageView) rowView.findViewById(R.id.img_item2);
    					LinearLayout LayoutView0 = (LinearLayout) rowView.findViewById(R.id.item_layout0);  
    					LinearLayout LayoutView1 = (LinearLayout) rowView.findViewById(R.id.item_layout1);  
    					LinearLayout LayoutView2 = (LinearLayout) rowView.findViewById(R.id.item_layout2);  
    					container.addView(rowView);
    					
    					textList.clear();
    					// Each cell id must resolve to a TextView in the nav_fastlink layout, or
    					// this cast throws.
    					textList.add((TextView) ItemView0);
    					textList.add((TextView) ItemView1);
    					textList.add((TextView) ItemView2);
    					
    					imgList.clear();
    					imgList.add(imgview0);
    					imgList.add(imgview1);
    					imgList.add(imgview2);
    					
    					viewList.clear();
    					viewList.add(LayoutView0);
    					viewList.add(LayoutView1);
    					viewList.add(LayoutView2);
    					
    					// The fastlink row layout has three cells; count must not exceed three.
    					int count = Math.min(data.size(), columnCount);
    					// Cells from count up to two stay as the inflated layout left them. For a
    					// row of one site, only cell 0 is bound.
    					for (int j = 0; j < count; j++) {
    						final NavSite item = data.get(j);
    						final TextView textview = textList.get(j);
    						final ImageView imageView = imgList.get(j);
    						final LinearLayout linearLayout = viewList.get(j);
    						// A null site leaves its cell unbound and unstyled.
    						if (item != null) {
    							
    							// Tracking always uses row 0, so clicks in different rows share a
    							// row index.
    							bindSiteView(linearLayout, item, new UmengInfo("fastlink", 0, j), cid);
    							
    							textview.setText(item.t);
    							if (!TextUtils.isEmpty(item.img)) {
    								
    								// ImageLoader.init runs before every load, including the retry
    								// inside onError.
    								ImageLoader.init(context);
    								// Tries the resolved navsite URL first; on failure retries
    								// with the raw img value.
    								ImageLoader.loadImageWithPlaceholder(ImageLoader.resolveUrl("navsite", item.img), imageView, placeholderResId, itemSize,itemSize,new Callback() {
    									
    									@Override
    									public void onSuccess() {
    										
    									}
    									
    									@Override
    									public void onError() {
    										ImageLoader.init(context);
    										// The retry passes a null callback, so a second
    										// failure stops there.
    										ImageLoader.loadImageWithPlaceholder(item.img, imageView, placeholderResId, itemSize,itemSize,null);
    									}
    								});
    							}
    							
    							// Default color comes first so a valid item color below overrides
    							// it; a bad color string keeps the default.
    							if (isNightModel) {
    								textview.setTextColor(getResources().getColor(R.color.wbs_title_text_night));
    							}else {
    								textview.setTextColor(getResources().getColor(R.color.wbs_title_text));
    							}

    							// setTextSize(float) takes scaled pixels (sp), so 13 means 13sp.
    							textview.setTextSize(size);
    							if (!TextUtils.isEmpty(item.c)) {
    								try {
    									textview.setTextColor(Color.parseColor(item.c));
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    							}

                            }
                        }
                    }
                }
            }
        }
        return container;
    }


}
