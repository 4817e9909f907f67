/*
 * A fragment that lists the current account's bookmarks in one list and lets the user step into
 * folders without leaving it. Clicking a folder reloads the single loader with a parent filter and
 * pushes entries onto three parallel stacks, and the back button reloads the level above and pops
 * them. Tapping a link passes its title and URL to the inherited linkListener instead of opening
 * it. Each finished load hands its cursor to the adapter.
 */
package com.veltetor.browser.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.syncbookmark.BrowserBookmarksAdapterSimple;
import com.veltetor.commwebsite.BookmarksLiteLoader;
import com.veltetor.commwebsite.QuickLinksBaseFrament;
import com.veltetor.util.Logger;
import com.browsermini.R;

import java.util.ArrayList;

public class BrowserBookmarksPageLite extends QuickLinksBaseFrament implements LoaderManager.LoaderCallbacks {
	static final int LOADER_WEB = 110;
	private View backButton;
	private View rootView; 
	private BrowserBookmarksAdapterSimple bookmarkAdapter;
	private ListView listView;
	private Context context;
	/**
	 * These three lists act as stacks with index 0 as the top; entries are pushed and popped
	 * together, so the lists stay the same length.
	 */
	private ArrayList<String> parentIds = new ArrayList<String>();	  //父节点Id
	private ArrayList<String> folderTitles = new ArrayList<String>(); //书签名称
	private ArrayList<String> folderSources = new ArrayList<String>();   //书签id

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		applyCursor(loader, (Cursor) cursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_WEB: {
				String[] arg = getAccountArgs();
				// The uid at index 0 of the account args goes in as the third argument, and the
				// string at index 1 goes in as the second.
				BookmarksLiteLoader loader = new BookmarksLiteLoader(getActivity(), arg[1], arg[0]);
				Logger.log("BrowserBookmarksPage", "LOADER_WEB");
				return loader;
			}
			default:
				throw new UnsupportedOperationException("Unknown loader id " + id);
		}
	}
	public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
		// Cursors from any other loader id are ignored.
		switch (loader.getId()) {
			case LOADER_WEB: {
				bookmarkAdapter.changeCursor(cursor);
				break;
			}
		}
	}
	@Override
	public void onLoaderReset(Loader loader) {

		switch (loader.getId()) {
			case LOADER_WEB: {
				Logger.log("BrowserBookmarksPage", "onLoaderReset:LOADER_WEB");
			}break;
			}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.browser_bookmark_layout, container, false);
		listView = (ListView) rootView.findViewById(R.id.bookmark_listview);
		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		// Starts with no cursor; applyCursor supplies one when the loader finishes.
		bookmarkAdapter = new BrowserBookmarksAdapterSimple(listView, context, R.layout.bookmarkitem, null, true);
		listView.setAdapter(bookmarkAdapter);
		backButton = rootView.findViewById(R.id.backtoone);
		backButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top of the stack holds the column-8 id saved when the current folder was
				// entered, so filtering on it shows the level above.
				String parent = parentIds.get(0);
				// Going back filters on parent with the same deleted condition that the folder
				// click adds.
				reloadBookmarks("parent=? and deleted=?", new String[]{"" + parent, "0"});
				// Only the parent id "10000" hides the button; any other level keeps it visible.
				if (parent.equals("10000")){
					v.setVisibility(View.GONE);
				}
				parentIds.remove(0);
				folderTitles.remove(0);
				folderSources.remove(0);
			}
		});
		listView.setOnItemClickListener(this);
		// restartLoader replaces any existing loader for this id, so each new view starts from the
		// loader's default query rather than a folder filter set earlier.
		getLoaderManager().restartLoader(LOADER_WEB, null, this);
		return rootView;
	}

	/**
	 * 获取帐号参数
	 */
	private String[] getAccountArgs() {
		AccountManager mAccountManger = AccountManager.getInstance();
		// The order matters: onCreateLoader reads the uid from index 0 and the string from index
		// 1.
		return new String[]{mAccountManger.getUid(), "2345.com"};
	}

	/**
	 * 刷新数据
	 */
	private void reloadBookmarks(String selection, String[] args) {
		// 重新加载
		Loader loader = getLoaderManager().getLoader(LOADER_WEB);
		// The loader is null before onCreateView has started it, and then nothing reloads.
		if (loader != null) {
			// setSelection takes effect only with the forceLoad that follows.
			CursorLoader theLoader = (CursorLoader) loader;
			theLoader.setSelection(selection);
			theLoader.setSelectionArgs(args);
			// The new rows arrive through onLoadFinished, which swaps them into the adapter.
			theLoader.forceLoad();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View adapter, int position, long id) {
		Cursor cursor = (Cursor) bookmarkAdapter.getItem(position);
		int isFolder = cursor.getInt(6);
		boolean folder = isFolder != 0;
		if (folder){
			// Example: a folder row with column 8 "10000" and column 9 "55" reloads the list with
			// parent 55 and pushes "10000"; pressing back reloads parent 10000 and hides the
			// button.
			String parent = cursor.getString(9);
			String parentId = cursor.getString(8);
			String title = cursor.getString(2);
			reloadBookmarks("parent=? and deleted=?", new String[]{"" + parent, "0"});
			// The push happens only when the back button exists; it is assigned in onCreateView
			// before this listener is attached.
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
				parentIds.add(0, parentId);
				folderTitles.add(0, title);
				folderSources.add(0, parent);
			}
		}else {
			String title = cursor.getString(2);
			String url = cursor.getString(1);
			// Links are not opened here; the title and URL go to the listener provided by the base
			// fragment.
			linkListener.addQuickLinks(title,url);
		}
	}

}
