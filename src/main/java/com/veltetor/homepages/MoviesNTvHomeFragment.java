/*
 * Shows a video home page: a header with an auto-scrolling banner gallery and four category links
 * sits above an expandable list of recommended video groups. When showContentView finds the page
 * visible, with no groups yet and the host not loading, it builds the views and starts
 * LocalDataLoaderThread. That thread reads the cached VideoBean off the main thread and posts it
 * to VideoHandler, which shows the cache when it holds both focus and recommend lists and then
 * always requests the remote feed. responseHandler passes the reply to parseResponse, which
 * replaces banners and groups, writes them back to the cache and refreshes the list. Later
 * showContentView calls refetch the feed when more than an hour has passed and the page is visible
 * to the user.
 */
package com.veltetor.homepages;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.veltetor.homepages.model.Banner;
import com.veltetor.homepages.videopage.VideoExpandAdapter;
import com.veltetor.homepages.videopage.model.VideoBanner;
import com.veltetor.homepages.videopage.model.VideoBean;
import com.veltetor.homepages.videopage.model.VideoDataService;
import com.veltetor.homepages.videopage.model.VideoGroup;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.http.NetworkUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.BannerGalleryView;
import com.veltetor.widget.CustomExpandableListView;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Silences the lint rule on fragment constructors, since the only constructor takes a
 * HomeActionCallback.
 */
@SuppressLint("ValidFragment")
public class MoviesNTvHomeFragment extends HomeFragment implements View.OnClickListener {

    /**
     * Category pages opened in the browser by onClick when the matching header layout is tapped.
     */
    private final String tvUrl = "http://tv.video-portal.example/m/?from=daohang";
    private final String movieUrl = "http://dianying.video-portal.example/m/?from=daohang";
    private final String cartoonUrl = "http://dongman.video-portal.example/m/?from=daohang";
    private final String varietyUrl = "http://v.video-portal.example/zongyi/m/?from=daohang";
    /**
     * Set in onAttach and null before it; used for sizing, toasts and as the BrowserActivity that
     * loads category URLs.
     */
    private Activity activity;
    private static String TAG = "MoviesNTvHomeFragment";
    private CustomExpandableListView listView;
    private View loadingView;
    private View emptyView;
    private LinearLayout headerView;
    private LocalDataLoaderThread loaderThread;
    private LayoutInflater inflater;
    /**
     * Time in ms of the last hourly refetch from showContentView; it starts at 0, so the first
     * check after data is shown always passes.
     */
    private long lastRequestTime;
    /**
     * Mirrors setUserVisibleHint; gates the hourly refetch and whether the banner auto-scrolls.
     */
    private boolean visibleToUser;
    /**
     * Null until showVideoData builds it and reset in onDestroyView; parseResponse uses it to
     * choose between refreshing in place and a full build.
     */
    private VideoExpandAdapter Adapter;
    public BannerGalleryView bannerGallery;
    /**
     * These pixel sizes are set by initViews from the screen width and stay 0 if no activity is
     * attached at that time.
     */
    public int bannerHeight;
    public int itemWidth;
    public int categoryItemHeight;
    public int categoryItemWidth;
    protected boolean flagEnabled;
    /**
     * Used in onResume: bannerWidth = screen width / 2.11, e.g. 1080 / 2.11 ≈ 511.8, cast to 511,
     * which is passed to showBanners.
     */
    private final float bannerAspectRatio = 2.11f;
    private final float itemAspectRatio = 1.8f;
    private final float categoryAspectRatio = 1.3f;
    /**
     * Last parsed lists; groups == null is what showContentView takes to mean the page has not
     * been built yet.
     */
    private List<VideoBanner> banners;
    List<VideoGroup> groups;
    private LinearLayout categoryLayout;
    private LinearLayout tvLayout;
    private LinearLayout movieLayout;
    private LinearLayout cartoonLayout;
    private LinearLayout varietyLayout;
    private View divider1;
    private View divider2;
    private View divider3;
    private TextView tvLabel;
    private TextView movieLabel;
    private TextView cartoonLabel;
    private TextView varietyLabel;
    /**
     * Static so the static VideoHandler can issue the feed request without holding the fragment.
     */
    private static AsyncHttpClient httpClient = AsyncHttpManager.getInstance().getClient();
    /**
     * True once showVideoData has filled the list; onFailure swaps in the empty view only while it
     * is false, so a failed refresh keeps shown data.
     */
    private boolean dataLoaded = false;
    private VideoHandler videoHandler;
    /**
     * Stays 0 until the first onResume computes it.
     */
    private int bannerWidth = 0;
    private HomeActionCallback actionCallback;

