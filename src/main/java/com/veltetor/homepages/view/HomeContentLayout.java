/*
 * Hosts the home screen's four-page pager, the tab strip bound to it, and a HomeSlideLayout header
 * that slides away as the user leaves the first page. initViews wires the inflated views and then
 * builds the fragment list, which the adapter and onPageScrollStateChanged both index by pager
 * position. Page scroll callbacks move the header in step with the swipe and snap it open again
 * when the first page settles. lock and unlock freeze paging and tabs around edit mode of the page
 * at index 3. setToNightMode recolors the tabs, top bar, logo and weather texts.
 */
package com.veltetor.homepages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.ActivityCallback;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.Controller;
import com.veltetor.homepages.HomeActionCallback;
import com.veltetor.homepages.HomeContentAdapter;
import com.veltetor.homepages.HomeFragment;
import com.veltetor.homepages.HomeScrollListener;
import com.veltetor.homepages.IndexHomeFragment;
import com.veltetor.homepages.LightAppsHomeFragment;
import com.veltetor.homepages.MoviesNTvHomeFragment;
import com.veltetor.homepages.NewsHomeFragment;
import com.veltetor.widget.LockableViewPager;
import com.veltetor.widget.SlidingTabLayout;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the page change listener registered on the tab strip, as the object passed to each
 * fragment, and as the browser's HomePage view.
 */
public class HomeContentLayout extends FrameLayout implements ViewPager.OnPageChangeListener,HomeActionCallback,BrowserController.HomePage{
    private SlidingTabLayout slidingTabs;
    private LockableViewPager viewPager;
    private HomeSlideLayout slideLayout;
    private HomeContentAdapter adapter;
    private FragmentActivity activity;
    private boolean enabled = false;
    private List<HomeFragment> fragments;
    private IndexHomeFragment indexFragment;
    private Controller controller;
    /**
     * Set only by lock and unlock; setLocked changes the pager without touching this flag, so
     * isLocked reports the last lock or unlock call.
     */
    private boolean locked;

    public HomeContentLayout(Context context) {
        super(context);
        // The context must be a FragmentActivity, since its support fragment manager backs the
        // adapter; any other context throws ClassCastException here.
        activity = (FragmentActivity) context;
        // Inflating with this view as root attaches the layout's children here, which must happen
        // before initViews looks them up by id.
        LayoutInflater.from(activity).inflate(R.layout.home_content_layout, this);
        initViews();
    }

