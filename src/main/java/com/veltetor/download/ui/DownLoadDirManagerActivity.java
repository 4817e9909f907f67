/*
 * Browses the folder that holds a downloaded file, whose location comes from the "extraPath" extra
 * as a URI, listing both folders and files. Tapping a folder follows the same sequence as a
 * breadcrumb tap: set currentPath, rebuild the path bar, refill the shared items list, and attach
 * a new ManagerListAdapter. Tapping a file hands it to an external viewer through ACTION_VIEW,
 * with a MIME type picked from its extension. Night mode is read once when the activity is created
 * and decides list colours and breadcrumb backgrounds.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.util.DisplayUtils;
import com.browsermini.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * 下载管理器 页面
 *
 */
public class DownLoadDirManagerActivity extends BaseActivity{
	private ListView listView = null;
	private ManagerListAdapter adapter;
	private ArrayList<DirItem> items = new ArrayList<DirItem>();
	private RelativeLayout pathLayout;// 路径栏容器
	private String currentPath = "";// 当前目录
	/**
	 * Read once when the activity is constructed; later setting changes do not reach an open
	 * screen.
	 */
	private boolean nightMode = AppSettings.getInstance().isNightMode();
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (items.get(position) != null) {
				// The path is assigned first; for a file row it is passed to openFile, and the bar
				// and list are left unchanged.
				currentPath = items.get(position).getFile().getPath();
				if (!items.get(position).getFile().isDirectory()) {// 若是具体文件，则打开
					openFile(currentPath);
				} else {
					updatePathBar();
					loadDirectory(currentPath, items);
					adapter = new ManagerListAdapter(DownLoadDirManagerActivity.this, items,nightMode);
					listView.setAdapter(adapter);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_downloaddirmanager);
		screenWidth = DisplayUtils.getScreenWidth(this);
		// 获取上一个页面传递过来的路径
		try {
			URI uri = new URI(getIntent().getStringExtra("extraPath"));
			String fileUrl = uri.getPath();
			currentPath = new File(fileUrl).getParent();
		} catch (URISyntaxException e) {
			// An empty path makes updatePathBar skip the bar entirely because of its length check.
			currentPath = "";
			e.printStackTrace();
		}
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

		// With density 3.0 this is -60 px; the negative margin overlaps neighbouring breadcrumbs.
		return (int)(-20*dm.density);
	}

	@Override
	public void setSystemBarTint(Activity activity){
		changeSystemBarTint(activity);
	}