    /**
     * The callback's isLoading() is consulted before the page is built.
     */
    public MoviesNTvHomeFragment(HomeActionCallback actionCallback) {
        super();
        this.actionCallback = actionCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        flagEnabled = AppSettings.getInstance().isFlagEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initHeaderView inflates the header later, from showContentView, outside
        // onCreateView.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_homepage_video, container, false);
    }

    /**
     * Runs from showContentView rather than onCreateView, so the list and header are built lazily
     * the first time the page is shown and again after onDestroyView.
     */
    private void initViews(View v) {

        if (activity != null) {
            // Half the screen width less both side paddings and a 16 px gap: screen 1080, padding
            // 20 gives (1080 - 40 - 16) / 2 = 512, and bannerHeight = 512 / 1.8 ≈ 284.
            itemWidth = (DisplayUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelOffset(R.dimen
                    .wbs_nav_padding_left) * 2 - 16) / 2;
            bannerHeight = (int) (itemWidth / itemAspectRatio);
            int space = activity.getResources().getDimensionPixelOffset(R.dimen.wbs_nav_padding_left) * 5;
            // Three columns after the side paddings and five more paddings of spacing: (1080 - 40
            // - 100) / 3 = 313, and the height is 313 × 1.3 ≈ 406.
            categoryItemWidth = (DisplayUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelOffset(R.dimen
                    .wbs_nav_padding_left) * 2 - space) / 3;
            categoryItemHeight = (int) (categoryItemWidth * categoryAspectRatio);
        }
        // Must precede setListView, since initHeaderView is what assigns bannerGallery.
        initHeaderView();
        listView = (CustomExpandableListView) v.findViewById(R.id.videoExpandableListView);
        bannerGallery.setListView(listView);
        // Returning true consumes group taps, so groups cannot be collapsed; showVideoData expands
        // all of them.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                return true;
            }
        });
        loadingView = v.findViewById(R.id.videoLoadingView);
        emptyView = v.findViewById(R.id.news_emptyview);
        // Tapping the empty view re-sends the feed request through onClick.
        emptyView.setOnClickListener(this);
    }

    private void initHeaderView() {
        // Inflated with no parent; showVideoData adds it as the list header.
        headerView = (LinearLayout) inflater.inflate(R.layout.fragment_vide_head, null);
        bannerGallery = (BannerGalleryView) headerView.findViewById(R.id.video_banner);
        categoryLayout = (LinearLayout) headerView.findViewById(R.id.video_category);
        tvLayout = (LinearLayout) headerView.findViewById(R.id.layoutTV);
        movieLayout = (LinearLayout) headerView.findViewById(R.id.layoutDY);
        cartoonLayout = (LinearLayout) headerView.findViewById(R.id.layoutDM);
        varietyLayout = (LinearLayout) headerView.findViewById(R.id.layoutZY);
        divider1 = headerView.findViewById(R.id.video_divider1);
        divider2 = headerView.findViewById(R.id.video_divider2);
        divider3 = headerView.findViewById(R.id.video_divider3);
        tvLabel = (TextView) headerView.findViewById(R.id.layoutTVText);
        movieLabel = (TextView) headerView.findViewById(R.id.layoutDYText);
        cartoonLabel = (TextView) headerView.findViewById(R.id.layoutDMText);
        varietyLabel = (TextView) headerView.findViewById(R.id.layoutZYText);
        tvLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        cartoonLayout.setOnClickListener(this);
        varietyLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerGallery != null) {
            bannerGallery.stopAutoScroll();
        }
        // Clearing groups makes the next showContentView rebuild the views and reload from cache;
        // resetting dataLoaded lets a failure show the empty view again.
        groups = null;
        Adapter = null;
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        if (bannerGallery != null) {
            // Auto-scroll stops while paused; onResume and showContentView start it again.
            bannerGallery.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            if (bannerGallery != null) {
                bannerGallery.startAutoScroll();
            }
             // Any exception here is printed and skipped so super.onResume still runs.
             bannerWidth = (int) (DisplayUtils.getScreenWidth(activity) / bannerAspectRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Shared by every feed request: the one after the cache load, the hourly refetch and the
     * empty-view retry.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Logger.d(TAG, "response:" + response);
            // A null body is ignored and leaves the current views as they are.
            if (response != null) {
                MoviesNTvHomeFragment.this.parseResponse(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            // Before any data is shown the loading view gives way to the tappable empty view;
            // after that, shown content stays.
            if (!dataLoaded) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            if (activity != null) {
                // No network connection gives the network-error toast; otherwise the data is
                // blamed.
                if (!NetworkUtils.isAnyNetworkConnected(false)) {
                    CustomToast.showShortToast(activity, R.string.base_net_error);
                } else {
                    CustomToast.showShortToast(activity, R.string.base_data_error);
                }
            }

        }
    };

    @Override
    public void showContentView() {
        System.out.print("moviec and net showcontentView");
        // First showing: page visible, no groups, host not loading, so build the views and start
        // the cache load.
        if (isVisible() && groups == null && !actionCallback.isLoading()) {
            initViews(getView());
            bannerGallery.setBrowser((BrowserActivity) activity);
            loaderThread = new LocalDataLoaderThread(this);
            loaderThread.start();
        } else if (groups != null && (System.currentTimeMillis() - lastRequestTime > 1000 * 60 * 60) && visibleToUser) {
            httpClient.get("http://dianying.video-portal.example/moviecore/server/mversion/app/api.php?ctl=index&api_ver=v3&vcode=3.0&from=daohang&sign=B10DBlMOUQBXU1JQBA4HAAlSVAkGAFsBCVJTBQBRVwM=",
                    responseHandler);
            lastRequestTime = System.currentTimeMillis();
        }

        // Auto-scroll follows the visibility hint each time content is shown.
        if (bannerGallery != null) {
            if (visibleToUser) {
                bannerGallery.startAutoScroll();
            } else {
                bannerGallery.stopAutoScroll();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, on the main thread, so it posts to the main looper; LocalDataLoaderThread
        // reads this field and would fail if started before it.
        videoHandler = new VideoHandler(this);
    }

    /**
     * Holds the fragment weakly so the thread does not keep a destroyed fragment alive; it reads
     * the cache from disk and hands the result to videoHandler for the main thread.
     */
    private static class LocalDataLoaderThread extends Thread {
        private WeakReference<MoviesNTvHomeFragment> fragmentRef;

        public LocalDataLoaderThread(MoviesNTvHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            MoviesNTvHomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                VideoBean local = VideoDataService.getVideoBeanFromLocal(fragment.getActivity());
                Message msg = fragment.videoHandler.obtainMessage();
                msg.what = VideoHandler.WHAT_LOCAL_DATA_LOAD_FINISH;
                msg.obj = local;
                fragment.videoHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not pin the fragment; it handles only
     * WHAT_LOCAL_DATA_LOAD_FINISH.
     */
    public static class VideoHandler extends Handler {
        public static final int WHAT_LOCAL_DATA_LOAD_FINISH = 0x1001;

        private WeakReference<MoviesNTvHomeFragment> fragmentRef;

        public VideoHandler(MoviesNTvHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            MoviesNTvHomeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            VideoBean local = (VideoBean) msg.obj;
            switch (msg.what) {
                case WHAT_LOCAL_DATA_LOAD_FINISH: {
                    // A cache lacking either list keeps the loading view up until the network
                    // reply; a full cache is shown at once.
                    if (local.focus == null || local.recommend == null) {
                        fragment.loadingView.setVisibility(View.VISIBLE);
                        fragment.emptyView.setVisibility(View.GONE);
                    } else {
                        fragment.emptyView.setVisibility(View.GONE);
                        fragment.loadingView.setVisibility(View.GONE);
                        fragment.showVideoData(local);
                    }
                    // The feed is requested whether or not the cache was shown, so cached content
                    // is refreshed by parseResponse.
                    httpClient.get("http://dianying.video-portal.example/moviecore/server/mversion/app/api.php?ctl=index&api_ver=v3&vcode=3.0&from=daohang&sign=B10DBlMOUQBXU1JQBA4HAAlSVAkGAFsBCVJTBQBRVwM=",
                            fragment.responseHandler);
                    break;
                }
            }
        }
    }


    /**
     * 电影接口成功回调解析后刷新UI
     */
    protected void parseResponse(JSONObject response) {
        // Reads info.focus and info.recommend as JSON array text and lets fastjson map them to
        // VideoBanner and VideoGroup. Each list is cleared before parsing; if parsing throws it
        // stays empty, and an empty banner list skips the update below.
        if (response != null) {
            Logger.d(TAG, "analyzeAndHoldData" + ":json:" + response);
            JSONObject resultObject = response.optJSONObject("info");
            if (resultObject != null) {
                if(emptyView!=null){
                    emptyView.setVisibility(View.GONE);
                }
                if (resultObject.has("focus")) {
                    // optString turns the array back into its JSON text, which parseArray then
                    // reads.
                    String focus = resultObject.optString("focus");
                    if (!TextUtils.isEmpty(focus)) {
                        if (banners != null) {
                            banners.clear();
                        }
                        try {
                            banners = JSONArray.parseArray(focus, VideoBanner.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            if(activity!=null){
                                CustomToast.showShortToast(activity, R.string.base_data_error);
                            }
                        }
                    }
                }
                if (resultObject.has("recommend")) {
                    String recommend = resultObject.optString("recommend");
                    if (!TextUtils.isEmpty(recommend)) {
                        if (groups != null) {
                            groups.clear();
                        }
                        try {
                            groups = JSONArray.parseArray(recommend, VideoGroup.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            if(activity!=null){
                                CustomToast.showShortToast(activity, R.string.base_data_error);
                            }
                        }
                    }
                }

                // Needs a non-empty banner list but accepts an empty groups list; the pair is
                // cached, then either refreshed in place or built by showVideoData.
                if (banners != null && banners.size() > 0 && groups != null) {
                    // 更新UI
                    VideoBean video = new VideoBean();
                    video.focus = banners;
                    video.recommend = groups;
                    //缓存
                    VideoDataService.setVideoBean2JsonLocal(activity, video);
                    //显示数据
                    if (Adapter != null) {
                        List<Banner> changBanner = VideoBanner.changBanner(banners);
                        bannerGallery.showBanners(bannerWidth, changBanner, "homePageMoviesBinner");
                        Adapter.setData(groups);
                    } else {
                        showVideoData(video);
                    }
                }
            }
        }
    }

    /**
     * 显示视频数据并刷新UI
     */
    protected void showVideoData(VideoBean video) {
        // Banners reach the gallery only when focus is non-empty; a null conversion or missing
        // gallery returns before the list is built.
        if (video.focus != null && video.focus.size() > 0) {
            List<Banner> changBanner = VideoBanner.changBanner(video.focus);
            if (changBanner == null || changBanner.size() < 0 || bannerGallery == null) {
                return;
            }
            Logger.e("MoviesNTvHomeFragment", "MoviesNTvHomeFragment:" + changBanner + "\n:" + "mBannerGalleryView:" + bannerGallery);
            bannerGallery.showBanners(bannerWidth, changBanner, "homePageMoviesBinner");
        }

        // A null recommend keeps the previous groups.
        if (video.recommend != null) {
            groups = video.recommend;
        }
        // A new adapter is built on each call, over whatever groups now holds.
        Adapter = new VideoExpandAdapter(this, groups);
        if (headerView != null) {
            // The header count check keeps repeated calls from stacking the header.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
        }
        listView.setAdapter(Adapter);
        // Setting dataLoaded here makes later request failures keep this content instead of
        // showing the empty view.
        loadingView.setVisibility(View.GONE);
        dataLoaded = true;
        // 默认展开所有group
        for (int i = 0; i < Adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for showContentView; the tracking event is logged each time the page becomes
        // visible.
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            TrackingUtils.logEvent("movie_pages");
        }
    }

    @Override
    public void onClick(View v) {
        // Category taps open their page in the hosting BrowserActivity and log an analytics event;
        // the empty view re-sends the feed request, and a good reply hides it in parseResponse.
        switch (v.getId()) {
            case R.id.layoutTV:
                ((BrowserActivity) activity).loadUrl(tvUrl);
                MobclickAgent.onEvent(getActivity(), "video_category_dianshi");
                break;
            case R.id.layoutDY:
                ((BrowserActivity) activity).loadUrl(movieUrl);
                MobclickAgent.onEvent(getActivity(), "video_category_dianying");
                break;
            case R.id.layoutDM:
                ((BrowserActivity) activity).loadUrl(cartoonUrl);
                MobclickAgent.onEvent(getActivity(), "video_category_dongman");
                break;
            case R.id.layoutZY:
                ((BrowserActivity) activity).loadUrl(varietyUrl);
                MobclickAgent.onEvent(getActivity(), "video_category_zongyi");
                break;
            case R.id.news_emptyview:
                httpClient.get("http://dianying.video-portal.example/moviecore/server/mversion/app/api.php?ctl=index&api_ver=v3&vcode=3.0&from=daohang&sign=B10DBlMOUQBXU1JQBA4HAAlSVAkGAFsBCVJTBQBRVwM=",
                        responseHandler);
                break;
            default:
                break;
        }

    }

}
