/*
 * Lets the user pick a download folder by browsing subdirectories, starting from the path passed
 * in the "filePath" extra. It can only confirm a folder under the SD card or phone storage root,
 * and only if that folder has more free bytes than the "contentLength" extra. Every move (list tap
 * or breadcrumb tap) follows the same order: set currentPath, rebuild the path bar and free-space
 * label, refill the shared dirItems list, then set a fresh DirListAdapter. On success the chosen
 * path goes back under KEY_FOLDERNAME with result code ResultCode.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BaseActivity;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.AppSettings;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.StorageUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载目录选择页面
 *
 */
public class DownLoadDirChoseActivity extends BaseActivity{
	private ListView dirListView = null;
	private DirListAdapter dirAdapter;
	/**
	 * Shared list that loadDirectory clears and refills in place; a new adapter is built over it
	 * after each refill.
	 */
	private ArrayList<DirItem> dirItems = new ArrayList<DirItem>();
	private RelativeLayout pathLayout;// 路径栏容器
	public final static String KEY_FOLDERNAME = "key";// 下载目录key
	/**
	 * Sent on success instead of RESULT_OK, so callers must compare against this value.
	 */
	public final static int ResultCode = 250;// 下载目录成功返回码
	public final static int browserRequest = 301;// 请求码,来自浏览器
	public final static int downloadPagerRequest = 302;// 请求码,来自下载分页
	/**
	 * Only used to check that external storage is mounted; null stops the list and its click
	 * listener from being set up.
	 */
	private String rootPath = null;// sdcard根目录
	private String currentPath = "";
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (dirItems.get(position) != null) {
				// Uses the tapped row's directory as the new current path before the bar and list
				// are rebuilt from it.
				currentPath = dirItems.get(position).getFile().getPath();
				updatePathBar();
				loadDirectory(currentPath, dirItems);
				dirAdapter = new DirListAdapter(DownLoadDirChoseActivity.this, dirItems);
				dirListView.setAdapter(dirAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_downloaddirchose);
		// Kept for the path-bar layout listener, which scrolls only when the bar is wider than
		// this.
		screenWidth = DisplayUtils.getScreenWidth(this);
		initViews();
		AppSettings.applyWindowSettings(this);
	}

	/**
	 * 计算路径栏中textview之间的左边距（负值，使其相互重叠）
	 * @return padding 返回padding值
	 *
	 */
	public static int getPadding(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// With density 2.0 this is -40 px, a negative left margin that makes each breadcrumb
		// overlap the previous one.
		return (int)(-20*dm.density);
	}

	@Override
	public void setSystemBarTint(Activity activity){
		changeSystemBarTint(activity);
	}

	/**
	 * 获取sdcard根目录
	 *
	 */
	private static String getExternalStoragePath() {
		File sdDir = null;
		// Storage counts as present only in the MEDIA_MOUNTED state; read-only or removed states
		// give null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		return sdDir != null ? sdDir.toString() : null;
	}

	/**
	 * 获取指定目录下可供列表显示的目录（ListView的源数据）
	 * @param dir 指定路径
	 * @param list 存储列表的容器
	 *
	 */
	private static void loadDirectory(String dir, ArrayList<DirItem> list) {
		// Clears the caller's list rather than replacing it, so the field reference stays the
		// same.
		if (list.size() != 0) {
			list.clear();
		}
		File f = new File(dir);
		// listFiles returns null for a non-directory or an I/O error, which leaves the list empty.
		File[] files = f.listFiles();
		ArrayList<DirItem> dirs = new ArrayList<DirItem>();
		if (null != files) {
			for (File ff : files) {
				// A DirItem is made for every entry but kept only for directories; plain files are
				// dropped.
				DirItem di = new DirItem();
				if (ff.isDirectory()) {
					di.setFile(ff);
					File[] fl = ff.listFiles();
					if (null != fl && fl.length != 0) {
						int p = 0;
						// Counts only subdirectories: a folder with 3 files and 2 folders gets a
						// child count of 2.
						for (File item : fl) {
							if (item.isDirectory()) {
								p++;
							}
						}
						di.setChildCount(p);
					} else {
						di.setChildCount(0);
					}
					dirs.add(di);
				}
			}
		}
		list.addAll(dirs);
	}

