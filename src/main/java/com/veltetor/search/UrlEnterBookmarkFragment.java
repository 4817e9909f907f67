/*
 * Shows the signed-in account's bookmarks as a list in the URL entry screen and lets the user
 * browse folders, open links and delete entries. One loader, id 110, supplies a cursor that
 * UrlEnterBookmarksAdapter binds; opening a folder re-points that same loader at another parent id
 * and forces a reload. folderStack and currentParentId together record the path taken, so
 * navigateUp can walk back one level or return to root 10000. The loader is created in
 * onCreateView and destroyed in onDestroyView, so folder calls in between reach it and calls
 * outside that window change no query.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkStore;
import com.veltetor.browser.bookmark.syncbookmark.BookmarksLoader;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Stack;

/**
 * Two constructors: the no-argument one, which the system uses to recreate the fragment, takes the
 * current night mode setting, the other fixes the theme for the fragment's lifetime.
 */
@SuppressLint("ValidFragment")
public class UrlEnterBookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemActionHelper.OnDeleteListener {
    /**
     * Loader id for the bookmark cursor, checked in every loader callback so other ids are ignored
     * or rejected.
     */
    private static final int CHANNEL_BOOKMARK_LIST = 110;
    /**
     * Each entry is {folderId, title}, pushed when a folder row is clicked and popped by
     * navigateUp.
     */
    private final Stack<String[]> folderStack = new Stack<String[]>();
    private ListView listView;
    private TextView emptyText;
    private FrameLayout wholeLayout;
    private ResourceCursorAdapter adapter;
    private Context context;
    private View rootView;
    private String accountId;//用户登录后，指定账户同步信息
    private String accountKey;//用户登录后，指定账户同步信息
    private ItemActionHelper actionHelper;
    /**
     * Held weakly so the scroll listener stops working once the activity is gone instead of
     * keeping it alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Id of the folder now shown, compared with the stack top in navigateUp to tell whether the
     * top entry is the current level.
     */
    private String currentParentId;
    /**
     * Receives the delayed scroll messages posted from onScroll.
     */
    private ScrollHandler scrollHandler = new ScrollHandler();
    private final boolean nightMode;

    public UrlEnterBookmarkFragment() {
        this.nightMode = AppSettings.getInstance().isNightMode();
    }