    public HomeContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FragmentActivity) context;
        LayoutInflater.from(activity).inflate(R.layout.home_content_layout, this);
        initViews();
    }

    public void initViews() {
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (LockableViewPager) findViewById(R.id.view_pager);
        // A limit of 3 keeps all four pages attached, since from any page the other three lie
        // within three positions.
        viewPager.setOffscreenPageLimit(3);
        adapter = new HomeContentAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        slidingTabs.setOnPageChangeListener(this);
        slidingTabs.setViewPager(viewPager);
        // Tab and pager both start on index 0, the page whose scrolling drives the header.
        slidingTabs.selectTab(0, true);
        viewPager.setCurrentItem(0);
        slidingTabs.setSelectedIndicatorColors(Color.WHITE);
        slidingTabs.setDividerColors(activity.getResources().getColor(R.color.sliding_tab_divider));
        slideLayout = (HomeSlideLayout) findViewById(R.id.home_slide_layout);
        // Runs last because the index fragment needs slideLayout as its scroll listener and the
        // adapter created above.
        initFragments(slideLayout);
    }

    public void setHomePageCallbacks(ActivityCallback activityCallback) {
        // Only the index fragment takes the activity callback; before initFragments has run this
        // does nothing.
        if(indexFragment != null)
            indexFragment.setEventListener(activityCallback);
    }

    /**
     * 初始化导航分页
     */
    private void initFragments(HomeScrollListener home) {
        // The add order fixes page indexes: 0 index, 1 news, 2 movies and TV, 3 light apps. lock,
        // unlock and onPageSelected depend on these positions, so any reordering must update them
        // too.
        fragments = new ArrayList<>();
        indexFragment = new IndexHomeFragment();
        // The index fragment reports its scrolling to the slide header and its actions back to
        // this layout.
        indexFragment.setViewListener(home);
        indexFragment.setController(this);
        fragments.add(indexFragment);
        // 新闻分页
        NewsHomeFragment newsFragment = new NewsHomeFragment(this);
        fragments.add(newsFragment);
        //视频电影分页
        MoviesNTvHomeFragment moviesNTvHomeFragment=new MoviesNTvHomeFragment(this);
        fragments.add(moviesNTvHomeFragment);

        // 小程序分页
        LightAppsHomeFragment lightAppsHomeFragment=new LightAppsHomeFragment(this);
        fragments.add(lightAppsHomeFragment);

        // The same list stays in fragments, so onPageScrollStateChanged can look pages up by pager
        // position.
        adapter.setFragments(fragments);
        adapter.notifyDataSetChanged();
    }
    public boolean isLocked() {
        return locked;
    }
    public void lock(){
        locked = true;
        // Blocks swiping and tab taps together so the user stays on the page being edited.
        viewPager.setLocked(true);
        slidingTabs.setEnabled(false);
        // Expects the light apps fragment at index 3 as set in initFragments; any other type there
        // throws ClassCastException.
        LightAppsHomeFragment myApps = (LightAppsHomeFragment) adapter.getFragment(3);
        myApps.enterEditMode();
    }

    public void unlock(){
        locked = false;
        viewPager.setLocked(false);
        slidingTabs.setEnabled(true);
        // The controller is fetched from the hosting BrowserActivity on each unlock, and its UI
        // must be a BrowserController to receive onHomeUnlocked.
        controller = ((BrowserActivity) activity).getController();
        ((BrowserController)controller.getUi()).onHomeUnlocked();
        LightAppsHomeFragment myApps = (LightAppsHomeFragment) adapter.getFragment(3);
        myApps.exitEditMode();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if(positionOffset < 0){
            return;
        }
        // While the header is fully collapsed, swipes leave it where it is.
        if(slideLayout.isAtBottom()){
             return;
        }
        // Between page 0 and page 1 the header follows the swipe fraction. With slidingHeight 200,
        // lastScrollY 50 and offset 0.4, to is 150 and the header goes to 50 + 60 = 110; with
        // lastScrollY 0 or at least 200 it goes to 200 * 0.4 = 80.
        if(position == 0 && positionOffset != 0) {
            int lastScrollY = slideLayout.getLastScrollY();
            int slidingHeight = slideLayout.getmSldingHeight();
            int  to = slidingHeight - lastScrollY;
            if(lastScrollY > 0 && lastScrollY < slidingHeight) {
                slideLayout.setScrollToY(lastScrollY + (int)(to * positionOffset));
            }else {
                slideLayout.setScrollToY((int)(slidingHeight * positionOffset));
            }
        }else if(positionOffset == 0 && scrollState==0 && position == 0) {
            slideLayout.scrollToY(0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("onPageSelected: "+position);
        if(position != 0) {
            // Any page but the first collapses the header shortly after it is selected.
            slideLayout.scheduleScrollToHeight();
        }
        // Swiping the pager is turned off while index 2 is shown and turned back on for every
        // other page.
        viewPager.setCanScroll(position != 2);
    }

    /**
     * Latest ViewPager scroll state, read by onPageScrolled and isLoading; 0 means idle.
     */
    private int scrollState;

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        System.out.println("onPageScrollStateChanged: "+state);
        if(state == ViewPager.SCROLL_STATE_IDLE){
                int position = viewPager.getCurrentItem();
                // Looking up fragments by pager position works because this list and the adapter
                // share one order.
                HomeFragment fragment = fragments.get(position);
                fragment.showContentView();
        }
    }
    public SlidingTabLayout getSlidingTabLayout() {
        return slidingTabs;
    }

    @Override
    public boolean isTopVisible(){
           return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    public int getCurrentHomePageIndex(){
        // Returns -1 when no pager has been found.
        return viewPager != null? viewPager.getCurrentItem()  :-1;
    }

    public HomeFragment getCurrentHomeFragment(){
            int currentIndex = getCurrentHomePageIndex();
            // Returns null instead of throwing when the index is -1 or past the adapter's count.
            return  currentIndex >= 0 && adapter != null &&
                    adapter.getCount() > currentIndex? adapter.getFragment(currentIndex) : null;
    }

    @Override
    public void onTabSelected(int position) {
        switchToPage(position,false);
    }
    public void switchToPage(int position,boolean smooth){
            // Positions outside 0 to count - 1 are ignored rather than passed to the pager.
            if( position >= 0 && position < adapter.getCount())
                viewPager.setCurrentItem(position);
    }

    @Override
    public boolean isLoading(){
        // True while the pager is being dragged or is settling after a swipe.
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    public void setLocked(boolean locked) {
        // Only the pager is locked here; the tab strip stays enabled and the locked field keeps
        // its value.
        viewPager.setLocked(locked);
    }

    /**
     * 设置夜间模式和日间模式
     */
    @SuppressLint("ResourceAsColor")
    public void setToNightMode(boolean nighMode){

        // Each branch sets the tab background, top bar, logo, tab indicator and divider, tab text
        // and weather text, so both must stay in step when a themed view is added.
        if(nighMode) {
            slidingTabs.setBackgroundColor(getContext().getResources().getColor(R.color.top_whole_background_night));
            View mtopLayout = findViewById(R.id.top_layout);
            if(mtopLayout != null){
                mtopLayout.setBackgroundColor(getContext().getResources().getColor(R.color.top_whole_background_night));
            }
            View mTopLogoImg = findViewById(R.id.top_layout_img);
            if (mTopLogoImg != null) {
                mTopLogoImg.setBackgroundResource(R.drawable.homepage_top_logo_night);
            }
            if (slidingTabs != null) {
                slidingTabs.setSelectedIndicatorColors(getContext().getResources().getColor(R.color.top_indicator_selected_night));
                slidingTabs.setDividerColors(getContext().getResources().getColor(R.color.top_divider_night));
                // Tab text takes a color state list rather than a single color, so it can vary
                // with each tab's state.
                List<TextView> mTextViews = slidingTabs.getTabViewList();
                if (mTextViews != null && !mTextViews.isEmpty()) {
                    for (TextView tv : mTextViews) {
                        tv.setTextColor(getResources()
                                .getColorStateList(R.color.sliding_tab_layout_text_color_night));
                    }
                }
            }
            //天气文字切换为夜间颜色
            setWeatherNight(R.color.top_weather_text_night);
        }else
        {
            slidingTabs.setBackgroundColor(getContext().getResources().getColor(R.color.blue_background_color));
            View mTopLayout = findViewById(R.id.top_layout);
            if(mTopLayout != null){
                mTopLayout.setBackgroundColor(getContext().getResources().getColor(R.color.blue_background_color));
            }
            View mTopLogoImg = findViewById(R.id.top_layout_img);
            if (mTopLogoImg != null) {
                mTopLogoImg.setBackgroundResource(R.drawable.homepage_top_logo);
            }
            if (slidingTabs != null) {
                slidingTabs.setSelectedIndicatorColors(Color.WHITE);
                // Day mode restores the same indicator and divider colors that initViews applies
                // at start.
                slidingTabs.setDividerColors(activity.getResources().getColor(R.color.sliding_tab_divider));
                List<TextView> mTextViews = slidingTabs.getTabViewList();
                if (mTextViews != null && !mTextViews.isEmpty()) {
                    for (TextView tv : mTextViews) {
                        tv.setTextColor(getResources()
                                .getColorStateList(R.color.sliding_tab_layout_text_color));
                    }
                }
            }
            setWeatherNight(R.color.white);
        }
    }

    /**
     * Takes a color resource id, not a color value; each weather view found is cast to TextView,
     * and one that is missing is skipped.
     */
    private void setWeatherNight(int text_night){
        View mWhetherTemper = findViewById(R.id.homepage_weather_temper);
        if (mWhetherTemper != null) {
            ((TextView) mWhetherTemper).setTextColor(getContext().getResources().getColor(text_night));
        }
        View mWhetherImg = findViewById(R.id.homepage_weather_img);
        if (mWhetherImg != null) {
            ((TextView) mWhetherImg).setTextColor(getContext().getResources().getColor(text_night));
        }
        View mWhetherArea = findViewById(R.id.homepage_weather_area);
        if (mWhetherArea != null) {
            ((TextView) mWhetherArea).setTextColor(getContext().getResources().getColor(text_night));
        }
        View mWhetherDetail = findViewById(R.id.homepage_weather_detail);
        if (mWhetherDetail != null) {
            ((TextView) mWhetherDetail).setTextColor(getContext().getResources().getColor(text_night));
        }
    }
}