	private void initViews() {
		((TextView)findViewById(R.id.abs_title)).setText("下载路径选择");
		setSystemBarTint(this);
		findViewById(R.id.abs_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dirListView = (ListView) findViewById(R.id.list_dir);
		findViewById(R.id.buttonConfirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String SDPath = StorageUtils.getSdCardPath();
				String phonePath = StorageUtils.getPhoneStoragePath(DownLoadDirChoseActivity.this);
				// A plain substring test: the current path passes if it contains the SD root path,
				// and otherwise the phone storage root path.
				if (!TextUtils.isEmpty(SDPath) && currentPath.contains(SDPath)) {
					confirmSelection();
				} else if (!TextUtils.isEmpty(phonePath) && currentPath.contains(phonePath)) {
					confirmSelection();
				} else {
					CustomToast.makeToast(DownLoadDirChoseActivity.this, "请选择有效的目录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.buttonCancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		freeSpaceText = (TextView) findViewById(R.id.buttoncenter);
		// The first label always uses SD card free space; updateFreeSpaceText, called from
		// updatePathBar, then replaces it to match the current path.
		String freeSize = StorageUtils.getSdCardFreeSpace(this);
		if (!TextUtils.isEmpty(freeSize)) {
			freeSpaceText.setText("可用容量" + freeSize);
		} else {
			freeSpaceText.setVisibility(View.INVISIBLE);
		}
		scrollView = (HorizontalScrollView) findViewById(R.id.hscrollview);
		pathLayout = (RelativeLayout) findViewById(R.id.real_linearlayout);
		rootPath = getExternalStoragePath();
		if (rootPath == null) {
			// 没有SD卡
			CustomToast.makeToast(this, "没有sd卡", Toast.LENGTH_SHORT).show();
		} else {
			// The caller must supply the start directory in this extra.
			currentPath = getIntent().getStringExtra("filePath");
			// Defaults to 0, so with no size given any folder with at least one free byte can be
			// confirmed.
			contentLength = getIntent().getLongExtra("contentLength", 0L);
			updatePathBar();
			loadDirectory(currentPath, dirItems);
			// The adapter is set only when the start directory has subfolders, but the click
			// listener is attached anyway.
			if (null != dirItems && dirItems.size() != 0) {
				dirAdapter = new DirListAdapter(this, dirItems);
				dirListView.setAdapter(dirAdapter);
			}
			dirListView.setOnItemClickListener(itemClickListener);
		}
	}

	private TextView freeSpaceText;
	private long contentLength;
	private HorizontalScrollView scrollView;
	private int screenWidth;

	private void confirmSelection() {
		// Strictly greater: a folder whose free bytes equal the download size is rejected with a
		// toast.
		if (DownloadUtils.getAvailableBytes(new File(currentPath)) > contentLength) {
			Intent intent = new Intent();
			intent.putExtra(KEY_FOLDERNAME, currentPath);
			setResult(ResultCode, intent);
			finish();
		} else {
			CustomToast.makeToast(DownLoadDirChoseActivity.this, "该目录可用空间不足，请更换目录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Chooses the free-space source by which root the current path contains, checking the SD path
	 * first; the label is hidden if neither matches or the size string is empty.
	 */
	private void updateFreeSpaceText() {
		String SDPath = StorageUtils.getSdCardPath();
		String phonePath = StorageUtils.getPhoneStoragePath(DownLoadDirChoseActivity.this);
		if (!TextUtils.isEmpty(SDPath) && currentPath.contains(SDPath)) {
			String freeSize = StorageUtils.getSdCardFreeSpace(this);
			if (!TextUtils.isEmpty(freeSize)) {
				freeSpaceText.setText("可用容量" + freeSize);
				freeSpaceText.setVisibility(View.VISIBLE);
			} else {
				freeSpaceText.setVisibility(View.INVISIBLE);
			}
		} else if (!TextUtils.isEmpty(phonePath) && currentPath.contains(phonePath)) {
			String freeSize = StorageUtils.getPhoneFreeSpace(this);
			if (!TextUtils.isEmpty(freeSize)) {
				freeSpaceText.setText("可用容量" + freeSize);
				freeSpaceText.setVisibility(View.VISIBLE);
			} else {
				freeSpaceText.setVisibility(View.INVISIBLE);
			}
		} else {
			freeSpaceText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新路径栏
	 * 1.创建textview，加入路径栏并添加设置
	 * 2.布置layout，并控制滚动栏的位置
	 *
	 */
	private void updatePathBar() {
		if (currentPath != null) {
			updateFreeSpaceText();
			// Drops the leading slash before splitting: "/storage/emulated/0" gives ["storage",
			// "emulated", "0"], one breadcrumb per segment.
			final String paths[] = currentPath.substring(1).split("/");
			// Removes the old breadcrumbs so the bar is rebuilt from scratch for the new path.
			pathLayout.removeAllViews();

			// 创建textview，加入路径栏并加以设置
			if (paths != null) {
				for (int i = 0; i < paths.length; i++) {
					TextView tv = (TextView) View.inflate(this,
							R.layout.textview, null);
					tv.setText(paths[i]);

					// Ids start at 1, so crumb i (id i+1) can anchor RIGHT_OF crumb i-1, whose id
					// is i.
					tv.setId(i + 1);
					tv.setTextSize(14);
					tv.setTextColor(getResources().getColor(R.color.download_textcolor));
					final int index = i;
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Rebuilds the path from the first index+1 segments; tapping
							// "emulated" (index 1) gives "/storage/emulated".
							currentPath = "";
							int j = 0;
							while (j <= index) {
								currentPath += "/" + paths[j];
								j++;
							}
							updatePathBar();
							loadDirectory(currentPath, dirItems);
							dirAdapter = new DirListAdapter(DownLoadDirChoseActivity.this, dirItems);
							dirListView.setAdapter(dirAdapter);
						}
					});

					if (i == 0) {// 根目录
						tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg);
						RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						pathLayout.addView(tv, tv_lp);
					} else {
						tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg_a);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						// The negative margin from getPadding overlaps this crumb with the one to
						// its left.
						lp.setMargins(getPadding(this), 0, 0, 0);
						lp.addRule(RelativeLayout.RIGHT_OF, i);
						pathLayout.addView(tv, lp);
					}
				}
			}

			// 设置路径栏显示位置
			pathLayout
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Once the bar is laid out wider than the screen, it scrolls
									// fully right so the deepest folder stays visible.
									int b = pathLayout.getWidth();
									if (screenWidth < b) {
										scrollView.scrollTo(b, 0);
									}
								}
							});
		}
	}
}