    public UrlEnterBookmarkFragment(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Handles each message with the default Handler behaviour only.
     */
    private static class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener checks for null or a cleared reference before every use.
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Id 110 builds a BookmarksLoader scoped to the account fields read in onCreate, id 119
        // yields null, and any other id throws.
        switch (arg0) {
            case CHANNEL_BOOKMARK_LIST:
                return new BookmarksLoader(getActivity(), accountId, accountKey);
            case 119:
                return null;
            default:
                throw new UnsupportedOperationException("Unknown loader id " + arg0);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    /**
     * changeCursor swaps in the new cursor and closes the previous one; the theme is reapplied
     * after each load.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case CHANNEL_BOOKMARK_LIST:
                adapter.changeCursor(data);
                applyTheme(nightMode);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the cursor here keeps the adapter from reading one the loader is about to
        // close.
        switch (loader.getId()) {
            case CHANNEL_BOOKMARK_LIST:
                adapter.changeCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Read before the loader exists because onCreateLoader passes both fields to
        // BookmarksLoader.
        accountKey = AccountManager.getAuthHost();
        accountId = AccountManager.getAuthDomain();
        context = getActivity();
        // Built with a null cursor so onCreateView can attach it at once; rows appear when
        // onLoadFinished supplies data.
        adapter = new UrlEnterBookmarksAdapter(context, R.layout.urlenteritem, null, true, nightMode);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.url_enter_bookmarklist, container, false);
        wholeLayout = (FrameLayout) rootView.findViewById(R.id.whole_tab_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);
        actionHelper = new ItemActionHelper(getActivity(), this);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll events can arrive after the activity is released, so every use returns
                // early in that case.
                if (activityRef == null || activityRef.get() == null)
                    return;
                // Only a finger-driven scroll clears focus, but each state change closes the input
                // bar and hides the keyboard, which needs the host to be a
                // BrowserUrlEnterActivity.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View v = activityRef.get().getCurrentFocus();
                    if (v != null) {
                        v.clearFocus();
                    }
                }
                ((BrowserUrlEnterActivity) activityRef.get()).closeInputBar();
                ((BrowserUrlEnterActivity) activityRef.get()).hideIme();
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Message msg = scrollHandler.obtainMessage();
                // Only first visible positions 0, 3 and 6 post a message; removing a pending one
                // with the same what first keeps at most one per position, sent 200 ms after the
                // last scroll that hit it.
                switch (firstVisibleItem) {
                    case 0:
                    case 3:
                    case 6: {
                        msg.what = firstVisibleItem;
                        scrollHandler.removeMessages(firstVisibleItem);
                        scrollHandler.sendMessageDelayed(msg, 200);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        listView.setOnTouchListener(actionHelper.touchListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        applyTheme(nightMode);
        // restartLoader discards any loader left with this id and creates a fresh one through
        // onCreateLoader.
        getLoaderManager().restartLoader(CHANNEL_BOOKMARK_LIST, null, this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with restartLoader in onCreateView so a recreated view gets a new loader.
        getLoaderManager().destroyLoader(CHANNEL_BOOKMARK_LIST);
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
    }

    public void openFolder(String parent, String[] folders, String title) {
        // A missing loader makes the whole call a no-op, including the title update.
        Loader<Cursor> loader = getLoaderManager().getLoader(CHANNEL_BOOKMARK_LIST);
        if (loader != null) {
            BookmarksLoader bookmarksLoader = (BookmarksLoader) loader;
            bookmarksLoader.setSelection(parent);
            bookmarksLoader.setSelectionArgs(folders);
            // forceLoad reruns the query with the new selection; the result comes back through
            // onLoadFinished.
            bookmarksLoader.forceLoad();
            try {
                // The context is cast to BrowserUrlEnterActivity; another host type only prints
                // the cast error, and the list still reloads.
                if (context != null) {
                    ((BrowserUrlEnterActivity) context).enterFolder(title);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    public void navigateUp() {
        // Example: root, then folder A, then B leaves stack [A, B] with current B; popping B
        // matches current with A left, so A is peeked but stays on the stack and is loaded; the
        // next call pops A, finds the stack empty and loads root.
        if (folderStack.size() <= 0) {
            loadRootFolder();
        } else {
            String[] folderDisc = folderStack.pop();
            if (folderDisc != null && folderDisc[0].equals(currentParentId) && folderStack.size() > 0) {
                folderDisc = folderStack.lastElement();
            } else if (folderDisc != null && folderDisc[0].equals(currentParentId) && folderStack.size() == 0) {
                loadRootFolder();
                return;
            }

            // An entry with an empty id is treated as the root.
            if (TextUtils.isEmpty(folderDisc[0])) {
                loadRootFolder();
            } else {
                currentParentId = folderDisc[0];
                String parent = "parent = ? and deleted = ? ";
                // Arguments fill the two placeholders: the folder id and "0" so deleted rows are
                // left out.
                String[] folders = new String[]{"" + folderDisc[0], "0"};
                Loader<Cursor> loader = getLoaderManager().getLoader(CHANNEL_BOOKMARK_LIST);
                openFolder(parent, folders, folderDisc[1]);
            }

        }
    }

    public void loadRootFolder() {
        String parent = "parent = ? and deleted = ? ";
        // Parent id 10000 is the root the list starts from, and onItemLongClick checks for it too.
        String[] folders = new String[]{"" + 10000, "0"};
        Loader<Cursor> loader = getLoaderManager().getLoader(CHANNEL_BOOKMARK_LIST);
        if (loader != null) {
            BookmarksLoader bookmarksLoader = (BookmarksLoader) loader;
            bookmarksLoader.setSelection(parent);
            bookmarksLoader.setSelectionArgs(folders);
            bookmarksLoader.forceLoad();
        }
        ((BrowserUrlEnterActivity) context).setScanScroll(true);
    }

    // 处理点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //统计 click
        if (getActivity() != null) {
            TrackingUtils.logEvent(new Object[]{"urlenterbookmarkfragment_item"});
        }

        ResourceCursorAdapter adapter = (ResourceCursorAdapter) parent.getAdapter();
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Column 6 is the folder flag, 9 the folder id, 2 the title and 1 the URL, matching the
        // indexes the adapter reads.
        boolean isFolder = cursor.getInt(6) != 0;
        if (isFolder) {
            // folder view
            String folderId = cursor.getString(9);
            String parentId = cursor.getString(8);
            String path = cursor.getString(2);
            String folderParent = "parent=? and deleted=?";
            String[] folders = new String[]{folderId + "", "0"};
            // Pushed before opening so navigateUp can return through this level; the title goes
            // with it to restore the header.
            folderStack.add(new String[]{folderId, path});
            currentParentId = folderId;
            openFolder(folderParent, folders, path);
        } else {

            String url = cursor.getString(1);

            // browser view
            SearchNavigator.openUrl(getActivity(), url);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // The tapped row's cursor; column 9 is the item id, 8 its parent and 0 the bookmark id
        // handed to the action helper.
        ResourceCursorAdapter adapter = (ResourceCursorAdapter) parent.getAdapter();
        Cursor cursor = (Cursor) adapter.getItem(pos);
        if (getActivity() != null) {
            TrackingUtils.logEvent(new Object[]{"urlenterhistoryfragment_item_one"});
        }
        if (cursor != null) {
            String itemId = cursor.getString(9);
            String parentId = cursor.getString(8);
            // only items placed directly under the root folder get the action menu
            if (!TextUtils.equals("10001", itemId) && TextUtils.equals("10000", parentId)) {
                String bookmarkId = cursor.getString(0);
                actionHelper.setSelectedItem(bookmarkId);
                actionHelper.showPopup(listView);
            }

        }
        // Returning true consumes the long press so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    public void onDelete(String bookmarkId) {
        if (adapter != null) {
            // BookmarkStore.deleteBookmarks takes a set, so the single id from the popup is
            // wrapped in one.
            HashSet<String> ids = new HashSet<String>(1);
            ids.add(bookmarkId);
            BookmarkStore.deleteBookmarks(context, ids);
        }
    }

    @SuppressLint("ResourceAsColor")
    public void applyTheme(Boolean nightMode) {
        if (nightMode) {
            listView.setBackgroundResource(R.color.urlenter_list_night_bg);
            listView.setSelector(R.drawable.dra_bookmark_item_bg);
            listView.setDivider(getResources().getDrawable(
                    R.color.urlenter_list_divider_color_n));
            // One pixel, since a colour drawable has no height of its own.
            listView.setDividerHeight(1);
            if (wholeLayout != null) {
                wholeLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            }
            if (emptyText != null) {
                emptyText.setTextColor(getResources().getColorStateList(R.color.urlenter_item_text_normal_n));
            }
        } else {
            // Day mode resets only the selector and list background; the divider, layout
            // background and empty text keep what they had.
            listView.setSelector(R.drawable.website_item_bg);
            listView.setBackgroundResource(R.color.urlenter_list__bg);
        }
    }
}
