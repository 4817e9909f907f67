/*
 * Shows the top-level bookmark list for a history-and-favorites activity. It loads rows through a
 * cursor loader into a drag-sortable list and reports selection, edit and sync state back to that
 * activity. When an account is logged in, a fixed folder header row sits above the bookmarks, and
 * list positions are shifted by the header count before they reach the cursor. A sync client
 * reports results through a message handler, while a shared sync-state singleton blocks
 * overlapping syncs and tells this page when a sync ends so it can reload. Edit, manager and
 * selection modes live in the adapter; this class switches them and keeps the header, drag flag,
 * title and activity toolbar in step.
 */
package com.veltetor.browser.bookmark;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkJsonItem;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkStore;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncClient;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncState;
import com.veltetor.browser.bookmark.syncbookmark.BookmarksLoader;
import com.veltetor.browser.bookmark.syncbookmark.BrowserBookmarksAdapterSimple;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.TimeFormatter;
import com.veltetor.http.NetworkUtils;
import com.veltetor.search.SearchNavigator;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Date;
import java.util.HashSet;

/**
 * Acts as its own loader callback, row click and long-click listener, and sync-state listener. The
 * sync listener is removed in onDestroyView and again once a sync reports finished.
 */
public class BrowserBookmarksPageSimple extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BookmarkSyncState.SyncStateListener
{
    /**
     * Single loader id used for every restart, destroy and callback check in this class.
     */
    private static final int LOADER_ID = 110;

    /**
     * Host activity cast in onCreate; every toolbar, title and sync indicator update goes through
     * it, so the page only works inside that activity type.
     */
    private HistoryAndFavoriteActivity activity;
    /**
     * The account values are read in onCreate and reloadAfterLogin and handed to the loader when
     * it is next created, so a loader restart is needed after they change.
     */
    private String accountName;
    private String userId;
    private DragSortListView listView;
    private BrowserBookmarksAdapterSimple adapter;
    private LoaderManager loaderManager;
    private SharedPreferences preferences;
    private View folderHeader;

    /**
     * Pixel sizes cached in onCreate and used only to place the long-press choose dialog.
     */
    private int dialogHeight;
    private int dialogWidth;
    private int dialogRightMargin;
    private int dialogTopPadding;
    private int bottomBarHeight;
    private int screenHeight;
    private int screenWidth;
    /**
     * Must be set before onCreateView. That method, onLoadFinished and showChooseDialog read it to
     * pick night resources, and later changes do not restyle views that are already built.
     */
    public boolean nightMode = false;
    private View rootView;
    /**
     * Snapshot of ids taken in the delete dialog and cleared in onDestroy.
     */
    private HashSet<String> selectedIds;

