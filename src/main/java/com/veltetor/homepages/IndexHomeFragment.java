/*
 * Shows the first home page. onCreate makes the data resolver, onCreateView builds the layout
 * manager around the inflated view, and onActivityCreated creates the handler, hands it to the
 * resolver, binds locally stored website data at once and reads the remaining local data on a
 * background thread. FragmentHandler renders results on the main thread: what 1 carries local
 * data, which is rendered and then used to start the network fetch, and what 2 carries network
 * data, which refreshes the view. Both renders are put off by one second at a time while the
 * controller reports loading.
 */
package com.veltetor.homepages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.ActivityCallback;
import com.veltetor.Browser;
import com.veltetor.util.Logger;
import com.veltetor.homepages.data.FirstPageDataResolver;
import com.veltetor.homepages.model.NavBean;
import com.veltetor.homepages.view.HomeLayoutManager;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.lang.ref.WeakReference;

@SuppressLint("ValidFragment")
public class IndexHomeFragment extends HomeFragment {
    private ActivityCallback eventListener;
    private FragmentHandler handler;
    /**
     * Created in onCreate, so it exists before onActivityCreated uses it.
     */
    public FirstPageDataResolver dataResolver;
    protected Activity activity;

    private HomeScrollListener viewListener;

    public HomeLayoutManager getContentView() {
        return contentView;
    }

    /**
     * Set in onCreateView; null before the view exists, and the handler relies on it being set.
     */
    private HomeLayoutManager contentView;

    public void setEventListener(ActivityCallback eventListener) {
        this.eventListener = eventListener;
    }


    @Override
    public void showContentView() {
        Logger.log("IndexHomeFragment", "showContentView-----");


    }


    public void setViewListener(HomeScrollListener viewListener) {
        this.viewListener = viewListener;
    }

    public FragmentHandler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataResolver = new FirstPageDataResolver();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onActivityCreated never ran. Dropping what 1 and 2 stops the repeating
        // one-second deferrals; posted Runnables carry what 0, so the pending 100 ms render is
        // dropped too.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // HomeContentAdapter.setPrimaryItem calls this with true for the page being shown and
        // false for the page left behind.
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log("IndexHomeFragment", "setUserVisibleHint");
        if (isVisibleToUser)
            TrackingUtils.logEvent(new Object[]{"home_pages"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_page_home, container, false);
        // viewListener and controller are passed here, so their setters must be called before the
        // view is created.
        contentView = new HomeLayoutManager(this, view, viewListener, controller);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created and given to the resolver before the background read starts, so
        // results from that read have somewhere to go.
        this.activity = getActivity();
        handler = new FragmentHandler(this);
        dataResolver.setHandler(handler);

        // Read synchronously on the main thread; a null result simply leaves the view unbound
        // until the handler delivers data.
        NavBean bean = dataResolver.resolveLocalWebSitesData(Browser.getAppContext());
        if (bean != null) {
            contentView.bindData(bean);
        }

        // The rest of the local data is read off the main thread; its result reaches the fragment
        // only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataResolver.resolveLocalData(getActivity());

            }
        }).start();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Static, holding the fragment only weakly, so queued messages do not keep it alive; once it
     * has been collected, every message is ignored.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference<IndexHomeFragment> fragmentRef;

        FragmentHandler(IndexHomeFragment fragment) {
            this.fragmentRef = new WeakReference<IndexHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {

            if (fragmentRef != null && fragmentRef.get() != null) {
                final IndexHomeFragment fragment = fragmentRef.get();

                // Every handled message must carry a NavBean in obj; a message with a null obj is
                // dropped before the switch.
                final NavBean bean = (NavBean) msg.obj;
                if (bean == null) {
                    return;
                }
                switch (msg.what) {
                    case 1: // 本地数据
                        // While loading, the same bean is re-sent as a new message after 1000 ms,
                        // and this repeats until loading ends; for example, loading that lasts 2.5
                        // s defers the render three times.
                        if (fragment.controller.isLoading()) {

                            Log.d("wb", "首页显示本地数据，正在滑动，先不渲染");
                            Message msg2 = Message.obtain();
                            msg2.what = 1;
                            msg2.obj = bean;
                            sendMessageDelayed(msg2, 1000);
                            return;
                        }


                        Log.d("wb", "渲染本地数据，并获取网络数据");


                        // After a further 100 ms the bean is stored as the local data, drawn with
                        // updateData, and used as the base for the network fetch, in that order.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.dataResolver.setLocalNavBean(bean);
                                fragment.contentView.updateData(bean);
                                fragment.dataResolver.startGettingNetData(fragment, bean);
                            }
                        }, 100);

                        break;
                    case 2: // 网络数据
                        if (fragment.controller.isLoading()) {
                            Log.d("gxz", "正在滑动，先不渲染网络数据");
                            Message msg2 = Message.obtain();
                            msg2.what = 2;
                            msg2.obj = bean;
                            sendMessageDelayed(msg2, 1000);
                            return;
                        }

                        Log.d("gxz", "viewpager不在滑动，渲染网络数据");

                        // Network data goes through refreshData, whereas local data goes through
                        // updateData.
                        fragment.contentView.refreshData(bean);


                        break;
                }
                // Reached only for messages that were rendered, not for deferred ones.
                super.handleMessage(msg);
            }

        }

    }


}
