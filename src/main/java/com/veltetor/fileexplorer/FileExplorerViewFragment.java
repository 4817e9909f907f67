/*
 * Shows a grid of six file categories with a per-category count, and fills those counts by
 * scanning storage in the background. onCreateView builds the category list and adapter and then
 * calls startSearch, which queues three loaders on a three-thread pool so packages, media and
 * documents are scanned concurrently. Each loader writes its results into the fragment's public
 * lists and count fields, then sends a message to UpdateHandler. The handler rewrites every
 * summary from the current list sizes and refreshes the grid. A tap on a category opens
 * FileSearchPagerActivity with the grid position as its type.
 */
package com.veltetor.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.util.StorageUtils;
import com.browsermini.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileExplorerViewFragment extends Fragment {

	public static FileItem instance = null;
	private List<SearchGroup> fileItems;
	public FileTypeAdapter adapter;
	final FileScanner scanner = new FileScanner();
	/**
	 * Three threads, so the three loaders queued by startSearch can all run at once;
	 * searchImagesInBackground also uses this pool.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * These lists and the flags and counts below are written by loader threads and read by
	 * updateCounts on the handler's thread.
	 */
	public List<FileItem> imageList = new ArrayList<FileItem>();
	public List<FileItem> packageList = new ArrayList<FileItem>();
	public List<FileItem> videoList = new ArrayList<FileItem>();
	public List<FileItem> musicList = new ArrayList<FileItem>();
	public List<FileItem> documentList = new ArrayList<FileItem>();
	public List<FileItem> otherList = new ArrayList<FileItem>();

	public int imageCount, partPackageCount, documentCount;
	private boolean nightMode;
	public View rootView;

	public boolean partPackagesLoaded, allPackagesLoaded;
	public boolean imagesLoaded;
	public boolean videosLoaded;
	public boolean musicLoaded;
	public boolean partDocumentsLoaded;
	public boolean documentsLoaded;
	public boolean othersLoaded;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * fragment, so messages from loader threads are handled on that thread.
	 */
	public Handler handler = new UpdateHandler(FileExplorerViewFragment.this);

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					FileSearchPagerActivity.class);
			// The grid position is passed through unchanged; positions 0 to 5 match the order set
			// up in initFileTypes.
			intent.putExtra("select_type", position);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive
	 * after it is gone.
	 */
	private static class UpdateHandler extends Handler {
		private WeakReference<FileExplorerViewFragment> fragmentRef;
		public UpdateHandler(FileExplorerViewFragment fragment) {
			super();
			this.fragmentRef=new WeakReference<FileExplorerViewFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if(fragmentRef !=null){
				if(fragmentRef.get() !=null){
					fragmentRef.get().updateCounts();
				}
			}

			if(fragmentRef != null ){
				if(fragmentRef.get() != null ){
					fragmentRef.get().adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private boolean scanStarted = false;

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Adds the six categories in order with positions 0 to 5 and a zero count; updateCounts and
	 * the click handler depend on this index order.
	 */
	void initFileTypes() {
		SearchGroup item = new SearchGroup();
		item.position = 0;
		item.ResId = R.drawable.apk_icon_01;
		item.label = "安装包";

		item.summary = "共 0 个";
		fileItems.add(item);

		item = new SearchGroup();
		item.position = 1;
		item.ResId = R.drawable.apk_icon_02;
		item.label = "图片";
		item.summary = "共 0 个";
		fileItems.add(item);

		item = new SearchGroup();
		item.position = 2;
		item.ResId = R.drawable.apk_icon_03;
		item.label = "视频";
		item.summary = "共 0 个";
		fileItems.add(item);

		item = new SearchGroup();
		item.position = 3;
		item.ResId = R.drawable.apk_icon_04;
		item.label = "音乐";
		item.summary = "共 0 个";
		fileItems.add(item);

		item = new SearchGroup();
		item.position = 4;
		item.ResId = R.drawable.apk_icon_05;
		item.label = "文档";
		item.summary = "共 0 个";
		fileItems.add(item);

		item = new SearchGroup();
		item.position = 5;
		item.ResId = R.drawable.apk_icon_06;
		item.label = "其他";
		item.summary = "共 0 个";
		fileItems.add(item);
	}

	/**
	 * Needs fileItems from onCreateView. The image summary uses imageCount, the value returned by
	 * the image scan, while the other categories use list sizes, so a list still being filled
	 * shows its size so far. A null list counts as 0.
	 */
	void updateCounts() {
		if (packageList == null) {
			fileItems.get(0).summary = "共 0 个";
		} else {
			fileItems.get(0).summary = "共 " + packageList.size() + " 个";
		}
		fileItems.get(1).summary = "共 " + imageCount + " 个";
		if (videoList == null) {
			fileItems.get(2).summary = "共 0 个";
		} else {
			fileItems.get(2).summary = "共 " + videoList.size() + " 个";
		}
		if (musicList == null) {
			fileItems.get(3).summary = "共 0 个";
		} else {
			fileItems.get(3).summary = "共 " + musicList.size() + " 个";
		}
		if (documentList == null) {
			fileItems.get(4).summary = "共 0 个";
		} else {
			fileItems.get(4).summary = "共 " + documentList.size() + " 个";
		}
		if (otherList == null) {
			fileItems.get(5).summary = "共 0 个";
		} else {
			fileItems.get(5).summary = "共 " + otherList.size() + " 个";
		}
	}

	/**
	 * Only the first call starts scanning; later calls just redisplay counts from whatever the
	 * loaders have gathered so far.
	 */
	public void startSearch(Activity activity) {
		if (scanStarted) {
			updateCounts();
			adapter.notifyDataSetChanged();
		} else {
			scanStarted = true;
			Log.v("search", "start...");
			// Asks the media scanner to scan the external storage root before the loaders query
			// it.
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file:////"
									+ Environment.getExternalStorageDirectory())));

			executor.execute(new PackagesLoader(this));
			executor.execute(new MediaLoader(this));
			executor.execute(new DocumentsLoader(this));
			Log.v("search", "end...");
		}
	}

	public void loadImages() {
		if (imageList == null) {
			imageList = new ArrayList<FileItem>();
		}
		// imageList is passed in to be filled, and the returned value becomes imageCount.
		imageCount = scanner.loadImageBuckets(imageList, getActivity());
		moveSpecialFoldersToTop();
		Log.v("search", "images end");
		imagesLoaded = true;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Scans in two stages into the same list: the first pass's size is stored in partPackageCount
	 * and announced, then the full pass adds to the list and sends a second message.
	 */
	public void loadPackages() {
		if (packageList == null) {
			packageList = new ArrayList<FileItem>();
		}
		scanner.scanApks(packageList);
		partPackageCount = packageList.size();
		Log.v("search", "part packages end");
		partPackagesLoaded = true;
		handler.sendEmptyMessage(102);
		
		scanner.scanAllApks(packageList);
		Log.v("search", "all packages end");
		allPackagesLoaded = true;
		handler.sendEmptyMessage(103);
	}

	/**
	 * Images are loaded first and announced, then videos and music. Unlike the image list, both of
	 * those lists are replaced with the lists the scanner returns.
	 */
	public void loadMedia() {
		if (imageList == null) {
			imageList = new ArrayList<FileItem>();
		}
		imageCount = scanner.loadImageBuckets(imageList, getActivity());
		moveSpecialFoldersToTop();

		Log.v("search", "images end");
		imagesLoaded = true;
		handler.sendEmptyMessage(1);

		videoList = scanner.getVideoFiles(getActivity());
		Log.v("search", "videos end");
		videosLoaded = true;
		handler.sendEmptyMessage(2);

		musicList = scanner.getAudioFiles(getActivity());
		Log.v("search", "musics end");
		musicLoaded = true;
		handler.sendEmptyMessage(3);
	}

	/**
	 * Runs in three stages, each announced separately: the first document pass, the full document
	 * pass into the same list, and finally the list of other files, which replaces otherList.
	 */
	public void loadDocumentsAndOthers() {
		if (documentList == null) {
			documentList = new ArrayList<FileItem>();
		}
		scanner.scanDocuments(documentList);
		documentCount = documentList.size();
		Log.v("search", "part documents end");
		partDocumentsLoaded = true;
		handler.sendEmptyMessage(100);
		
		scanner.scanAllDocuments(documentList);
		Log.v("search", "documents end");
		documentsLoaded = true;
		handler.sendEmptyMessage(101);
		
		otherList = scanner.getAllFiles();
		Log.v("search", "others end");
		othersLoaded = true;
		handler.sendEmptyMessage(5);
	}

	/**
	 * Reloads only the images on the shared pool, after the same media scanner request that
	 * startSearch sends.
	 */
	public void searchImagesInBackground() {
		Log.v("searchImageInBackground", "start...");
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file:////"
								+ Environment.getExternalStorageDirectory())));
		FileScanner scanner = new FileScanner();
		executor.execute(new ImagesLoader(this));
		Log.v("searchImageInBackground", "end...");
	}

	/**
	 * 把有重大意义的文件夹放进顶部
	 */
	private void moveSpecialFoldersToTop() {
		FileItem one = null;
		FileItem two = null;

		// Matches folder names exactly; if several items share a name, the last match wins.
		for (FileItem item : imageList) {
			if (item.name.equals("2345Pictures")) {
				two = item;
			}
			if (item.name.equals("2345Screenshot")) {
				one = item;
			}
		}

		// one is moved first and two second, so when both exist, two ends up at index 0 and one at
		// index 1.
		if (one != null && imageList.contains(one)) {
			imageList.remove(one);
			imageList.add(0, one);
		}
		if (two != null && imageList.contains(two)) {
			imageList.remove(two);
			imageList.add(0, two);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		nightMode = AppSettings.getInstance().isNightMode();
		// Registers this fragment in the static ThumbnailCache.fragment field.
		ThumbnailCache.getBitmapCache();
		ThumbnailCache.fragment = this;

		// Night mode picks the layout here and is also passed to the adapter.
		if(nightMode) {
			rootView = inflater.inflate(R.layout.file_explorer_list2_n, container, false);
		}else{
			rootView = inflater.inflate(R.layout.file_explorer_list2, container, false);
		}
		GridView gridView = (GridView) rootView.findViewById(R.id.gridview);

		// fileItems must exist before startSearch below, because handler messages call
		// updateCounts on it.
		fileItems = new ArrayList<SearchGroup>();
		initFileTypes();
		adapter = new FileTypeAdapter(rootView.getContext()
				.getApplicationContext(), fileItems, nightMode);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		startSearch(getActivity());

		//底部助手展示
		TextView assist = (TextView)rootView.findViewById(R.id.assistant_dl_tv_assist);
		assist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clickEnabled ignores taps for 1000 ms after each accepted tap, so a quick double
				// tap starts only one download.
				if(clickEnabled){
					clickEnabled = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickEnabled = true;
						}
					},1000);
					String url = "https://downloads.example/mobile/appmarket.apk";
					DownloadUtils.startDownload(getActivity(),
							url, 5*1024*1024, null,
							"application/vnd.android.package-archive");
				}

			}
		});
		//存储空间余量展示
		TextView textView = (TextView)rootView.findViewById(R.id.assistant_bottom_tv);
		// The free-space label keeps its layout text when no activity is attached or the reported
		// size is empty.
		if(getActivity() != null){
			String size = StorageUtils.getAvailableSize(getActivity());
			if(!TextUtils.isEmpty(size)){
				textView.setText("可用容量"+size);
			}
		}
		
		return rootView;
	}
	private boolean clickEnabled = true;


	/**
	 * The loaders share one pattern: each holds the fragment weakly, and if it has been collected
	 * by the time the pool runs the task, the task does nothing.
	 */
	private static class PackagesLoader implements Runnable {
		private WeakReference<FileExplorerViewFragment> fragmentRef;;

		PackagesLoader(FileExplorerViewFragment fragment) {
			this.fragmentRef = new WeakReference<FileExplorerViewFragment>(fragment);
		}

		@Override
		public void run() {

			if(null != fragmentRef){
				if (null != fragmentRef.get()){
					fragmentRef.get().loadPackages();
				}
			}
		}

	}

	private static class MediaLoader implements Runnable {

		private WeakReference<FileExplorerViewFragment> fragmentRef;;

		MediaLoader(FileExplorerViewFragment fragment) {
			this.fragmentRef = new WeakReference<FileExplorerViewFragment>(fragment);
		}

		@Override
		public void run() {
			if (null != fragmentRef) {
				if (null != fragmentRef.get()) {
					fragmentRef.get().loadMedia();
				}
			}
		}

	}

	private static class DocumentsLoader implements Runnable {

		private WeakReference<FileExplorerViewFragment> fragmentRef;;

		DocumentsLoader(FileExplorerViewFragment fragment) {
			this.fragmentRef = new WeakReference<FileExplorerViewFragment>(fragment);
		}

		@Override
		public void run() {
			if (null != fragmentRef) {
				if (null != fragmentRef.get()) {
					fragmentRef.get().loadDocumentsAndOthers();
				}
			}
		}

	}

	private static class ImagesLoader implements Runnable {

		private WeakReference<FileExplorerViewFragment> fragmentRef;;

		ImagesLoader(FileExplorerViewFragment fragment) {
			this.fragmentRef = new WeakReference<FileExplorerViewFragment>(fragment);
		}

		@Override
		public void run() {
			if (null != fragmentRef) {
				if (null != fragmentRef.get()) {
					fragmentRef.get().loadImages();
				}
			}
		}

	}

}
