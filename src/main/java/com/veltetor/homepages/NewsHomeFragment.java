/*
 * Shows a news page as tabs over a ViewPager, one NewsChildFragment per user channel.
 * showContentView builds it once, when visible, the host is not loading and no pager exists:
 * initNewsView finds the views, wires the add button to ChannelActivity and starts
 * ChannelLoaderThread, which builds the child fragments off the main thread and signals
 * PagerShowHandler to attach the adapter once the host stops loading. A RESULT_OK return from
 * ChannelActivity rebuilds channels and pages after 250 ms. Child fragments report back through
 * the Callback methods, which open URLs in BrowserActivity and route error toasts to the current
 * page.
 */
package com.veltetor.homepages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.column.news2.ChannelActivity;
import com.veltetor.column.news2.ChannelItem;
import com.veltetor.column.news2.ChannelManager;
import com.veltetor.column.news2.NewsSQLHelper;
import com.veltetor.column.news2.child.NewsChildFragment;
import com.veltetor.column.news2.child.NewsManager;
import com.veltetor.util.ThemeUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.browsermini.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯页
 */
@SuppressLint("ValidFragment")
public class NewsHomeFragment extends HomeFragment implements NewsChildFragment.Callback {
    /**
     * Hidden in initNewsView and shown only when PagerShowHandler attaches the adapter.
     */
    private LinearLayout mHeaderLinerLayout;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabStrip;
    private NewsFragmentAdapter Adapter;
    /**
     * Replaced by loadChannels; the adapter reads tab titles from it by position.
     */
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Matched in showErrorToast so that only the current page shows its error toast.
     */
    private NewsChildFragment currentFragment;
    private ChannelLoaderThread loaderThread;
    private PagerShowHandler handler;
    /**
     * Index of the page treated as current; starts at 0 and is clamped by refreshChannels.
     */
    private int currentIndex = 0;
    private HomeActionCallback actionCallback;

    public NewsHomeFragment(HomeActionCallback actionCallback) {
        super();
        this.actionCallback = actionCallback;
    }

