package com.veltetor.search.view;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.browsermini.R;
import com.veltetor.compat.BrowserContract;
import com.veltetor.database.BrowserDatabaseHelper;
import com.veltetor.search.AbsUrlEnterAdapter;
import com.veltetor.search.UrlEnterInputAdapter;

import java.util.HashSet;

/**
 * The search screens' input field. While the user types it lists suggestions in the list view
 * that it is given: matching input records, then bookmarks and history. A tap on one goes to the
 * listener's onAction; Back before the keyboard takes it goes to the pre-IME listener.
 */
public abstract class AbsUrlInputView extends EditText implements AdapterView.OnItemClickListener {

    /** The host screen's side; a host takes only the callbacks that it needs. */
    public interface UrlInputListener {
        default void onAction(String text, String title, String id) {
        }

        default void onCleanHistory() {
        }

        default void onCopySuggestion(String text) {
        }

        default void onDismiss() {
        }

        default void onCloseInputHelper() {
        }

        default void onPreImeKeyEvent(KeyEvent event) {
        }
    }

    /** The suggestion rows have the columns of the UrlEnter_InputRecord table. */
    protected static final String[] COLUMNS = {"_id", "Title", "Url", "Date", "typeId"};
    private static final int LIMIT = 10;

    private UrlInputListener listener;
    private UrlInputListener preImeListener;
    private ListView listView;
    private UrlEnterInputAdapter adapter;
    private boolean nightMode;

    public AbsUrlInputView(Context context) {
        super(context);
    }

    public AbsUrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsUrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUrlInputListener(UrlInputListener listener) {
        this.listener = listener;
    }

    public void setPreImeKeyeventListener(UrlInputListener listener) {
        preImeListener = listener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setModeNight(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (preImeListener != null) {
            preImeListener.onPreImeKeyEvent(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /** Puts the suggestions in the list view (the host may have shown its own rows there). */
    public void showSuggestions() {
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new UrlEnterInputAdapter(getContext(), R.layout.urlenter_input_item, null, true, nightMode);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** The suggestions for the text: input records, bookmarks and history that contain it. */
    public void updateSuggestions(String text) {
        if (adapter == null || text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        addSearchRow(rows, text.trim());
        String like = "%" + text.trim() + "%";
        HashSet<String> urls = new HashSet<String>();
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance(getContext()).getReadableDatabase();
        addRows(rows, urls, db.rawQuery("select _id, Title, Url, typeId from UrlEnter_InputRecord"
                + " where Title like ? or Url like ? order by Date desc limit " + LIMIT, new String[]{like, like}));
        addRows(rows, urls, query(BrowserContract.Bookmarks.bookmarksUri, "folder = 0 and deleted = 0 and (title like ? or url like ?)", like));
        addRows(rows, urls, query(BrowserContract.History.historyUri, "title like ? or url like ?", like));
        adapter.changeCursor(rows);
    }

    /** A first row that searches for the text, for the views whose host reads such rows. */
    protected void addSearchRow(MatrixCursor rows, String text) {
    }

    private Cursor query(Uri uri, String where, String like) {
        return getContext().getContentResolver().query(uri, new String[]{"_id", "title", "url", "'1'"},
                where, new String[]{like, like}, "_id desc limit " + LIMIT);
    }

    private static void addRows(MatrixCursor rows, HashSet<String> urls, Cursor c) {
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            if (urls.add(c.getString(2))) {
                rows.addRow(new Object[]{c.getLong(0), c.getString(1), c.getString(2), null, c.getString(3)});
            }
        }
        c.close();
    }

    public void resetSuggestions() {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    public void release() {
        resetSuggestions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsUrlEnterAdapter.ItemTag tag = (AbsUrlEnterAdapter.ItemTag) view.getTag();
        if (listener != null && tag != null && !TextUtils.isEmpty(tag.url)) {
            listener.onAction(tag.url, tag.title, tag.rowId);
        }
    }
}
