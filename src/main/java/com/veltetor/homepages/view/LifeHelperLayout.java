/*
 * Home section that shows life tools as a grid of site rows, five per row. The grid is rebuilt
 * only when the data is flagged shouldRefresh; otherwise the rows already shown are kept.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

public class LifeHelperLayout extends HomeBaseLayout {


    private View lifeToolsView;
    private List<View> views = new ArrayList<>();


    public LifeHelperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public LifeHelperLayout(Context context) {
        super(context);
        initDefaults();
    }
    private void initDefaults(){
        // Sets the inherited item size and placeholder drawable before any grid is built.
        itemSize = (int) context.getResources().getDimension(R.dimen.dimen_27);
        placeholderResId = R.drawable.content_life_loading;
    }

    @Override
    public void setNightMode(Boolean isNightMode) {

    }

    public void bindLifeTools(IndexHomeFragment indexHomeFragment, NavBean navData, boolean isFrefresh){
        // Without a lifetools block nothing changes, not even the orientation.
        if(navData.lifetools == null){
            return;
        }
        setOrientation(LinearLayout.VERTICAL);
        if(navData.lifetools != null && navData.lifetools.shouldRefresh) {
            // Old rows are removed before the size check, so refreshed empty data leaves the
            // section blank.
            removeAllViews();
            if(navData.lifetools.data != null && navData.lifetools.data.size() > 0){
                List<List<NavSite>> sitesList = new ArrayList<>();
                int size = navData.lifetools.data.size();
                // Splits the data into sublists of five: 12 sites give rows 0-4, 5-9 and 10-11.
                for(int start = 0; start < size; start += 5){
                    List<NavSite> lines = navData.lifetools.data.subList(start,Math.min(size,start + 5));
                    sitesList.add(lines);
                }
                lifeToolsView = createSiteGrid(sitesList, views,isFrefresh,
                        5,
                        13,
                        "lifetools",
                        navData.lifetools.cid);
                if (lifeToolsView != null) {
                    addView(lifeToolsView);
                }
            }
        }
    }


}
