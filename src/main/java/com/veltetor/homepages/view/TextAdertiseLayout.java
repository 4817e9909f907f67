/*
 * Shows a single-line text ad built in code from the first banner of the NavBean's ad block, with
 * an icon on the left and the title to its right. bindAd rebuilds the children only when the block
 * is flagged for refresh, and the banner's title decides whether the view is shown or hidden. The
 * banner's link, title and block id are stored as tags on the text view. onClick reads those tags
 * back to log the tap and to open the link in the hosting BrowserActivity.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.homepages.model.FirstPageBanner;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.ImageLoader;
import com.browsermini.R;
import com.squareup.picasso.Callback;

public class TextAdertiseLayout extends RelativeLayout implements View.OnClickListener {
    private Context context;

    public TextAdertiseLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TextAdertiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindAd(NavBean navBean) {
        // With no ad block nothing changes. A block that is not flagged for refresh also leaves
        // the current view untouched, whether or not it has data.
        if (navBean.ad != null) {
            if (navBean.ad.data != null && navBean.ad.data.size() > 0 && navBean.ad.shouldRefresh) {
                removeAllViews();
                // Only the first banner is used; any later banners in the list are ignored.
                FirstPageBanner.BannerData banner = navBean.ad.data.get(0);
                final String title = banner.t;
                // An empty or null title hides the whole view instead of showing the icon alone.
                if (TextUtils.isEmpty(title)) {
                    this.setVisibility(View.GONE);
                } else {
                    removeAllViews();
                    this.setVisibility(View.VISIBLE);
                    final ImageView icon = new ImageView(context);
                    // The text's RIGHT_OF rule refers to this id, so both places must use the same
                    // value.
                    icon.setId(79225);
                    int iconSize = getResources().getDimensionPixelOffset(R.dimen.ad_icon_width);
                    Drawable drawable = getResources().getDrawable(R.drawable.content_ad_hron_ico);
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    // The bundled icon is shown first, so the slot is filled even when no image
                    // URL is given.
                    icon.setImageDrawable(drawable);
                    if (!TextUtils.isEmpty(banner.img)) {
                        final String imgUrl = banner.img;
                        ImageLoader.init(context);
                        // The remote image is requested at the icon's pixel size, with the bundled
                        // icon as its placeholder.
                        ImageLoader.loadSized(ImageLoader.resolveUrl("ad", imgUrl), icon, iconSize, iconSize,
                                R.drawable.content_ad_hron_ico, new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // If the resized request fails, the image is requested again from
                                // the raw URL as given, without resolveUrl and without resizing.
                                ImageLoader.init(context);
                                ImageLoader.load(imgUrl, icon, R.drawable.content_ad_hron_ico);
                            }
                        });
                    }
                    RelativeLayout.LayoutParams paraIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    paraIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    addView(icon, paraIcon);

                    TextView textView = new TextView(context);
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(title);
                    textView.setBackgroundResource(R.drawable.nav_text_ad_bg);
                    // These tags carry the link, title and block id to onClick, which reads them
                    // back with the same resource keys.
                    textView.setTag(R.id.website_nav_url, banner.u);
                    textView.setTag(R.id.website_nav_title, banner.t);
                    textView.setOnClickListener(this);
                    textView.setTag(R.id.home_page_item_cid, navBean.ad.cid);
                    // 设置文字颜色
                    if (!TextUtils.isEmpty(banner.c))  {
                        // A color that cannot be parsed falls back to color_333333. With no color
                        // given, the TextView keeps its default color.
                        try {
                            textView.setTextColor(Color.parseColor(banner.c));
                        } catch (Exception e) {
                            textView.setTextColor(getResources().getColor(R.color.color_333333));
                        }
                    }

                    RelativeLayout.LayoutParams paraText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    paraText.addRule(RelativeLayout.RIGHT_OF, 79225);
                    paraText.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_12);
                    addView(textView, paraText);

                }
            } else if (navBean.ad.shouldRefresh) {
                this.setVisibility(View.GONE);
            }
        }
    }

    public void setNightMode(Boolean enable) {
    }

    @Override
    public void onClick(View v) {
        TrackingUtils.logEvent("top_ad");
        String url = (String) v.getTag(R.id.website_nav_url);
        String title = (String) v.getTag(R.id.website_nav_title);
        String cid = (String) v.getTag(R.id.home_page_item_cid);
        // A second event joins the block id and the link; for example, cid 7 and url x give
        // "cid7_x".
        TrackingUtils.logEvent("cid" + cid + "_" + url);
        // Only a non-empty URL that URLUtil accepts is loaded. The cast requires the context to be
        // a BrowserActivity.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            ((BrowserActivity)context).loadUrl(url);
        }
    }
}
