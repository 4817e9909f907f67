/*
 * Shows the contents of one bookmark folder. The folder's title and id arrive as intent extras,
 * and a loader queries the rows for the current account that are not deleted and whose parent
 * column equals that id. A cursor adapter draws each row as either a subfolder or a link. Tapping
 * a subfolder starts a new instance of this same screen with that subfolder's title and id, so
 * going deeper stacks activities, while tapping a link opens it in the browser activity. Night
 * mode is read once in onCreate, and the layout setup, the adapter's new views and each view
 * holder all check it.
 */
package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.syncbookmark.BookmarksLoader;
import com.veltetor.util.ThemeUtils;
import com.veltetor.widget.ThemeHelper;
import com.browsermini.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 书签文件夹界面
 */
public class BookmarkFolderActivity extends BaseActivity implements LoaderCallbacks<Cursor>, OnItemClickListener {
	private String folderTitle = "";
	private String folderSource = "";
	/**
	 * Static, so every instance of this screen shares it; each initView overwrites it with the
	 * current account's uid before the loader is created.
	 */
	private static String accountId;
	private LoaderManager loaderManager;
	private FolderAdapter folderAdapter;
	private ListView folderList;
	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_SOURCE = "source";
	private boolean nightMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once per creation; every night-mode branch below, in the adapter and in the view
		// holder, uses this cached value.
		nightMode = AppSettings.getInstance().isNightMode();
		ThemeHelper themeHelper = new ThemeHelper();
		themeHelper.setNightMode(nightMode);
		themeHelper.setContentView(this, R.layout.bookmark_folder_activity);
		Intent intent = getIntent();
		String title = intent.getStringExtra(INTENT_EXTRA_TITLE);
		folderTitle = title;
		themeHelper.setTitle(title, false);
		if(nightMode){
			View nightModeView = new View(this);	
			ThemeUtils.applyNightMask(this, true, nightModeView);
			findViewById(R.id.bookmark_folder_content).setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
		}
		// Must be read before initView, because initLoader there calls onCreateLoader, which puts
		// this id into the selection.
		folderSource = getIntent().getStringExtra(INTENT_EXTRA_SOURCE);
		initView();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		loaderManager = getSupportLoaderManager();
		setSystemBarTint(this);
		// Set before initLoader on the next line, since onCreateLoader reads it.
		accountId = AccountManager.getInstance().getUid();
		// Id 1 is the only id onCreateLoader builds a loader for; any other id would get null.
		loaderManager.initLoader(1, null, this);
		folderList = (ListView)findViewById(R.id.folder_list);
		folderList.setOnItemClickListener(this);
		// Starts with no cursor; onLoadFinished supplies one, and until then the empty view set
		// below is shown.
		folderAdapter = new FolderAdapter(this, R.layout.bookmark_folder, null);
		folderList.setAdapter(folderAdapter);
		folderList.setEmptyView(findViewById(R.id.bookmark_folder_empty));
		if(nightMode){
			folderList.setSelector(R.drawable.bookmard_select_item_bg_night);
		    folderList.setBackgroundResource(R.color.bg_night);
		    folderList.setDivider(getResources().getDrawable(R.drawable.bookmark_list_divider_night));
		    folderList.setDividerHeight(2);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		BookmarksLoader result = null;
		if (id == 1) {
			// The string concatenation turns a missing extra into the text "null". For example,
			// folderSource "42" gives the args {"42", "0"}, which select the rows whose parent is
			// 42 and whose deleted flag is 0.
			result = new BookmarksLoader(this, "2345.com", accountId);
			String selectionArgs [] = {""+folderSource, "0"};
			result.setSelection("parent=? and deleted=?");
			result.setSelectionArgs(selectionArgs);
		}
		return result;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor closes the previous cursor, if there was one.
		folderAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		folderAdapter.changeCursor(null);
	}
	
	class FolderAdapter extends ResourceCursorAdapter {