    @Override
    public void showContentView() {
        // The mViewPager == null check makes the build run once; later calls do nothing.
        if (isVisible() && !actionCallback.isLoading() && mViewPager == null) {
            initNewsView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_news, container, false);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs the tracking event each time the page becomes visible.
            TrackingUtils.logEvent("news_pages");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initNewsView() {
        // The loading view goes at once; the tab header stays hidden until the pages are attached.
        getView().findViewById(R.id.news_main_loadingview).setVisibility(View.GONE);
        mHeaderLinerLayout = (LinearLayout) getView().findViewById(R.id.header_layout);
        mHeaderLinerLayout.setVisibility(View.GONE);
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_sliding_tab);
        getView().findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while ThemeUtils.isFastClick(2000) reports a fast click.
                if (!ThemeUtils.isFastClick(2000)) {
                    Intent intent = new Intent(getActivity(), ChannelActivity.class);
                    // Request code 0x999 is the one onActivityResult checks.
                    NewsHomeFragment.this.startActivityForResult(intent, 0x999);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, 0);
                    TrackingUtils.logEvent("news_add_category");
                }
            }
        });
        loaderThread = new ChannelLoaderThread(this);
        loaderThread.start();
        // NewsManager's read runs on its own thread alongside the channel loader; nothing here
        // waits for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NewsManager.getInstance().read(Browser.getAppContext());
            }
        }).start();
    }


    /**
     * Runs on the main thread after ChannelActivity returns; it builds each page with the same
     * arguments as createChannelFragment but without its name and id checks, then attaches a new
     * adapter.
     */
    private void refreshChannels() {
        loadChannels();
        fragments.clear();
        int size = channels.size();
        for (int i = 0; i < channels.size(); i++) {

            Bundle bundle = new Bundle();
            bundle.putString("text", channels.get(i).getName());
            bundle.putInt("id", channels.get(i).getId());
            NewsChildFragment fragment = new NewsChildFragment();
            fragment.setArguments(bundle);
            fragment.setCallback(this);
            fragments.add(fragment);
        }

        // Clamps the selected page when the channel count shrinks. With no channels it stays at 0
        // and no page is current.
        if (currentIndex > size - 1) {
            // E.g. index 6 with 5 channels becomes 4.
            currentIndex = Math.max(size - 1, 0);
        }
        setupAdapter();
        currentFragment = fragments.isEmpty() ? null : (NewsChildFragment) fragments.get(currentIndex);
        mViewPager.setCurrentItem(currentIndex);
    }

    /**
     * Opens the URL in the hosting BrowserActivity; does nothing once detached.
     */
    public void openUrl(String url, boolean cancelpreload) {
        BrowserActivity activity = (BrowserActivity) getActivity();
        if (activity != null)
            activity.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the 250 ms delay runs refreshChannels on the main thread
        // through a new Handler.
        if (requestCode == 0x999 && resultCode == -1) {
            // 稍作延迟再刷新频道
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshChannels();
                }
            }, 250);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ChannelLoaderThread sends to this handler, so it must exist before showContentView
        // starts the thread.
        handler = new PagerShowHandler(this);
    }


    private static class ChannelLoaderThread extends Thread {
        private WeakReference<NewsHomeFragment> fragmentRef;

        public ChannelLoaderThread(NewsHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            NewsHomeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // While the host is loading the thread waits 300 ms once and then builds anyway;
            // PagerShowHandler does the repeated waiting.
            if (fragment.actionCallback.isLoading()) {
                try {
                    sleep(300);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            fragment.buildFragments();
            fragment.handler.sendEmptyMessage(PagerShowHandler.WHAT_PAGER_FINISH);

        }
    }


    private static class PagerShowHandler extends Handler {
        public static final int WHAT_PAGER_FINISH = 0x2001;

        private WeakReference<NewsHomeFragment> fragmentRef;

        public PagerShowHandler(NewsHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            try {
                // Retries every 500 ms until the host stops loading, then shows the header and
                // attaches the adapter; runtime exceptions are swallowed.
                if (what == WHAT_PAGER_FINISH) {
                    NewsHomeFragment fragment = fragmentRef.get();
                    if (fragment == null) return;
                    if (!fragment.actionCallback.isLoading()) {
                        fragment.mHeaderLinerLayout.setVisibility(View.VISIBLE);
                        fragment.setupAdapter();
                    } else
                        sendEmptyMessageDelayed(WHAT_PAGER_FINISH, 500);
                }
            } catch (java.lang.RuntimeException e) {
                // 忽略异常
            }
        }

    }

    /**
     * Runs on ChannelLoaderThread; a channel with a blank name or negative id adds a null entry,
     * since createChannelFragment returns null for it.
     */
    private void buildFragments() {
        loadChannels();
        fragments.clear();
        for (int i = 0; i < channels.size(); i++) {
            Fragment fragment = createChannelFragment(channels.get(i).getName(), channels.get(i).getId());
            fragments.add(fragment);
        }
        // With no channels, no page is current.
        currentFragment = fragments.isEmpty() ? null : (NewsChildFragment) fragments.get(currentIndex);
    }

    private Fragment createChannelFragment(String text, int id) {
        NewsChildFragment fragment = null;
        if (!TextUtils.isEmpty(text) && id >= 0) {
            Bundle bundle = new Bundle();
            bundle.putString("text", text);
            bundle.putInt("id", id);

            fragment = new NewsChildFragment();
            fragment.setArguments(bundle);
            fragment.setCallback(this);
        }
        return fragment;
    }

    private void loadChannels() {
        // Clears the old list, then points channels at ChannelManager's user-channel list.
        channels.clear();

        NewsSQLHelper dbOpenHelper = new NewsSQLHelper(getActivity());

        List<ChannelItem> list = ChannelManager.getManager().getUserChannel();
        channels = (ArrayList<ChannelItem>) list;

    }

    /**
     * Each call builds a new adapter on the activity's fragment manager; the offscreen limit
     * equals the channel count, e.g. 8 channels keeps up to 8 pages on each side alive.
     */
    private void setupAdapter() {
        Adapter = new NewsFragmentAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(Adapter);
        mViewPager.setOffscreenPageLimit(channels.size());
        tabStrip.setViewPager(mViewPager);
        // The strip lies on white: the news page's blue marks the selected channel.
        tabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.blue_background_color));
        for (TextView tab : tabStrip.getTabViewList()) {
            tab.setTextColor(getResources().getColorStateList(R.color.news_tab_text_color));
        }
        // Always selects the first tab; refreshChannels moves the pager to currentIndex
        // afterwards.
        tabStrip.selectTab(0, true);
        Adapter.notifyDataSetChanged();

    }


    /**
     * Reads the enclosing fragment's lists: the count from fragments, titles from channels, which
     * both builders fill one-to-one.
     */
    public class NewsFragmentAdapter extends FragmentStatePagerAdapter {
        public NewsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end yield null.
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getName();

        }

        /**
         * Last page given the visible hint.
         */
        private Fragment primary;

        /** The shown channel is told it is visible (support-v4 r7's adapter doesn't; the pages load on it). */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != primary) {
                if (primary != null) {
                    primary.setUserVisibleHint(false);
                }
                primary = (Fragment) object;
                primary.setUserVisibleHint(true);
            }
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    @Override
    public void onCallback(String url) {
        openUrl(url, true);
    }

    @Override
    public boolean isViewPagerScrolling() {
        // Reports the host's loading state as scrolling; false when there is no callback.
        return actionCallback!=null?actionCallback.isLoading():false;
    }

    @Override
    public void showErrorToast(NewsChildFragment fragment) {
        // Toasts from pages other than the current one are ignored.
        if (currentFragment != null && currentFragment == fragment) {
            currentFragment.showErrorToast();
        }
    }

}
