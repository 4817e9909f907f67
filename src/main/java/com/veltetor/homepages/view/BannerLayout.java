/*
 * Shows a single top banner image with a close button, and keeps in default SharedPreferences the
 * last image URL and whether the user closed it. updateBanner calls showBanner, which asks
 * saveBannerIcon whether to show. The image then loads asynchronously, and only on success are the
 * image and close button added and wired to onClick. onClick either hides the banner and records
 * the close, or opens the image's URL.
 */
package com.veltetor.homepages.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.BrowserActivity;
import com.veltetor.homepages.model.FirstPageBanner;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ImageLoader;
import com.veltetor.widget.RoundedImageView;
import com.browsermini.R;
import com.squareup.picasso.Callback;

public class BannerLayout extends RelativeLayout implements View.OnClickListener
{
    private Context         context;
    private RoundedImageView bannerImage;
    private View            bannerLine;
    private ImageView       closeButton;
    /**
     * Set by saveBannerIcon when it gets a non-empty URL; onClick reuses the editor when the close
     * button is tapped.
     */
    private SharedPreferences  prefs;
    private SharedPreferences.Editor prefsEditor;

    public BannerLayout(Context context)
    {
        super(context);
        this.context    = context;
    }

    public BannerLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context    = context;
    }


    public void setNightMode(Boolean isOn)
    {

    }
    
  
    // 设置分割线的显示隐藏
    private void setLineVisible(boolean showOrHide) {
        if (bannerLine != null) {
            bannerLine.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新banner
     */
    public void updateBanner(NavBean navBean){
        showBanner(navBean);
    }

    public void setBannerLine(View bannerLine)
    {
        this.bannerLine=bannerLine;
    }

    /**
     * Returns true, recording the URL and resetting BannerStatus to true, unless the URL is empty
     * or equals the stored one after the user closed it. With A stored and closed, A gives false
     * and stays hidden, while B gives true and makes the banner showable again.
     */
    public boolean saveBannerIcon(String url) {
        boolean isNewBannerIcon = false;// 新的banner icon是否被存储
        if(!TextUtils.isEmpty(url)){
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = prefs.edit();
            String mBannerIcon = prefs.getString("BannerIcon", null);
            boolean isBannerCanShow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BannerStatus", true);
            // && binds tighter than ||, so the last clause means the url equals the stored value
            // while the status is still true.
            if (mBannerIcon == null || !url.equals(mBannerIcon)
                    || url.equals(mBannerIcon) && isBannerCanShow) {
                prefsEditor.putString("BannerIcon", url);
                prefsEditor.putBoolean("BannerStatus", true);
                prefsEditor.commit();
                isNewBannerIcon = true;
            }
        }
        return isNewBannerIcon;
    }
    
    /**
     * 显示新的banner或未被关闭过的banner
     * */
    private void showBanner(NavBean navBean){
        if (navBean.banner == null) {
            return;
        }
        
        FirstPageBanner banner = navBean.banner;
        
        // With no entries, the banner is hidden and cleared only if the section asks for a
        // refresh; otherwise the current display is left as it is.
        if (banner == null || banner.data == null || banner.data.size() <= 0) {
			if(banner.shouldRefresh){
				setVisibility(View.GONE);
				setLineVisible(false);
				removeAllViews();
			}
			return;
		}
        
      
        if(banner.shouldRefresh){
              final FirstPageBanner.BannerData bannerData = banner.data.get(0);
              if(bannerData != null && saveBannerIcon(bannerData.img)){
                bannerImage = new RoundedImageView(context);
                bannerImage.setCornerRadius(0.0f);
                bannerImage.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.dimen_100));

                bannerImage.setTag(R.id.home_page_item_cid, navBean.banner.cid);
                setLineVisible(false);
                // The context must be an Activity for the screen width lookup, and that width is
                // passed to the image load.
                int width = DisplayUtils.getScreenWidth((Activity)context);
                ImageLoader.init(context);
                ImageLoader.loadImage(bannerData.img, bannerImage, width, 0, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Earlier children are removed only once the new image is ready. Because
                        // onError does nothing, a failed load leaves the previous content in
                        // place.
                        removeAllViews();
                        setVisibility(View.VISIBLE);
                        setLineVisible(true);
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                        params.addRule(ALIGN_PARENT_RIGHT);
                        params.addRule(CENTER_VERTICAL);
                        params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.website_nav_banner_margin_right);
                        closeButton = new ImageView(context);
                        closeButton.setImageResource(R.drawable.close_btn);
                        addView(bannerImage);
                        // The close button is added after the image, so it is drawn above it at
                        // the right edge, vertically centered.
                        addView(closeButton, params);
                        bannerImage.setTag(R.id.website_nav_url, bannerData.u);
						bannerImage.setTag(R.id.nav_banner_tj, "card2");
                        bannerImage.setOnClickListener(BannerLayout.this);
                        closeButton.setOnClickListener(BannerLayout.this);

                    }

                    @Override
                    public void onError() {

                    }
                });
              }else{
  				setVisibility(View.GONE);
  				setLineVisible(false);
  				removeAllViews();
              }
        }
    }

    @Override
    public void onClick(View v) {
        // Storing false makes saveBannerIcon refuse this same image URL until a different one
        // arrives.
        if (closeButton == v) {
            TrackingUtils.logEvent(new Object[]{"top_banner_close"});
            prefsEditor.putBoolean("BannerStatus", false).commit();
            setVisibility(View.GONE);
            setLineVisible(false);
        }else if(bannerImage == v){
            TrackingUtils.logEvent(new Object[]{"top_banner_open"});
            // Logs the open event, then a second event combining cid and url. The page loads only
            // for a non-empty, valid URL, and the context must be a BrowserActivity.
            String cid = (String) v.getTag(R.id.home_page_item_cid);
            final String url = (String)v.getTag(R.id.website_nav_url);
            TrackingUtils.logEvent(new Object[]{"cid" + cid + "_" + url});

            if(!TextUtils.isEmpty(url)){
				if (URLUtil.isValidUrl(url)) {
					((BrowserActivity) context).loadUrl(url);
				}
            }
            
        }
        
    }
}
