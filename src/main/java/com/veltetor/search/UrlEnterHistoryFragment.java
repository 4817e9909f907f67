/*
 * Shows browsing history on the URL-entry screen as a list fed by a CursorLoader with id 1, which
 * queries BrowserContract's history uri for rows with visits > 0, newest first. onCreateView
 * builds the list, the clear footer and the adapter, applies the theme and only then starts the
 * loader, so onLoadFinished always finds an adapter to hand the cursor to through swapCursor. A
 * click opens the row's url through SearchNavigator, and a long press stores that url in
 * ItemActionHelper and shows its popup; onDelete, the helper's listener callback, removes history
 * by url. The footer opens a dialog whose confirm button deletes all history. nightMode is fixed
 * when the fragment is constructed and is read by applyTheme, the adapter and the dialog.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.compat.BrowserContract;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The lint suppression covers the constructor that takes an argument; when the system recreates
 * the fragment it calls the no-argument one, which reads the night mode setting instead.
 */
@SuppressLint("ValidFragment")
public class UrlEnterHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemActionHelper.OnDeleteListener {
    /**
     * A new adapter is built on every onCreateView before initLoader runs, so swapCursor never
     * sees it null.
     */
    private ResourceCursorAdapter adapter;
    private ListView listView;
    /**
     * The "clear history" footer is added before setAdapter, which matters for the older ListView
     * versions that require footers to be added first. It is removed after a confirmed clear and
     * not re-added until the view is rebuilt.
     */
    private TextView cleanFooter;
    private ItemActionHelper actionHelper;
    /**
     * Held weakly so that scroll callbacks do not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;
    private FrameLayout wholeLayout;
    private TextView emptyText;
    /**
     * Set once in a constructor, so a theme switch while the fragment lives is not picked up until
     * a new instance is made.
     */
    private final boolean nightMode;

    public UrlEnterHistoryFragment() {
        this.nightMode = AppSettings.getInstance().isNightMode();
    }