		public FolderAdapter(Context context, int layout, Cursor c) {
			// The true argument asks the adapter to requery automatically when the cursor's
			// content changes.
			super(context, layout, c, true);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates the row layout given in the constructor; the holder is made once per view
			// and reused through the tag in bindView.
			View mView = super.newView(context, cursor, parent);
			if(nightMode){
				mView.setBackgroundResource(R.drawable.history_list_item_selector_night);
			}
			mView.setTag(new ViewHolder(mView));
			return mView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Columns are read by fixed index (1 url, 2 title, 3 icon, 6 folder flag, and 9 in
			// onItemClick), so these indexes depend on the column order of the loader's cursor.
			String isFolder = cursor.getString(6);//0 is link 1 is folder
			String title = cursor.getString(2);
			String url = cursor.getString(1);
			ViewHolder holder = (ViewHolder)view.getTag();
			// Folder rows show the arrow and hide the URL line, and link rows do the reverse; each
			// branch sets visibility explicitly because views are recycled between both kinds.
			if (isFolder.equals("1")) {
				holder.iconView.setImageResource(R.drawable.bookmark_folder);
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.titleView.setText(title);
				holder.urlView.setVisibility(View.GONE);
			} else {
				holder.arrowView.setVisibility(View.GONE);
				holder.titleView.setText(title);
				holder.urlView.setText(url);
				holder.urlView.setVisibility(View.VISIBLE);
				byte[] bytes = cursor.getBlob(3);// 获取图标的byte数组  
	            // A null blob means no stored icon, so the globe icon is used; a blob that fails
	            // to decode gives a null bitmap, which leaves the image empty.
	            if (bytes != null) {  
					BitmapFactory.Options opts = new BitmapFactory.Options();
	                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	                Bitmap img = BitmapFactory.decodeByteArray(bytes, 0,
	                        bytes.length, opts);// 将byte数组转换成Bitmap
	                holder.iconView.setImageBitmap(img);
	            } else {  
	                holder.iconView.setImageResource(R.drawable.addressbar_globe_ico);  
	            }  
			}	
		}	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a cursor adapter, getItem returns the shared cursor already moved to this position.
		Cursor cursor = (Cursor)folderAdapter.getItem(position);
		int isFolder = cursor.getInt(6);
		// Any nonzero value counts as a folder.
		boolean folder = isFolder != 0;
		if (folder) {// 书签文件夹
			// Column 9 becomes the child screen's source id, which it then uses as its parent
			// filter.
			String source = cursor.getString(9);
			String title = cursor.getString(2);
			Intent intent = new Intent(this,BookmarkFolderActivity.class);
			intent.putExtra(INTENT_EXTRA_TITLE, title);
			intent.putExtra(INTENT_EXTRA_SOURCE, source);
			this.overridePendingTransition(R.anim.bookmark_folder_in, R.anim.bookmark_folder_out);
			startActivity(intent);
		} else { //链接
			MobclickAgent.onEvent(this, "pc_web_click");
			String url = cursor.getString(1);
			// An empty or null URL makes the tap do nothing, though the analytics event above has
			// already been recorded.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			newIntent.setClass(this, BrowserActivity.class);
			// CLEAR_TOP: if a browser activity already exists in the task, the activities above
			// it, this one included, are finished and the intent goes to that existing instance.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
		}
	}
	
	/**
	 * Inner class, so it can read the activity's nightMode and resources; night mode only changes
	 * the text colours.
	 */
	class ViewHolder {
		private TextView titleView;
		private TextView urlView;
		private ImageView iconView;
		private ImageView arrowView;
		
		public ViewHolder(View view) {
			titleView = (TextView)view.findViewById(R.id.folder_urlname);
			urlView = (TextView)view.findViewById(R.id.folder_urllink);
			iconView = (ImageView)view.findViewById(R.id.folder_icon);
			arrowView = (ImageView)view.findViewById(R.id.folder_arrow);
			if(nightMode){
				titleView.setTextColor(getResources().getColor(R.color.list_title_color_night));
				urlView.setTextColor(getResources().getColor(R.color.list_url_color_night));
			}
		}
	}

	@Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}
}
