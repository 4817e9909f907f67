package com.veltetor.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.AppSettings;
import com.veltetor.UrlHelper;
import com.veltetor.database.UrlEnterInputDatabaseOperator;
import com.browsermini.R;

/**
 * The address screen's first tab: the recent input records. A tap enters the record again
 * (the host's onAction); the host records what the user enters through insertInputRecord.
 */
@SuppressLint("ValidFragment")
public class UrlEnterListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final boolean nightMode;
    private AbsBrowserSearchActivity hostActivity;
    private UrlEnterInputDatabaseOperator databaseOperator;

    public UrlEnterListFragment() {
        this(AppSettings.getInstance().isNightMode());
    }

    public UrlEnterListFragment(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setHostActivity(AbsBrowserSearchActivity activity) {
        hostActivity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (AbsBrowserSearchActivity) activity;
    }

    private UrlEnterInputDatabaseOperator getDatabaseOperator() {
        if (databaseOperator == null) {
            databaseOperator = new UrlEnterInputDatabaseOperator(hostActivity);
        }
        return databaseOperator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.url_enter_historylist, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.urlenter_list);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setAdapter(new UrlEnterInputAdapter(getActivity(), R.layout.urlenter_input_item,
                getDatabaseOperator().queryRecent(getDatabaseOperator().getHelper().getReadableDatabase()), true, nightMode));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsUrlEnterAdapter.ItemTag tag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
        if (tag != null && !TextUtils.isEmpty(tag.url)) {
            hostActivity.onAction(tag.url, tag.title, tag.rowId);
        }
    }

    /** A keyword is kept as type "0", anything else as type "1". */
    public void insertInputRecord(String text, String searchUrl) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        UrlEnterInputDatabaseOperator.UrlEnterRecord record = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
        record.typeId = UrlHelper.isSearchKeyword(text) ? "0" : "1";
        record.url = text;
        record.title = text;
        getDatabaseOperator().insertRecord(record);
    }
}
