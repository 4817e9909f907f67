/*
 * Shows a horizontally swiping banner strip. showBanners clears the view and rebuilds a
 * GalleryPager, an ImageViewAdapter, a row of indicator dots and an optional caption from a list
 * of Banner items. The adapter reports a huge page count and maps each page to a banner by modulo,
 * so paging seems endless in both directions. A java.util.Timer ticks every three seconds and
 * posts a page change to the UI thread; touch, drag and settle events stop and restart that timer.
 * onPageSelected keeps the dots and caption in step with the page shown, and a banner click loads
 * its url in the BrowserActivity.
 */
package com.veltetor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.util.ImageLoader;
import com.veltetor.homepages.model.Banner;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerGalleryView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private GalleryPager viewPager; // 首页滑动图片
    private LinearLayout pointLayout; // 滑动图片底部导航layout
    private List<ImageView> dotViews; // 底部导航小圆点的图片
    private ImageViewAdapter adapter;
    private Timer timer;
    /**
     * Page index in the adapter's virtual range, not a banner index; each timer tick shows this
     * page and then counts it up by one.
     */
    private int currentPosition = 0; // 当前页面
    private List<Banner> banners;
    /**
     * Divisor that turns a page index into a banner index; it is 0 when the last list given was
     * null or empty.
     */
    private int bannerCount;
    private String tag;
    private BrowserActivity browser;
    private ListView parentList;
    private LinearLayout textLayout;
    private TextView introText = null;
    /**
     * Pager height in pixels, taken from showBanners.
     */
    private int viewHeight;

    public BannerGalleryView(Context _context) {
        this(_context, null);
    }

    public BannerGalleryView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        context = _context;
    }


    /**
     * The list is used only on devices older than Ice Cream Sandwich, to keep it from taking over
     * a horizontal swipe.
     */
    public void setListView(ListView list) {
        this.parentList = list;
    }

    public void stopAutoScroll() {
        setAutoScrollStopped(true);
    }

    public void startAutoScroll() {
        setAutoScrollStopped(false);
    }

    public void setBrowser(BrowserActivity browserActivity) {
        this.browser = browserActivity;
    }

    /**
     * 设置滚动
     */
    public void setAutoScrollStopped(boolean stop) {
        // Until a non-empty showBanners has built a pager, both starting and stopping are ignored.
        if (viewPager == null) {
            return;
        }
        if (!stop) {
            // A running timer is left alone, so repeated start calls never stack a second timer.
            if (timer == null) {
                timer = new Timer();
                // The task runs on the timer's own thread with no delay and then every 3000 ms,
                // and posts the page change to the UI thread. With 4 banners currentPosition
                // starts at 400: the first tick sets page 400, which is already shown, and raises
                // the count to 401, so the first visible move comes 3 s after starting.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BannerGalleryView.this.post(new Runnable() {
                            public void run() {
                                if (viewPager != null) {
                                    viewPager.setCurrentItem(currentPosition);
                                    currentPosition += 1;
                                }
                            }
                        });
                    }
                }, 0, 3000);
            }
        } else {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            // Resyncs with the page the pager shows, so a restart continues from a page the user
            // may have swiped to instead of from a stale count.
            currentPosition = viewPager.getCurrentItem();
        }
    }

    /**
     * 添加底部指示圆点
     */
    private void addIndicators(List<Banner> list) {
        // Nothing is added for a null or empty list.
        if (list == null || list.size() <= 0)
            return;
        dotViews = new ArrayList<>();
        pointLayout = new LinearLayout(context);
        pointLayout.setBackgroundResource(R.drawable.banner_point_bg);
        pointLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        int pointBtnPadding = getResources().getDimensionPixelOffset(R.dimen.wbs_banner_point_padding_b);
        int pointRightPadding = getResources().getDimensionPixelOffset(R.dimen.wbs_banner_point_padding_r);
        pointLayout.setPadding(0, 0, pointRightPadding, pointBtnPadding);

        int pointImgSize = getResources().getDimensionPixelOffset(R.dimen.wbs_banner_point_radius);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointImgSize, pointImgSize);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.wbs_banner_point_item_padding_r);
        ImageView focus;
        for (int i = 0; i < list.size(); i++) {
            focus = new ImageView(context);
            focus.setScaleType(ImageView.ScaleType.CENTER_CROP);
            focus.setLayoutParams(params);
            // The first dot starts focused to match banner 0; onPageSelected moves the focus
            // later.
            if (i == 0) {
                focus.setImageResource(R.drawable.dot_focused);
            } else {
                focus.setImageResource(R.drawable.dot_normal);
            }
            pointLayout.addView(focus);
            dotViews.add(focus);
        }
        LayoutParams lp_point = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_point.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The dot row sits at the bottom right, above the pager, which was added before it.
        addView(pointLayout, lp_point);

        // The caption row with its video icon is built only when the first banner has text; later
        // banners only change the text inside this row.
        if (list.get(0).introduce != null && !TextUtils.isEmpty(list.get(0).introduce)) {
            LayoutParams lp_tv = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp_tv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textLayout = new LinearLayout(context);
            textLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.wbs_banner_text_padding_l), 0, 0, getResources().getDimensionPixelOffset(R.dimen.wbs_banner_text_padding_b));
            textLayout.setGravity(Gravity.CENTER_VERTICAL);

            introText = new TextView(context);
            introText.setGravity(Gravity.CENTER_VERTICAL);
            introText.setTextColor(getResources().getColor(R.color.white));
            introText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.textsize_14));
            introText.setText(list.get(0).introduce);
            introText.setPadding(4, 0, 0, 0);
            ImageView videoIcon = new ImageView(context);
            videoIcon.setImageResource(R.drawable.video_banner_icon);
            textLayout.addView(videoIcon);
            textLayout.addView(introText);
            addView(textLayout, lp_tv);
        }
    }


    /**
     * Stops any running timer and removes every child before rebuilding, so calling this again
     * with a new list replaces the old pager, dots and caption.
     */
    public void showBanners(int height, List<Banner> imageUrls, String tag) {
        viewHeight = height;
        setAutoScrollStopped(true);
        removeAllViews();
        initViewPager(imageUrls, tag);
    }

    /**
     * 配置适配器
     */
    private void initViewPager(List<Banner> bannerList, String tag) {
        this.banners = bannerList;
        this.tag = tag;
        // A null list counts as zero banners, so the check below returns quietly.
        bannerCount = banners == null ? 0 : banners.size();
        if (bannerList == null || bannerList.size() <= 0)
            return;
        RelativeLayout.LayoutParams param;

        viewPager = new GalleryPager(context);
        viewPager.setFocusable(true);
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                viewHeight);
        viewPager.setLayoutParams(param);


        adapter = new ImageViewAdapter(banners);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Starting 100 rounds into the virtual range leaves room to swipe backwards. With 5
        // banners the first page is 500, which maps to banner 0 and lies 500 swipes from page 0.
        currentPosition = bannerList.size() * 100;
        viewPager.setCurrentItem(currentPosition);
        addView(viewPager);

        // Dots are added after the pager so they draw above it.
        addIndicators(bannerList);
        // 设置自动滚动
        setAutoScrollStopped(false);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the timer stops while a finger drags.
        if (state == 1) {
            setAutoScrollStopped(true);
        }

        // State 2 is SCROLL_STATE_SETTLING; currentPosition is read from the pager before the
        // restart so the timer continues from the page being settled on.
        if (state == 2) {
            // 恢复自动滚动
            currentPosition = viewPager.getCurrentItem();
            setAutoScrollStopped(false);
        }
    }

    /**
     * 按下时暂停自动滚动，抬起时恢复
     */
    class GalleryPager extends ViewPager {

        public GalleryPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            // A press stops auto scrolling and a release restarts it. The event still goes on to
            // ViewPager, so swiping works as usual; onPageScrollStateChanged also restarts the
            // timer once a drag settles.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // This keeps the list and its parents from intercepting the rest of this
                    // gesture, on older devices only.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && parentList != null) {
                        parentList.requestDisallowInterceptTouchEvent(true);
                    }
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                    startAutoScroll();
                    break;
                default:
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing is updated until indicator dots exist.
        if (dotViews == null)
            return;
        // position % bannerCount maps the virtual page to a banner; with 3 banners, page 301 is
        // banner 1. A banner without text leaves the caption showing the previous banner's text.
        if (introText != null && banners.get(position % bannerCount).introduce != null && !TextUtils.isEmpty(banners.get(position % bannerCount).introduce)) {
            introText.setText(banners.get(position % bannerCount).introduce);
        }
        // Exactly one dot, the one for the selected banner, is shown focused.
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == position % bannerCount) {
                dotViews.get(i).setImageResource(R.drawable.dot_focused);
            } else {
                dotViews.get(i).setImageResource(R.drawable.dot_normal);
            }
        }
    }

    public class ImageViewAdapter extends PagerAdapter {

        private List<Banner> items;
        private int count;

        public ImageViewAdapter(List<Banner> items) {
            this.items = items;
            // The size is read once here and the modulo below uses it, so the list must not change
            // size after the adapter is built.
            count = items.size();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages give the endless strip; an empty list reports no pages, so
            // instantiateItem is never asked for one.
            if (items == null || items.size() == 0)
                return 0;
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, which lets destroyItem remove it
            // directly.
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter result keeps existing pages in place on
            // notifyDataSetChanged; new data goes through showBanners, which builds a new adapter.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            final ImageView imageView = new ImageView(context);

            if (this.items.size() > 0) {
                // Tags the view with its banner index for click tracking, the same index the
                // modulo picks for the image and url.
                TrackingUtils.bindUmengInfo(imageView, new UmengInfo("movie_banner", 0, position % count));

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = items.get(position % count).u;
                        String link = items.get(position % count).link;
                        // A click does nothing when the banner has no url; browser must have been
                        // set through setBrowser before any click, or this throws.
                        if (!TextUtils.isEmpty(url)) {
                            browser.loadUrl(url);
                            TrackingUtils.logViewClick(imageView);
                        }
                    }
                });

                // ImageLoader is initialised each time a page is built, before it loads that
                // banner's img into the view.
                ImageLoader.init(context);
                ImageLoader.load(items.get(position % count).img, imageView);

                view.addView(imageView, 0);
            }
            return imageView;

        }

        /**
         * The view removed here is the object that instantiateItem returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }
}