    public UrlEnterHistoryFragment(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.url_enter_historylist, container, false);
        wholeLayout = (FrameLayout) rootView.findViewById(R.id.whole_tab_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);
        // The fragment passes itself as the delete listener, and the helper's touch listener is
        // attached to the list a few steps later.
        actionHelper = new ItemActionHelper(getActivity(), this);
        listView = (ListView) rootView.findViewById(R.id.urlenter_list);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(actionHelper.touchListener);
        // 清除历史
        cleanFooter = new TextView(getActivity());
        cleanFooter.setText(R.string.clean_hitory_text);
        cleanFooter.setTextSize(16);
        cleanFooter.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_color));
        // Width fills the list; height is 50 dp converted to pixels by DisplayUtils so the footer
        // keeps the same physical size on any screen density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 50));
        cleanFooter.setLayoutParams(params);
        cleanFooter.setGravity(Gravity.CENTER);
        cleanFooter.setBackgroundResource(R.drawable.urlenter_clean_bg_selector);
        listView.addFooterView(cleanFooter);
        // UrlEnterHistoryAdapter reports at most 50 rows, so with 120 history rows the footer
        // follows the 50th row.
        adapter = new UrlEnterHistoryAdapter(getActivity(), R.layout.urlenteritem, null, true, nightMode);
        listView.setAdapter(adapter);


        // Any scroll-state change closes the input bar and hides the keyboard. Both casts assume
        // the host is a BrowserUrlEnterActivity that is also an AbsBrowserSearchActivity,
        // otherwise they throw ClassCastException.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (activityRef == null || activityRef.get() == null)
                    return;
                // Only a finger-driven scroll clears the focused view; fling and idle changes skip
                // that step but still close the input bar and keyboard.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View v = activityRef.get().getCurrentFocus();
                    if (v != null) {
                        v.clearFocus();
                    }
                }
                ((BrowserUrlEnterActivity) activityRef.get()).closeInputBar();
                ((AbsBrowserSearchActivity) activityRef.get()).hideIme();
            }

            // Left empty: this list takes no action per visible position.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        cleanFooter.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            public void onClick(View arg0) {
                // The dialog needs a live activity, so a click while detached logs nothing and
                // does nothing.
                if (getActivity() != null) {
                    TrackingUtils.logEvent(new Object[]{"urlenterhistoryfragment_clear"});
                    final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_clearhistory);
                    dialog.show();

                    TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_clearhistory_text);
                    dialogText.setText("清空所有历史记录？");
                    TextView dialogSubText = (TextView) dialog.findViewById(R.id.dialog_clearhistory_subtext);
                    dialogSubText.setText("（开启无痕模式，不保存浏览记录）");

                    // Only night mode overrides the two text colours; in day mode the dialog
                    // layout's own colours stay.
                    if (nightMode) {
                        dialogText.setTextColor(getActivity().getResources().getColor(R.color.dialog_text_n_color));
                        dialogSubText.setTextColor(getActivity().getResources().getColor(R.color.dialog_text_n_color));
                    }
                    dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
                    dialog.setConfirmText("清空");
                    // The confirm text colours come from a colour XML resource parsed at runtime.
                    // A parse failure is logged, and the dialog then keeps its default confirm
                    // colour.
                    XmlResourceParser parser = getActivity().getResources().getXml(R.color.dialog_clearhistory_text_clear);
                    ColorStateList csl = null;
                    try {
                        csl = ColorStateList.createFromXml(getActivity().getResources(), parser);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (csl != null) {
                        dialog.setConfirmTextColor(csl);
                    }
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the delete. The footer is removed
                            // only if it is still attached, so a second confirm cannot fail.
                            dialog.dismiss();
                            // Nothing is reloaded here; the list changes only if the CursorLoader
                            // is notified of the history change.
                            HistoryUtil.deleteAllHistory(getActivity());
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(cleanFooter);
                            }
                        }
                    });
                }
            }

        });
        applyTheme(nightMode);
        // initLoader reuses an existing loader with id 1 across view rebuilds. onCreateLoader
        // accepts only that id.
        getLoaderManager().initLoader(1, null, this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Only id 1 is accepted, which matches the single initLoader call in onCreateView.
        switch (arg0) {
            case 1:

                // No row limit is set, so the cursor holds every visited row and the cap to 50
                // happens in the adapter.
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        BrowserContract.History.historyUri.buildUpon().build(), HistoryColumns.projection, "visits > 0", null,
                        "date DESC");
                return cursorLoader;
            default:
                throw new IllegalArgumentException();
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    /**
     * Only loader id 1 updates the list; changeCursor closes the previous cursor, so no reference
     * to it should be kept elsewhere.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                adapter.changeCursor(data);
                break;
        }
    }

    /**
     * The adapter keeps its cursor on reset. changeCursor(null) is not called here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            TrackingUtils.logEvent(new Object[]{"urlenterhistoryfragment_item"});
        }
        // Guards against a click arriving before onCreateView has created the adapter.
        if (adapter != null) {
            // The row's bound tag is used instead of the cursor. Footer clicks and rows without a
            // url are ignored.
            AbsUrlEnterAdapter.ItemTag itemTag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
            if (itemTag != null && !TextUtils.isEmpty(itemTag.url)) {
                SearchNavigator.openUrl(getActivity(), itemTag.url);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            TrackingUtils.logEvent(new Object[]{"urlenterhistoryfragment_item_one"});
        }
        AbsUrlEnterAdapter.ItemTag itemTag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
        // When the pressed view has no tag or url, the popup still opens with the previous
        // selection.
        if (itemTag != null && !TextUtils.isEmpty(itemTag.url)) {
            actionHelper.setSelectedItem(itemTag.url);
        }
        // The popup opens even when no new url was stored, so it then acts on the previous
        // selection.
        if (actionHelper != null && listView != null) {
            actionHelper.showPopup(listView);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onDelete(String url) {
        // The key is the url stored by onItemLongClick, not the row id, so deletion is by url.
        HistoryUtil.deleteHistoryItem(getActivity(), url);
    }

    @SuppressLint("ResourceAsColor")
    public void applyTheme(Boolean nightMode) {
        // cleanFooter and listView are used without checks, so this must run after onCreateView
        // has made both. The day branch restores the footer colours but not the divider or empty
        // text colour.
        if (nightMode) {
            listView.setBackgroundResource(R.color.urlenter_list_night_bg);
            listView.setSelector(R.drawable.dra_bookmark_item_bg);
            listView.setDivider(getResources().getDrawable(
                    R.color.urlenter_list_divider_color_n));
            listView.setDividerHeight(1);
            cleanFooter.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_night_color));
            cleanFooter.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            if (wholeLayout != null) {
                wholeLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            }
            if (emptyText != null) {
                emptyText.setTextColor(getResources().getColorStateList(R.color.urlenter_item_text_normal_n));
            }
        } else {
            listView.setSelector(R.drawable.website_item_bg);
            listView.setBackgroundResource(R.color.urlenter_list__bg);
            cleanFooter.setTextColor(getResources().getColorStateList(R.color.urlenter_clean_color));
            cleanFooter.setBackgroundResource(R.drawable.urlenter_clean_bg_selector);
        }
    }

    /**
     * Column order here defines the indices that UrlEnterHistoryAdapter.bindItem reads.
     */
    static final class HistoryColumns {
        /**
         * Index 0 _id, 2 title, 3 url and 4 favicon are what the adapter binds; date and visits
         * are fetched but not read there.
         */
        static final String[] projection = new String[]{
                "_id",
                "date",
                "title",
                "url",
                "favicon",
                "visits"};
    }
}
