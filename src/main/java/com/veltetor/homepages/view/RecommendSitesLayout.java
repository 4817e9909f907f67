/*
 * Builds the recommended sites section: rows of five picture sites, one divider, then rows of four
 * text sites, each followed by a divider. Every filled slot is also kept in pictureViews or
 * textViews in fill order. updateSites can then rewrite labels, colors, icons and click bindings
 * in place when new data has the same counts, and falls back to a full rebuild through bindSites
 * otherwise. Icons come from the ImageLoader memory cache when present, or load asynchronously.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.util.ImageLoader;
import com.veltetor.util.Logger;
import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteWrapper;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.widget.CustomTextView;
import com.browsermini.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class RecommendSitesLayout extends HomeBaseLayout{

    /**
     * Filled picture slots in row-major order, so entry i sits at row i / 5, column i % 5; slots
     * whose site was null are not added, which shifts later entries.
     */
    private ArrayList<CustomTextView> pictureViews = new ArrayList<>();
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Kept from the last bindSites call so updateSites can rebuild with the same arguments.
     */
    private IndexHomeFragment indexFragment;
    private boolean refreshFlag;

    public RecommendSitesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendSitesLayout(Context context) {
        super(context);
    }

    public void bindSites(IndexHomeFragment fragment, NavBean navData, boolean refresh){
        setOrientation(LinearLayout.VERTICAL);
        // Clears all rows together with pictureViews and textViews, so they are rebuilt on each
        // bind.
        removeAllViews();
        pictureViews.clear();
        textViews.clear();
        this.indexFragment = fragment;
        this.refreshFlag = refresh;
        // Picture rows only appear when recommendpic exists, but the divider below is added even
        // when both blocks are null.
        if(navData.recommendpic != null) {
            addPictureSites(navData.recommendpic, 5);
        }
        NavHorizontaLine horizontaLine = new NavHorizontaLine(context);
        horizontaLine.setNightMode(false);
        addView(horizontaLine);
        if(navData.recommend != null ) {
            addTextSites(navData.recommend, 4);
        }
    }


    public void updateSites(NavBean navData){
        NavSiteWrapper recommend = navData.recommend;
        NavSiteWrapper recommendpic = navData.recommendpic;

        // The in-place path needs both blocks, with lists whose sizes match the slots filled last
        // time. After a bind that filled 10 picture and 8 text slots, new data with 10 and 8 sites
        // is updated here, while 10 and 12 falls through to the rebuild.
        if(recommend != null && recommendpic != null && recommend.data != null && recommendpic.data != null&&
                recommend.data.size() == textViews.size() && recommendpic.data.size() == pictureViews.size()){
            // Matching data is applied only when both blocks ask for a refresh; otherwise the
            // current views stay.
            if(!(navData.recommend.shouldRefresh && navData.recommendpic.shouldRefresh)){
                return;
            }
            Logger.debug("wb", "名站与上次数据格式符合，只更新内容....");
            for(int i = 0; i < recommendpic.data.size(); i++) {
                NavSite site = recommendpic.data.get(i);
                CustomTextView v = pictureViews.get(i);
                v.label.setText(site.t);
                v.label.setTextColor(parseColorOrDefault(site.c));
                loadIcon(v.icon, site.img);
                // Row and column match those given in addPictureSites: i = 7 becomes row 1, column
                // 2.
                bindSiteView(v,site,new UmengInfo("recommendpic", i/ 5 , (i % 5)),
                        recommendpic.cid);
            }
            for (int i = 0; i < recommend.data.size(); i++) {
                NavSite site = recommend.data.get(i);
                TextView v = textViews.get(i);
                v.setText(site.t);
                v.setTextColor(parseColorOrDefault(site.c));
                bindSiteView(v,site,new UmengInfo("recommend", i / 4, (i % 4) ), recommend.cid);
            }
        }else{
            // A rebuild also needs both blocks flagged; if either is missing or unflagged, the
            // section is left as it is.
            if(navData.recommend != null && navData.recommendpic != null
                    && navData.recommendpic.shouldRefresh && navData.recommend.shouldRefresh) {
                Logger.debug("wb", "名站与上次数据格式不符合，重新布局....");
                // If bindSites never ran, indexFragment is still null and refreshFlag is false.
                bindSites(indexFragment, navData, refreshFlag);
            }
        }
    }

    private void addTextSites(NavSiteWrapper navSiteWrapper,int columnCount) {

        if (navSiteWrapper != null) {
            List<NavSite> sites = navSiteWrapper.data;
            // Rows come from NavDataService.partitionList; a null or empty result adds nothing.
            List<List<NavSite>> list = NavDataService.partitionList(sites, columnCount);

            if (list != null && list.size() > 0) {

                int length = list.size();
                // 行
                for (int i = 0; i < length; i++) {
                    List<NavSite> navSities = list.get(i);

                    // Each row inflates four fixed text slots and is followed by its own divider,
                    // so the section ends with a line.
                    View mView = LayoutInflater.from(context).inflate(R.layout.nav_recommend_sites, null);
                    TextView tvFirst = (TextView) mView.findViewById(R.id.layout_hot_item0);
                    TextView tvSecond =  (TextView) mView.findViewById(R.id.layout_hot_item1);
                    TextView tvThird =  (TextView) mView.findViewById(R.id.layout_hot_item2);
                    TextView tvForth =  (TextView) mView.findViewById(R.id.layout_hot_item3);
                    addView(mView);
                    NavHorizontaLine horizontaLine = new NavHorizontaLine(context);
                    horizontaLine.setNightMode(false);
                    addView(horizontaLine);

                    ArrayList<TextView> views = new ArrayList<>();
                    views.add(tvFirst);
                    views.add(tvSecond);
                    views.add(tvThird);
                    views.add(tvForth);

                    if(navSities != null && navSities.size() > 0){
                        // At most four sites are shown per row whatever columnCount is; slots past
                        // the row's size keep the inflated layout's text.
                        int min = Math.min(navSities.size(),4);
                        // 每行限制4个
                        for (int j = 0; j < min; j++) {
                            TextView textView = views.get(j);
                            NavSite site = navSities.get(j);
                            if (site != null) {
                                textView.setTextColor(parseColorOrDefault(site.c));
                                // Only non-null sites are recorded, so textViews.size() equals the
                                // number of filled slots that updateSites compares against.
                                textViews.add(textView);
                                textView.setText(site.t);
                                bindSiteView(textView,site,new UmengInfo("recommend",i,j),navSiteWrapper.cid);
                            }
                        }
                    }

                }
            }
        }
    }

    protected void addPictureSites(NavSiteWrapper navSiteWrapper,int lineCount){
        List<NavSite> sites = navSiteWrapper.data;
        // Null or empty data adds no rows.
        if(sites == null || sites.size() <= 0){
            return ;
        }
        List<List<NavSite>> list = NavDataService.partitionList(sites, lineCount);
        if (list == null || list.size() <= 0){
            return;
        }

        ArrayList<View> views = new ArrayList<>();
        int size = list.size();
        // 行
        for (int i = 0; i < size; i++) {

            List<NavSite> navSities = list.get(i);

            LinearLayout mView = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.nav_life_search_b, null);
            CustomTextView viewFirst = (CustomTextView) mView.findViewById(R.id.layout_life_s_item0);
            CustomTextView viewSecond =  (CustomTextView)mView.findViewById(R.id.layout_life_s_item1);
            CustomTextView viewThird =  (CustomTextView)mView.findViewById(R.id.layout_life_s_item2);
            CustomTextView viewForth =  (CustomTextView)mView.findViewById(R.id.layout_life_s_item3);
            CustomTextView viewFifth =  (CustomTextView)mView.findViewById(R.id.layout_life_s_item4);

            // Only the last picture row gets an explicit bottom margin of dimen_5; rows inflated
            // without a parent otherwise take this layout's default params when added.
            if(i == size - 1){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_5);
                mView.setLayoutParams(params);
            }
            addView(mView);
            // One slot list is reused and refilled for each row.
            views.clear();

            views.add(viewFirst);
            views.add(viewSecond);
            views.add(viewThird);
            views.add(viewForth);
            views.add(viewFifth);

            // Capped by lineCount, which bindSites passes as 5 to match the five slots per row.
            int min = Math.min(navSities.size(),lineCount);
            // 每行限制
            for (int j = 0; j < min; j++) {
                NavSite site = navSities.get(j);
                if (site != null) {
                    CustomTextView customTextView = (CustomTextView) views.get(j);
                    customTextView.label.setText(site.t);
                    customTextView.label.setTextColor(parseColorOrDefault(site.c));
                    loadIcon(customTextView.icon, site.img);
                    pictureViews.add(customTextView);
                    bindSiteView(customTextView,site,new UmengInfo("recommendpic",i,j),navSiteWrapper.cid);
                }
            }
        }
    }

    private void loadIcon(ImageView imageView, String url) {
        // Icons are sized to a square of recommend_icon_width pixels.
        int dimension = getResources().getDimensionPixelOffset(R.dimen.recommend_icon_width);
        // An empty url leaves the ImageView as it is, including any icon from an earlier bind.
        if (!TextUtils.isEmpty(url)) {
            Bitmap memBitmap = ImageLoader.getInstance(context).getCachedBitmap(context, "navsite", url);
            if (memBitmap != null) {
                // A cached bitmap is center-cropped and scaled to that square before display.
                memBitmap = ThumbnailUtils.extractThumbnail(memBitmap, dimension, dimension);
                imageView.setImageBitmap(memBitmap);
                return;
            }
            ImageLoader.getInstance(context);
            // Otherwise the image loads asynchronously with rect_corner2_bg shown meanwhile; the
            // callback ignores both outcomes.
            ImageLoader.loadImage(url, imageView, R.drawable.rect_corner2_bg, dimension, dimension, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }
}