	/**
	 * 获取指定目录下可供列表显示的目录和文件（ListView的源数据）
	 * @param dir 指定路径
	 * @param list 存储列表的容器
	 *
	 */
	private static void loadDirectory(String dir, ArrayList<DirItem> list) {
		if (list.size() != 0) {
			list.clear();
		}
		File f = new File(dir);
		File[] files = f.listFiles();
		ArrayList<DirItem> dirs = new ArrayList<DirItem>();
		if (null != files) {
			for (File ff : files) {
				DirItem di = new DirItem();
				// Unlike the chooser screen, this listing keeps both folders and files.
				if (ff.isDirectory()) {
					di.setFile(ff);
					File[] fl = ff.listFiles();
					if (null != fl && fl.length != 0) {
						// Counts every entry, files and folders alike: 3 files and 2 folders give
						// 5.
						di.setChildCount(fl.length);
					} else {
						di.setChildCount(0);
					}
					dirs.add(di);
				}else{
					di.setFile(ff);
					// listFiles on a regular file returns null, so files get a child count of 0.
					File[] fl = ff.listFiles();
					if (null != fl) {
						di.setChildCount(fl.length);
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
		((TextView)findViewById(R.id.abs_title)).setText("下载管理");
		setSystemBarTint(this);
		findViewById(R.id.abs_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list_dir);
		scrollView = (HorizontalScrollView) findViewById(R.id.hscrollview);
		pathLayout = (RelativeLayout) findViewById(R.id.real_linearlayout);
		updatePathBar();
		loadDirectory(currentPath, items);
		// No adapter is set for an empty folder, but taps are still wired up.
		if (null != items && items.size() != 0) {
			adapter = new ManagerListAdapter(this, items,nightMode);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(itemClickListener);
		// Runs after the views exist, since it looks them up and restyles them.
		setNightMode(nightMode);
	}

	private HorizontalScrollView scrollView;
	private int screenWidth;

	/**
	 * 设置夜间模式
	 */
	public void setNightMode(Boolean flag) {
		// Only the night branch exists; when flag is false the layout's own colours stay.
		if (flag) {
			View lineabove = findViewById(R.id.lineabove) ;
			if(lineabove!=null){
				lineabove.setBackgroundColor(getResources().getColor(R.color.download_line_color_n));
			}
			View linebellow = findViewById(R.id.linebellow);
			if(linebellow!=null){
				linebellow.setBackgroundColor(getResources().getColor(R.color.download_line_color_n));
			}
			RelativeLayout real_linearlayout = (RelativeLayout) findViewById(R.id.real_linearlayout);
			if(real_linearlayout!=null){
				real_linearlayout.setBackgroundColor(getResources().getColor(R.color.download_list_n));
			}
			TextView textView = (TextView)findViewById(R.id.abs_title);
			if(textView!=null){
				textView.setTextColor(Color.parseColor("#9fabd6"));
			}
			ImageView imageView = (ImageView)findViewById(R.id.abs_back_img);
			if(imageView!=null){
				imageView.setBackgroundResource(R.drawable.ico_back_l_n);
			}
			listView.setBackgroundColor(getResources().getColor(R.color.download_back_n));
			listView.setSelector(R.drawable.download_select_item_bg_n);
			listView.setDivider(getResources().getDrawable(R.color.cardmanage_list_divider_color_n));
			listView.setDividerHeight(1);
		}
	}

	/**
	 * 更新上方路径栏
	 * 1.创建textview，加入路径栏并添加设置
	 * 2.布置layout，并控制滚动栏的位置
	 *
	 */
	private void updatePathBar() {
		// The length check also keeps substring(1) from running on an empty path.
		if (currentPath != null && currentPath.length() > 0) {
			final String paths[] = currentPath.substring(1).split("/");
			pathLayout.removeAllViews();

			// 创建textview，加入路径栏并加以设置
			if (paths != null) {
				for (int i = 0; i < paths.length; i++) {
					TextView tv = (TextView) View.inflate(this,R.layout.textview, null);
					tv.setText(paths[i]);

					// Same id scheme as the chooser: crumb i gets id i+1 and anchors RIGHT_OF id
					// i.
					tv.setId(i + 1);
					tv.setTextSize(14);
					tv.setTextColor(getResources().getColor(R.color.download_item_size));
					final int index = i;
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							currentPath = "";
							int j = 0;
							while (j <= index) {
								currentPath += "/" + paths[j];
								j++;
							}
							updatePathBar();
							loadDirectory(currentPath, items);
							adapter = new ManagerListAdapter(DownLoadDirManagerActivity.this, items,nightMode);
							listView.setAdapter(adapter);
						}
					});

					if (i == 0) {// 根目录
						// The first crumb and the following crumbs use different backgrounds, each
						// with a night variant.
						if(nightMode){
							tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg_n);
						}else{
							tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg);
						}
						RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						pathLayout.addView(tv, tv_lp);
					} else {
						if(nightMode){
							tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg_a_n);
						}else{
							tv.setBackgroundResource(R.drawable.downloaddirchoose_tv_bg_a);
						}
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						// The negative left margin makes this crumb overlap its left neighbour.
						lp.setMargins(getPadding(this), 0, 0, 0);
						lp.addRule(RelativeLayout.RIGHT_OF, i);
						pathLayout.addView(tv, lp);
					}
				}
			}

			// 设置路径栏显示位置
			pathLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// When the laid-out bar is wider than the screen, it scrolls right to
							// show the deepest crumb.
							int b = pathLayout.getWidth();
							if (screenWidth < b) {
								scrollView.scrollTo(b, 0);
							}
						}
					});
		}
	}

	/**
	 * 打开文件
	 *
	 */
	private void openFile(String path) {
		// Lowercased so the extension match ignores case: "Setup.APK" matches ".apk".
		final String path_low = path.toLowerCase();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		// Only these extensions get a data URI and MIME type; for any other file the intent goes
		// out without data or type.
		if (path_low.endsWith(".txt") || path_low.endsWith(".csv")) {
			intent.setDataAndType(uri, "text/plain");
		} else if (path_low.endsWith(".doc")|| path_low.endsWith(".docx")) {
			intent.setDataAndType(uri, "application/msword");
		} else if (path_low.endsWith(".ppt")|| path_low.endsWith(".pptx")) {
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (path_low.endsWith(".xls") || path_low.endsWith(".xlsx")) {
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (path_low.endsWith(".ppt")) {
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (path_low.endsWith(".apk")) {
			intent.setDataAndType(uri,"application/vnd.android.package-archive");
		}

		if (null != intent) {
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