    /**
     * Receives sync result messages and also runs the sync timeout runnable.
     */
    private SyncHandler syncHandler = new SyncHandler(this);
    /**
     * Set by the sync success message so that the next onLoadFinished hands the fresh cursor to
     * the activity, once.
     */
    private boolean reloadAfterSync = false;
    /**
     * Cursor row of the last long-pressed item, read later by the edit button; on the folder
     * header it becomes -1.
     */
    private int pendingPosition = -1;
    /**
     * Becomes true after the first load finishes; until then, a page becoming visible starts the
     * loader instead of only refreshing the toolbar.
     */
    private boolean initialLoaded = false;

    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps only one of the two placeholder views. Logged-in users see the syncing layout
        // while the list is empty, and others see the plain empty view; the unused one is hidden
        // so both can't show.
        if (AccountManager.getInstance().isLoggedIn())
        {
            rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setEmptyView(rootView.findViewById(R.id.syncing_layout));
        } else
        {
            rootView.findViewById(R.id.syncing_layout).setVisibility(View.GONE);
            listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = (HistoryAndFavoriteActivity) getActivity();
        userId = AccountManager.getAuthHost();
        accountName = AccountManager.getAuthDomain();
        selectedIds = new HashSet<String>();
        screenHeight = DisplayUtils.getScreenHeight(activity);
        screenWidth = DisplayUtils.getScreenWidth(activity);
        // Resource dimensions come back as float pixels and are truncated to int.
        dialogHeight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_height);
        dialogWidth = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_width);
        dialogRightMargin = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_prigth);
        dialogTopPadding = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_ptop);
        bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.download_bottom_height);
        Log.d("chooseDialog", screenHeight + "," + screenWidth + "," + dialogHeight + "," + dialogWidth);
        // Starts a background sync of all bookmarks at creation, only when an account is logged in
        // and a network is up; the list load does not wait for it.
        if (AccountManager.getInstance().isLoggedIn() && NetworkUtils.isAnyNetworkConnected(false))
        {
            BookmarkStore.syncAllBookmarks(activity);
        }
    }

    /**
     * Returns true when it took the list out of edit mode and refreshed the header and rows, and
     * false when there was nothing to cancel, so a caller can tell whether the action was
     * consumed.
     */
    public boolean cancelEditMode()
    {
        if (adapter != null && adapter.isEditMode())
        {
            adapter.setEditMode(false);
            updateFolderHeader(false);
            refreshList();
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // rootView stays null until onCreateView has run, and that method starts the loader
            // itself if the page is already visible. After the first load, becoming visible only
            // refreshes the activity toolbar; before it, becoming visible triggers the deferred
            // load.
            if (rootView != null)
            {
                if (initialLoaded)
                {
                    activity.bookmarkInitView(isOnlyFolder());
                } else
                {
                    loaderManager.restartLoader(LOADER_ID, null, this);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.browser_bookmark_layout, container, false);
        listView = (DragSortListView) rootView.findViewById(R.id.bookmark_listview);
        // The adapter starts with a null cursor; rows arrive when the loader delivers one to
        // onLoadFinished.
        adapter = new BrowserBookmarksAdapterSimple(listView, activity, R.layout.bookmarkitem, null, false);
        adapter.setNightMode(nightMode);
        if (AccountManager.getInstance().isLoggedIn())
        {
            // The folder header is added only once a sync has finished. While a sync runs, this
            // page registers as a listener instead, and onSyncStateChanged reloads the list so
            // onLoadFinished can add the header then.
            if (BookmarkSyncState.getInstance().isSyncFinished())
            {
                folderHeader = LayoutInflater.from(activity).inflate(R.layout.bookmark_item_folder, null);
                if (nightMode)
                {
                    folderHeader.setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
                    ((TextView) folderHeader.findViewById(R.id.foldername)).setTextColor(activity.getResources()
                            .getColor(R.color.floder_textcolor_night));
                    ((ImageView) folderHeader.findViewById(R.id.file_folder_right_arrow))
                            .setImageResource(R.drawable.file_folder_right_arrow_night);
                }
                // addHeaderView is called before setAdapter, which older ListView versions
                // require.
                listView.addHeaderView(folderHeader);
            } else
            {
                Log.d("SyncStateUtil", "syncing,reg listener!");
                BookmarkSyncState.getInstance().addListener(this);
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        if (!nightMode)
        {
            listView.setSelector(R.drawable.download_select_item_bg);
            listView.setBackgroundResource(R.color.urlenter_list__bg);
        } else
        {
            listView.setSelector(R.drawable.bookmard_select_item_bg_night);
            listView.setBackgroundResource(R.color.bg_night);
            listView.setDivider(getResources().getDrawable(R.drawable.bookmark_list_divider_night));
            listView.setDividerHeight(DisplayUtils.dpToPx(getActivity(), 1.0F));
            rootView.findViewById(R.id.syncing_layout).setBackgroundResource(R.color.bg_night);
            ((TextView) rootView.findViewById(R.id.bookmark_sync_textview)).setTextColor(activity.getResources()
                    .getColor(R.color.sync_textcolor_night));
            rootView.setBackgroundResource(R.color.bg_night);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // State 0 is the idle scroll state: row animations run for 200 ms while the list
                // is at rest and are turned off during scrolling or flinging.
                if (scrollState == 0)
                    adapter.setAnimationDuration(200L);
                else
                    adapter.setAnimationDuration(0L);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        loaderManager = getLoaderManager();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The first load starts here only for the page that is visible; a hidden page defers it to
        // setUserVisibleHint.
        if (getUserVisibleHint())
        {
            loaderManager.restartLoader(LOADER_ID, null, this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Destroying the loader and unregistering the sync listener keeps callbacks from reaching
        // a view hierarchy that no longer exists.
        loaderManager.destroyLoader(LOADER_ID);
        BookmarkSyncState.getInstance().removeListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> loader = null;
        switch (id)
        {
            case LOADER_ID:
                loader = new BookmarksLoader(getActivity(), accountName, userId);
                // The three arguments bind, in order, parent, folder and deleted in the selection
                // below. The sourceid test also keeps rows whose sourceid is null, since in SQL a
                // comparison with null is never true and != -1 alone would drop them.
                String[] selectionArgs = { "10000", "0", "0" };
                ((BookmarksLoader) loader).setSelection("parent = ? and folder =? and deleted = ? and (sourceid !=-1 or sourceid is null)");
                ((BookmarksLoader) loader).setSelectionArgs(selectionArgs);
                break;
        }
        // Any other id yields a null loader.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            case LOADER_ID:
                boolean isLogin = AccountManager.getInstance().isLoggedIn();
                // Three cases follow. With no header and a logged-in account, the list is rebuilt:
                // the adapter is detached, a header is inflated and added only if sync has
                // finished, and a new adapter wraps the cursor. With one header and no login, the
                // header is removed and the cursor is swapped in place. Otherwise the cursor is
                // simply swapped.
                int viewCount = listView.getHeaderViewsCount();
                if ((viewCount == 0) && isLogin)
                {
                    // Detaching the adapter first lets a header be added to a list that already
                    // had an adapter set.
                    listView.setAdapter(null);
                    folderHeader = LayoutInflater.from(activity).inflate(R.layout.bookmark_item_folder, null);
                    if (nightMode)
                    {
                        folderHeader.setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
                        ((TextView) folderHeader.findViewById(R.id.foldername)).setTextColor(activity.getResources()
                                .getColor(R.color.floder_textcolor_night));
                        ((ImageView) folderHeader.findViewById(R.id.file_folder_right_arrow))
                                .setImageResource(R.drawable.file_folder_right_arrow_night);
                    }
                    // The inflated view is stored in folderHeader even when it is not added, so
                    // updateFolderHeader still styles it.
                    if (BookmarkSyncState.getInstance().isSyncFinished())
                    {
                        listView.addHeaderView(folderHeader);
                    }
                    adapter = new BrowserBookmarksAdapterSimple(listView, activity, R.layout.bookmarkitem, data, false);
                    adapter.setNightMode(nightMode);
                    listView.setAdapter(adapter);
                } else if ((viewCount == 1) && !isLogin)
                {
                    listView.removeHeaderView(folderHeader);
                    adapter.changeCursor(data);
                } else
                {
                    adapter.changeCursor(data);
                }
                break;
        }
        // Toolbar and selection state are refreshed only while the activity shows page 0.
        if (activity.getCurrentItem() == 0)
        {
            refreshList();
        }
        initialLoaded = true;
        activity.reCheck();
        // The flag is cleared before use, so the fresh cursor goes to the activity once per
        // successful sync.
        if (reloadAfterSync)
        {
            reloadAfterSync = false;
            activity.refreshBookmarkForHis(data);
        }
    }

    // True when the list is empty or holds exactly one item flagged in column 6
    private boolean isOnlyFolder()
    {
        boolean onlyFolder = true;
        if (adapter != null && adapter.getCount() > 0)
        {
            // getItem returns the adapter's cursor moved to row 0. Example: no rows gives true,
            // one folder row gives true, and one link row or two rows give false.
            boolean isFolder = ((Cursor) adapter.getItem(0)).getInt(6) != 0;
            if (adapter.getCount() != 1 || !isFolder)
            {
                onlyFolder = false;
            }
        }
        return onlyFolder;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        switch (loader.getId())
        {
            case LOADER_ID:
                // Dropping the cursor keeps the adapter from reading a cursor the loader is about
                // to close.
                adapter.changeCursor(null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles any request code. If an account is logged in on return, such as after the login
        // screen opened by onSyncClicked, it flags a sync as needed, listens for its end, starts
        // it and reloads with the new account's values.
        if (AccountManager.getInstance().isLoggedIn())
        {
            BookmarkSyncState.getInstance().setNeedsSync(true);
            BookmarkSyncState.getInstance().addListener(this);
            startSync();
            reloadAfterLogin();
        }

    }

    private void reloadAfterLogin()
    {
        userId = AccountManager.getAuthHost();
        accountName = AccountManager.getAuthDomain();
        // The restart recreates the loader in onCreateLoader, which reads the refreshed fields.
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    private void startSync()
    {
        if (!NetworkUtils.isAnyNetworkConnected(true))
        {
            return;
        }
        // The finished flag doubles as an idle flag: while a sync runs it is false and any further
        // call returns here, so syncs never overlap.
        if (!BookmarkSyncState.getInstance().isSyncFinished())
        {
            return;
        }
        // Cleared before the client starts, so a call arriving meanwhile sees a sync in progress.
        BookmarkSyncState.getInstance().setSyncFinished(false);
        activity.bookmarkSyncing();
        BookmarkSyncClient.startSync(activity, syncHandler);
        // Watchdog on the same handler. If no result message has set the flag back after 10
        // seconds, it marks the sync finished, shows the timeout toast and refreshes; if a result
        // came first, it does nothing.
        syncHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (!BookmarkSyncState.getInstance().isSyncFinished())
                {
                    BookmarkSyncState.getInstance().setSyncFinished(true);
                    if (activity != null)
                    {
                        CustomToast.showShortToast(activity, R.string.bah_sync_timeout);
                        refreshList();

                    }
                }
            }
        }, 10000L);
    }

    public void refreshList()
    {
        if (adapter != null)
        {
            // Outside edit mode, a refresh also disables dragging, drops any selection and updates
            // the activity toolbar. In edit mode the selection is kept, and only the rows and
            // title are redrawn.
            if (!adapter.isEditMode())
            {
                listView.setDragEnabled(false);
                adapter.clearSelection();
                activity.bookmarkInitView(isOnlyFolder());
            }
            adapter.notifyDataSetChanged();
            updateTitle(adapter.isEditMode());
        }
    }

    public void onSyncClicked()
    {

        // Without a network nothing happens. Logged-out users are sent to the account screen with
        // request code 2, and the sync then starts from onActivityResult.
        if (NetworkUtils.isAnyNetworkConnected(true))
        {
            if (AccountManager.getInstance().isLoggedIn())
            {
                TrackingUtils.logEvent(new Object[] { "logined_sync" });
                startSync();
            } else
            {
                TrackingUtils.logEvent(new Object[] { "nologin_sync" });
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("NEXT_ACTION", 0);
                startActivityForResult(intent, 2);
            }
        }

    }

    public void selectAll()
    {
        if (adapter == null)
        {
            return;
        }
        // Walks every cursor row from the first, adding column 0 as the id and column 1 as the
        // url, and leaves the cursor past the last row.
        Cursor cursor = adapter.getCursor();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            adapter.addSelected(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        adapter.notifyDataSetChanged();
        // The count in the label comes from the selected id set, so a repeated id counts once.
        activity.bookmarkSelectAll(String.format(activity.getString(R.string.bah_delete_item_format), adapter
                .getSelectedIds().size()));
    }

    /**
     * Turns on checkbox selection without drag and tells the activity that nothing is selected
     * yet.
     */
    public void enterEditMode()
    {
        if (adapter != null)
        {
            adapter.setEditMode(true);
            updateFolderHeader(true);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            activity.bookmarkUnSelectAll();
        }
    }

    /**
     * Like edit mode, but also enables drag reordering, logs the event, and switches the activity
     * to its manager toolbar and edit title.
     */
    public void enterManagerMode()
    {
        TrackingUtils.logEvent(new Object[] { "fav_manager" });
        if (adapter != null)
        {
            adapter.setEditMode(true);
            updateFolderHeader(true);
            listView.setDragEnabled(true);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        if (activity != null)
        {
            activity.bookmarkManager();
            updateTitle(true);
        }
    }

    /**
     * Leaves edit mode, disables drag and returns the activity to its normal toolbar, whose form
     * depends on whether only the folder is listed.
     */
    public void exitManagerMode()
    {
        if (adapter != null)
        {
            adapter.setEditMode(false);
            updateFolderHeader(false);
            listView.setDragEnabled(false);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        activity.bookmarkComplete(isOnlyFolder());
        updateTitle(false);
    }

    public void toggleSelectAll()
    {
        if (adapter != null)
        {
            // Compares the adapter's row count at call time, before any reload, with the selected
            // count. After a delete of all 5 of 5 rows, it leaves edit mode and passes true to
            // bookmarkDelete. After a delete of 2 of 5, it keeps edit mode with a cleared
            // selection.
            if (adapter.getCount() == adapter.getSelectedIds().size())
            {
                adapter.setEditMode(false);
                updateFolderHeader(false);
                listView.setDragEnabled(false);
                activity.bookmarkDelete(true);
                updateTitle(false);
            } else
            {
                adapter.setEditMode(true);
                updateFolderHeader(true);
                listView.setDragEnabled(true);
                adapter.clearSelection();
                activity.bookmarkUnSelectAll();
            }
        }
    }

    public void showDeleteDialog()
    {
        final CustomDialog dialog = new CustomDialog(activity, R.layout.bookmark_dialog_custom);
        dialog.show();
        dialog.setMessageRes(R.string.bah_delete_choose_bookmark);
        dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
        dialog.setConfirmText(activity.getString(R.string.bah_delete));
        dialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
        dialog.setConfirmListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (adapter != null)
                {
                    HashSet<String> selectedIds = adapter.getSelectedIds();
                    HashSet<String> urls = adapter.getSelectedUrls();
                    activity.syncBookmarkField(urls);
                    // The ids are cloned into the field, so the set handed to the store is a
                    // separate copy from the adapter's set, which toggleSelectAll may clear next.
                    BrowserBookmarksPageSimple.this.selectedIds = (HashSet<String>) selectedIds.clone();
                    // Any drag order is saved before rows are deleted.
                    adapter.saveOrder();
                    BookmarkStore.deleteBookmarks(activity, BrowserBookmarksPageSimple.this.selectedIds);
                    TrackingUtils.logEvent(new Object[] { "fav_del" });
                    toggleSelectAll();
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int viewCount = listView.getHeaderViewsCount();
        // With a header present, position 0 is the folder row. It is ignored in edit mode and
        // otherwise opens the folder screen with source "10001".
        if ((viewCount == 1) && (position == 0))
        {
            if ((adapter != null) && adapter.isEditMode())
            {
                return;
            }
            Intent intent = new Intent(getActivity(), BookmarkFolderActivity.class);
            intent.putExtra("title", getActivity().getResources().getString(
                    R.string.bookmarks_pc));
            intent.putExtra("source", "10001");
            getActivity().overridePendingTransition(R.anim.bookmark_folder_in, R.anim.bookmark_folder_out);
            getActivity().startActivity(intent);
            TrackingUtils.logEvent(new Object[] { "fav_open_floder" });
            return;
        }
        // Subtracting the header count maps a list position to a cursor row; for example, position
        // 3 with one header is row 2.
        Cursor cursor = (Cursor) adapter.getItem(position - viewCount);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.delcheckbox);
        // Visibility 0 is VISIBLE, and a shown checkbox means edit mode, so a tap toggles the
        // selection instead of opening the url in column 1.
        if (checkBox.getVisibility() == 0)
        {
            checkBox.setChecked(!checkBox.isChecked());
            setItemChecked(cursor.getString(0), checkBox.isChecked(), cursor.getString(1));

        } else
        {
            SearchNavigator.openUrl(getActivity(), cursor.getString(1));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
    {
        // Returning true consumes the long press so that no click follows, in edit mode as well.
        if ((adapter != null) && adapter.isEditMode())
        {
            return true;
        }
        int viewCount = listView.getHeaderViewsCount();
        // Saved for the edit button, which reads this row later.
        pendingPosition = position - viewCount;
        final Cursor cursor = (Cursor) adapter.getItem(position - viewCount);

        // The header row gets no dialog.
        boolean isFloder = (viewCount == 1) && (pendingPosition == -1);
        if (!isFloder)
        {
            showChooseDialog(cursor.getString(0), cursor.getString(1), view, getResources().getString(
                    R.string.bookmarks_del_link), getResources().getString(R.string.bookmarks_edit_link));
        }
        return true;
    }

    private void showChooseDialog(final String id, final String url, final View view, String del, String edit)
    {
        final Dialog dialog = new Dialog(activity, R.style.bookmarkDialog);
        int[] location = new int[2];
        // The pressed row's screen y decides whether the dialog opens below or above it.
        view.getLocationOnScreen(location);
        int y = location[1];
        int viewHeight = view.getHeight();
        LinearLayout chooseDialogLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.bookmark_choose_dialog, null);
        TextView deleteBtn = (TextView) chooseDialogLayout.findViewById(R.id.bookmark_choose_del);
        TextView editBtn = (TextView) chooseDialogLayout.findViewById(R.id.bookmark_choose_ed);
        if (nightMode)
        {
            chooseDialogLayout.setBackgroundResource(R.drawable.bookmark_choose_dialog_bg_night);
            deleteBtn.setTextColor(activity.getResources().getColor(R.color.choose_textcolor_night));
            editBtn.setTextColor(activity.getResources().getColor(R.color.choose_textcolor_night));
            chooseDialogLayout.findViewById(R.id.bookmark_choose_line).setBackgroundResource(
                    R.drawable.choose_line_night);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The pressed row is added to the adapter's selection and every selected id is
                // deleted, so the deletion covers this row plus any rows that were already
                // selected.
                adapter.addSelected(id, url);
                HashSet<String> urls = adapter.getSelectedUrls();
                activity.syncBookmarkField(urls);
                HashSet<String> selectedIds = adapter.getSelectedIds();
                BookmarkStore.deleteBookmarks(activity, selectedIds);
                adapter.setEditMode(false);
                updateFolderHeader(false);
                listView.setDragEnabled(false);
                activity.bookmarkDelete(isOnlyFolder());
                TrackingUtils.logEvent(new Object[] { "fav_long_del" });
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BookmarkJsonItem bookmark = new BookmarkJsonItem();
                Cursor cursor = adapter.getCursor();
                // A pending position of -1 leaves the dialog open and does nothing.
                if (pendingPosition != -1)
                {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Moves the adapter's own cursor to the saved row. Columns 0, 1, 2, 6, 8, 11
                    // and 9 fill the local id, url, name, folder flag, parent, parent name and
                    // server id.
                    cursor.moveToPosition(pendingPosition);
                    bookmark.localId = cursor.getString(0);
                    bookmark.url = cursor.getString(1);
                    bookmark.name = cursor.getString(2);
                    bookmark.isFolder = cursor.getString(6);
                    bookmark.parent = cursor.getString(8);
                    bookmark.parentName = cursor.getString(11);
                    bookmark.serverId = cursor.getString(9);
                    adapter.showEditDialog(activity, bookmark);
                }
            }
        });
        deleteBtn.setText(del);
        editBtn.setText(edit);

        // Show below the item when there is room above the bottom bar, otherwise above it
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        // Example: a screen width of 1080, a dialog width of 400 and a margin of 40 give x = 540 -
        // 200 - 40 = 300.
        wmlp.x = screenWidth / 2 - dialogWidth / 2 - dialogRightMargin;
        // Example: a bottom bar of 150, a dialog height of 100, a row height of 120 and padding of
        // 20 need 430 px. A row at y = 1500 on a 1920 px screen has only 420, so the dialog goes
        // above, at 1500 - 200 - 20 = 1280.
        int needHeight = bottomBarHeight + 2 * dialogHeight + viewHeight / 2 + dialogTopPadding;
        if ((screenHeight - y) >= needHeight)
        {
            wmlp.y = y + dialogTopPadding;
        } else
        {
            wmlp.y = y - 2 * dialogHeight - dialogTopPadding;
        }
        Log.d("chooseDialog", wmlp.x + "," + wmlp.y + "," + viewHeight);
        dialog.setContentView(chooseDialogLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (selectedIds != null)
        {
            selectedIds.clear();
            selectedIds = null;
        }
    }

    private void updateTitle(boolean isEdit)
    {
        // adapter is null before onCreateView and activity before onCreate, so both are checked;
        // the title text is the activity's own current name.
        if (adapter != null && activity != null)
        {
            activity.setMyTitle(activity.mTitleName, isEdit);
        }
    }

    public void setItemChecked(String id, boolean checked, String url)
    {
        if (adapter != null)
        {
            // The total is the cursor's row count, which excludes the header. Example with 4 rows:
            // 0 selected reports none, 2 reports part with the count 2, and 4 reports all.
            int totalCount = adapter.getCursor().getCount();
            if (checked)
                adapter.addSelected(id, url);
            else
                adapter.removeSelected(id, url);
            adapter.notifyDataSetChanged();
            int selectedCount = adapter.getSelectedIds().size();
            if (selectedCount == 0)
            {
                activity.bookmarkItemSelectNone();
            } else if (selectedCount < totalCount)
            {
                activity.bookmarkItemSelectPart(String.format(activity.getString(R.string.bah_delete_item_format),
                        adapter.getSelectedIds().size()));
            } else if (selectedCount == totalCount)
            {
                activity.bookmarkItemSelectAll(String.format(activity.getString(R.string.bah_delete_item_format),
                        adapter.getSelectedIds().size()));
            }
        }
    }

    @Override
    public void onSyncStateChanged(boolean isSynced)
    {
        if (isSynced)
        {
            // Unregisters at the first finished sync, so this page reacts once per registration.
            BookmarkSyncState.getInstance().removeListener(this);
            // Reloads only when no header is shown, so onLoadFinished can add it now that the sync
            // is done. The restart is posted to the main thread because it touches the loader
            // manager and the list.
            if (activity != null && (listView == null || listView.getHeaderViewsCount() != 1))
            {
                activity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Log.d("SyncStateUtil", "onSyncChange,reload!");
                        loaderManager.restartLoader(LOADER_ID, null, BrowserBookmarksPageSimple.this);
                    }
                });
            }
        }
    }

    public void updateFolderHeader(boolean isEditMode)
    {
        // folderHeader stays null until a logged-in path inflates it.
        if (folderHeader != null)
        {
            // 8 is GONE and 0 is VISIBLE, so the arrow is hidden in edit mode, where the header
            // cannot be opened. The background switches to the manager style in edit mode, with
            // separate night resources.
            folderHeader.findViewById(R.id.file_folder_right_arrow).setVisibility(isEditMode ? 8 : 0);
            if (!nightMode)
            {
                folderHeader
                        .setBackgroundResource(isEditMode ? R.drawable.history_list_item_manager : R.drawable.history_list_item_selector);
            } else
            {
                folderHeader
                        .setBackgroundResource(isEditMode ? R.drawable.history_list_item_manager_night : R.drawable.bookmard_select_item_bg_night);
            }
        }
    }

    /**
     * A static nested class with an explicit page reference, so the handler holds no implicit
     * outer instance; the page is still kept alive until pending messages and the watchdog have
     * run.
     */
    private static class SyncHandler extends Handler
    {
        BrowserBookmarksPageSimple page;

        public SyncHandler(BrowserBookmarksPageSimple page)
        {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // what 0 is success, 1 is timeout and 2 is failure, as the toasts show; each case
            // marks the sync finished before touching the page.
            switch (msg.what)
            {
                case 0:
                    CustomToast.showShortToast(page.activity, R.string.bah_sync_success);
                    String time = TimeFormatter.format(new Date(), "yyyy-MM-dd HH:mm");
                    // The local time of success is stored as text under "bookmarksynctime" with
                    // commit, which writes synchronously.
                    page.preferences.edit().putString("bookmarksynctime", time).commit();
                    BookmarkSyncState.getInstance().setSyncFinished(true);
                    if (page.getActivity() != null)
                    {
                        // Restarts the load with reloadAfterSync set, so onLoadFinished passes the
                        // new cursor to the activity.
                        page.reloadAfterSync = true;
                        page.getLoaderManager().restartLoader(LOADER_ID, null, page);
                    } else
                    {
                        // If the fragment is no longer attached, the handler returns early and
                        // also skips super.handleMessage.
                        return;
                    }
                    break;
                case 1:
                    CustomToast.showShortToast(page.activity, R.string.bah_sync_timeout);
                    BookmarkSyncState.getInstance().setSyncFinished(true);
                    if (page.getActivity() != null)
                    {
                        page.refreshList();
                    } else
                    {
                        return;
                    }
                    break;
                case 2:
                    CustomToast.showShortToast(page.activity, R.string.bah_sync_fail);
                    BookmarkSyncState.getInstance().setSyncFinished(true);
                    if (page.getActivity() != null)
                    {
                        page.refreshList();
                    } else
                    {
                        return;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void setNightMode(Boolean isNightMode)
    {
        // Unboxes the argument, so null throws; call this before onCreateView for the styling to
        // apply.
        this.nightMode = isNightMode.booleanValue();
    }
}
