package com.veltetor.browser.history;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.compat.BrowserContract.History;
import com.veltetor.search.SearchNavigator;
import com.veltetor.util.TimeFormatter;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The history tab of HistoryAndFavoriteActivity: the visited pages grouped by day, newest first.
 * A tap opens the page in the current tab; the star bookmarks it. A long press enters manage mode
 * (check boxes, select all, delete); outside it the bar's clear button empties the history.
 */
public class BrowserHistoryPage extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

    private static final int LOADER_ID = 111;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private HistoryAndFavoriteActivity activity;
    private CustomExpandableListView listView;
    private HistoryAdapter adapter;
    private boolean nightMode;
    private int entryCount;

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HistoryAndFavoriteActivity) getActivity();
        View rootView = inflater.inflate(R.layout.browser_history_layout, container, false);
        listView = (CustomExpandableListView) rootView.findViewById(R.id.history_list);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setGroupIndicator(null);
        adapter = new HistoryAdapter(listView, activity, new ArrayList<String>(),
                new ArrayList<List<HistoryEntry>>());
        adapter.setNightMode(nightMode);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        if (nightMode) {
            rootView.setBackgroundResource(R.color.bg_night);
        }
        getLoaderManager().initLoader(LOADER_ID, null, this);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            refreshList();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), History.historyUri,
                new String[]{"title", "url", "favicon", "date"}, null, null, "date DESC");
    }

    /** Rows come newest first; each day (today, yesterday, then the date) is one group. */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        ArrayList<String> groups = new ArrayList<String>();
        ArrayList<List<HistoryEntry>> children = new ArrayList<List<HistoryEntry>>();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        entryCount = 0;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long date = cursor.getLong(3);
            String group = date >= today ? getString(R.string.history_today)
                    : date >= today - DAY ? getString(R.string.history_yesterday)
                    : TimeFormatter.format(new Date(date), "yyyy-MM-dd");
            if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(group)) {
                groups.add(group);
                children.add(new ArrayList<HistoryEntry>());
            }
            children.get(children.size() - 1).add(new HistoryEntry(cursor.getString(0), cursor.getString(1),
                    cursor.getBlob(2)));
            entryCount++;
        }
        adapter.updateData(groups, children);
        adapter.getCheckedUrls().retainAll(urls());
        adapter.notifyDataSetChanged();
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        refreshList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private HashSet<String> urls() {
        HashSet<String> urls = new HashSet<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                urls.add(((HistoryEntry) adapter.getChild(g, c)).getUrl());
            }
        }
        return urls;
    }

    /** Redraws the rows (and their stars) and, on the history tab, the bar. */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (activity.getCurrentItem() == 1) {
            if (isEditing()) {
                updateBar();
            } else {
                activity.historyInitView(entryCount == 0);
            }
        }
    }

    public boolean isEditing() {
        return adapter != null && adapter.isShowStar();
    }

    /** Checks or unchecks a URL's rows (none if null); with leave set, leaves manage mode. */
    public void updateSelection(String url, boolean leave) {
        if (url != null && !adapter.getCheckedUrls().remove(url)) {
            adapter.getCheckedUrls().add(url);
        }
        if (leave) {
            adapter.setShowStar(false);
            adapter.getCheckedUrls().clear();
            adapter.notifyDataSetChanged();
            activity.historyComplete(entryCount == 0);
        } else {
            adapter.notifyDataSetChanged();
            updateBar();
        }
    }

    private void updateBar() {
        int checked = adapter.getCheckedUrls().size();
        String deleteText = String.format(activity.getString(R.string.bah_delete_item_format), checked);
        if (checked == 0) {
            activity.historyItemSelectNone();
        } else if (checked < urls().size()) {
            activity.historyItemSelectPart(deleteText);
        } else {
            activity.historyItemSelectAll(deleteText);
        }
    }

    public boolean handleBackPressed() {
        if (isEditing()) {
            updateSelection(null, true);
            return true;
        }
        return false;
    }

    public void selectAll() {
        adapter.getCheckedUrls().addAll(urls());
        adapter.selectAll();
        adapter.notifyDataSetChanged();
        activity.historySelectAll(String.format(activity.getString(R.string.bah_delete_item_format),
                adapter.getCheckedUrls().size()));
    }

    public void unselectAll() {
        adapter.getCheckedUrls().clear();
        adapter.deselectAll();
        adapter.notifyDataSetChanged();
        activity.historyUnSelectAll();
    }

    /** In manage mode deletes the checked pages; else asks, then clears the whole history. */
    public void deleteItems() {
        if (isEditing()) {
            HistoryUtil.deleteHistoryItems(activity, new HashSet<String>(adapter.getCheckedUrls()));
            updateSelection(null, true);
            return;
        }
        final CustomDialog dialog = new CustomDialog(activity, R.layout.dialog_clearhistory);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_clearhistory_text)).setText(R.string.history_clear_message);
        dialog.setConfirmText(getString(R.string.history_clear));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryUtil.deleteAllHistory(activity);
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String url = ((HistoryEntry) adapter.getChild(groupPosition, childPosition)).getUrl();
        if (isEditing()) {
            updateSelection(url, false);
        } else {
            SearchNavigator.openUrl(activity, url);
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long packed = listView.getExpandableListPosition(position);
        if (!isEditing() && ExpandableListView.getPackedPositionType(packed)
                == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            adapter.setShowStar(true);
            activity.historyManager();
            updateSelection(((HistoryEntry) adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                    ExpandableListView.getPackedPositionChild(packed))).getUrl(), false);
        }
        return true;
    }
}
