/*
 * Shows the quick-link grid page. The grid is built lazily, when showContentView runs while the
 * page is visible and the controller is not loading: on Honeycomb and later as a drag-and-drop
 * grid added inside a scroll view, and before it as the phone grid from the layout. SiteLoadThread
 * fills sites from storage or defaults off the main thread, and showSites appends the add button
 * and sends message 2 to GridHandler, which builds the adapter, fades the page in and starts
 * FastLinkManager's update fetch. A receiver registered in onCreateView and unregistered in
 * onDestroyView rebuilds the grid on add and delete broadcasts, as does handler message 1. Edit
 * mode is carried across adapter rebuilds on the newer path.
 */
package com.veltetor.homepages;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.dragdropgrid.DragDropGridView;
import com.veltetor.dragdropgrid.EdgeScrollListener;
import com.veltetor.draggridview.DragGridView;
import com.veltetor.util.DisplayUtils;
import com.veltetor.stats.StatsHelper;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class LightAppsHomeFragment extends HomeFragment {
    /**
     * Comes from the constructor, separate from the inherited controller set through
     * setController; initGrid asks it whether loading is in progress.
     */
    private HomeActionCallback homeController;
    private BrowserController browserController;
    private View loadingView;
    private DragDropGridView dragGridView;
    /**
     * Used only before Honeycomb; it stays null until initGrid runs and is cleared again in
     * onDestroyView.
     */
    public com.veltetor.draggridview.DragGridView phoneGridView;
    private com.veltetor.dragdropgrid.DragGridAdapter gridAdapter;
    private com.veltetor.draggridview.DragGridAdapter phoneGridAdapter;
    private ScrollView scrollView;
    /**
     * Written by SiteLoadThread on its own thread and by reloadSites on the main thread;
     * setupAdapter builds each new adapter from it.
     */
    private List<CommendSiteBean> sites;
    private QuickLinkReceiver receiver;
    private boolean loadCancelled;
    private BrowserActivity activity;
    /**
     * Created in onActivityCreated; showSites sends to it, so it must exist before SiteLoadThread
     * finishes.
     */
    public GridHandler gridHandler;

    public LightAppsHomeFragment(HomeActionCallback controller) {
        this.homeController = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the grid itself is added later, in initGrid.
        View view = inflater.inflate(R.layout.fragment_home_light_apps, null);
        loadingView = view.findViewById(R.id.news_main_loadingview);
        receiver = new QuickLinkReceiver();
        // If registration throws, the error is reported and the view is still returned.
        try {
            getActivity().registerReceiver(
                    receiver,
                    new IntentFilter("com.veltetor.ACTION_UPDATE_QUICK_LINKS"));
        } catch (RuntimeException e) {
            StatsHelper.reportError(getActivity(), "Error: LightAppsHomeFragment.onCreateView: registerReceiver");
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TrackingUtils.logEvent(new Object[]{"app_pages"});
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BrowserActivity) getActivity();
        // Assumes the host is a BrowserActivity whose controller's UI is a BrowserController; a
        // tap on the top bar is forwarded to the top bar's own click handler.
        browserController = (BrowserController) activity.getController().getUi();
        browserController.getTopBarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserController.getTopBar().onBarClicked();

            }
        });
        gridHandler = new GridHandler(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both grids lets initGrid build a new grid for the next view and makes
        // reloadSites return early until then.
        dragGridView = null;
        phoneGridView = null;
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (RuntimeException e) {
            StatsHelper.reportError(getActivity(), "Error: LightAppsHomeFragment.onDestroyView: unregisterReceiver");
        }
    }

    private void initGrid() {
        // A hidden page or an ongoing load leaves the grid unbuilt; a later showContentView call
        // tries again.
        if (!isVisible() || homeController.isLoading()) {
            return;
        }
        // 网格已创建时不再初始化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (dragGridView != null)
                return;
        } else {
            if (phoneGridView != null)
                return;
        }
        // The loading indicator is hidden as soon as building starts, before any sites have been
        // loaded.
        loadingView.setVisibility(View.GONE);
        DisplayUtils.dipToPx(getActivity(), 10.0F);
        DisplayUtils.dipToPx(getActivity(), 10.0F);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On this path the grid is created in code and placed in the layout's scroll view,
            // which is also given to its scrolling strategy.
            scrollView = (ScrollView) getView().findViewById(R.id.scroll_view);
            dragGridView = new DragDropGridView(getActivity(), browserController);
            dragGridView.setScrollingStrategy(new EdgeScrollListener(scrollView));
            scrollView.addView(dragGridView);
            dragGridView.setScrollView(scrollView);
            // Dropped on the edit mode's strip, a link goes to the desktop.
            dragGridView.setDragHeaderView(browserController.getEditModeUi());
            // The grid itself takes focus before its child items do.
            dragGridView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } else {
            phoneGridView = (com.veltetor.draggridview.DragGridView) getView().findViewById(
                    R.id.drag_gridView);
            phoneGridView.setPhoneUi(browserController);
        }

        // Sites are loaded off the main thread; the grid is filled only when message 2 reaches
        // gridHandler.
        new SiteLoadThread().start();
    }

    @Override
    public void showContentView() {
        initGrid();
    }

    private void showSites() {
        // The add button always goes last; a null list stays null and gets no button.
        if (sites != null) {
            sites.add(FastLinkManager.createAddButton());
        }

        if (loadCancelled)
            return;
        // Hands adapter setup to the main thread, since this runs on SiteLoadThread.
        gridHandler.sendEmptyMessage(2);
    }

    /**
     * On the newer path the old adapter's edit mode is read before it is replaced and applied to
     * both the new adapter and the grid, so a rebuild keeps edit mode; for example, a rebuild in
     * edit mode yields an adapter and grid both in edit mode. Dimming is only ever switched on
     * here. The phone path does not carry edit mode over.
     */
    private void setupAdapter(boolean dim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            boolean editMode = false;
            if (gridAdapter != null) {
                editMode = gridAdapter.isEditMode();
            }
            gridAdapter = new com.veltetor.dragdropgrid.DragGridAdapter(activity, sites);
            if (dim) {
                gridAdapter.setDimmed(dim);
            }
            gridAdapter.setEditMode(editMode);
            dragGridView.setAdapter(gridAdapter);
            dragGridView.setInEditMode(editMode);
        } else {
            phoneGridAdapter = new com.veltetor.draggridview.DragGridAdapter(activity, sites, phoneGridView);
            if (dim) {
                phoneGridAdapter.setDimmed(dim);
            }
            phoneGridView.setAdapter(phoneGridAdapter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations do the same thing on the newer path: the existing adapter is set again
        // and its edit mode reapplied; any other orientation value does nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (gridAdapter != null) {
                    boolean editMode = gridAdapter.isEditMode();
                    if (dragGridView != null) {
                        dragGridView.setAdapter(gridAdapter);
                        dragGridView.setInEditMode(editMode);
                    }
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (gridAdapter != null) {
                    boolean editMode = gridAdapter.isEditMode();
                    if (dragGridView != null) {
                        dragGridView.setAdapter(gridAdapter);
                        dragGridView.setInEditMode(editMode);
                    }
                }
            }
        }
    }

    public void enterEditMode() {

        // Acts only before Honeycomb, and needs phoneGridAdapter, so the grid must already be
        // built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            phoneGridAdapter.setEditMode(true);
            phoneGridAdapter.setDimmed(true);
            phoneGridAdapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        // Needs the adapter and grid from initGrid and setupAdapter to exist on whichever path is
        // taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            gridAdapter.setEditMode(false);
            dragGridView.setInEditMode(false);
        } else {
            phoneGridAdapter.setEditMode(false);
            phoneGridAdapter.notifyDataSetChanged();
        }
    }

    public void reloadSites() {
        // Reloads page 0 from storage and appends the add button, then rebuilds the adapter
        // dimmed. Before initGrid has built the grid there is nothing to reload: it loads the
        // stored sites itself.
        if (dragGridView == null && phoneGridView == null) {
            return;
        }
        List<CommendSiteBean> sites = FastLinkManager.getDeskTopSitesOnPage(activity, 0);
        if (sites != null) {
            sites.add(FastLinkManager.createAddButton());
        }

        setSites(sites);
        setupAdapter(true);
        // Only the phone adapter is taken out of edit mode after a reload; on the newer path
        // setupAdapter keeps the previous edit mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            phoneGridAdapter.setEditMode(false);
        }
    }

    public void setSites(List<CommendSiteBean> sites) {
        this.sites = sites;
    }

    /**
     * Holds the fragment strongly, so queued messages keep it alive; message 2 is skipped once the
     * view is gone.
     */
    private static class GridHandler extends Handler {
        LightAppsHomeFragment fragment;

        GridHandler(LightAppsHomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handler runs first; each case then calls back into the fragment on the main
            // thread.
            super.handleMessage(msg);
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Message 1 rebuilds the grid from stored sites, dimmed, through reloadSites.
                    fragment.reloadSites();
                    break;
                case 2:
                    if (fragment.getView() == null) {
                        break;
                    }
                    // Builds an undimmed adapter, fades the whole page in, then gives this same
                    // handler to the update fetch.
                    fragment.setupAdapter(false);
                    Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.alpha_show_icos);
                    fragment.getView().startAnimation(animation);
                    FastLinkManager.fetchFastLinkUpdate(fragment.getActivity(), fragment.gridHandler);
                    break;
            }

        }
    }


    /**
     * Inner thread that writes the fragment's sites field directly, then calls showSites.
     */
    private class SiteLoadThread extends Thread {

        @Override
        public void run() {

            // On first launch the default sites are saved to storage after 500 ms unless loading
            // was cancelled, and only then shown: showing appends the add button and asks the
            // server for its list, which is merged into the stored one.
            if (Browser.getApplication().isFirstLaunch()) {
                sites = FastLinkManager.getDefaultSites();
                try {
                    // The 500 ms wait runs on this thread, not the main thread; if anything here
                    // throws, it is printed and the sites are still shown.
                    sleep(500);
                    if (!loadCancelled) {
                        FastLinkManager.insertSites(activity, sites);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showSites();
            } else {
                // If stored page 0 is empty, defaults are used only when there are also no enabled
                // user sites. For example, an empty page 0 with three user sites keeps the empty
                // list, and the grid shows only the add button.
                sites = FastLinkManager.getDeskTopSitesOnPage(activity, 0);
                if (sites == null || sites.size() == 0) {
                    List<CommendSiteBean> userSites = FastLinkManager.getEnabledUserSites(activity);
                    if (userSites == null || userSites.size() == 0) {
                        sites = FastLinkManager.getDefaultSites();
                        try {
                            sleep(500);
                            if (!loadCancelled) {
                                FastLinkManager.insertSites(activity, sites);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showSites();
                } else {
                    showSites();
                }
            }
        }

    }


    class QuickLinkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread because it was registered without a handler; add and delete
            // both reload, and a missing or unknown action is ignored.
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("add")) {
                    reloadSites();
                } else if (action.equals("delete")) {
                    reloadSites();
                }
            }
        }

    }
}
