/*
 * Hosts a two-page pager, a downloads list and a file explorer, under a sliding tab strip and a
 * title bar that swaps between a normal and a greyed selection-mode variant. onCreate wires the
 * views, starts the download service and, when opened from a notification with state 2, writes
 * visibility 2 to that download's row. onNewIntent does the same after jumping to page 0. While
 * the activity is resumed, a RefreshThread polls external storage every five seconds and posts
 * free and total figures to the UI thread. onStop sets the shared stopped flag that ends that
 * loop, and the adapter stores the fragments it builds in activity fields for back handling and
 * space updates.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.AppSettings;
import com.veltetor.downloadprovider.downloads.DownloadContract;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.util.TimeFormatter;
import com.veltetor.util.Logger;
import com.veltetor.util.StorageUtils;
import com.veltetor.fileexplorer.FileExplorerViewFragment;
import com.veltetor.fileexplorer.ThumbnailCache;
import com.veltetor.search.ControlScrollSlidingTabStrip;
import com.veltetor.widget.LockableViewPager;
import com.browsermini.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载管理界面
 */
public class DownLoadPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    /**
     * Locked by setMyTitle while a selection is active, so the user cannot swipe to the other page
     * mid-selection.
     */
    private LockableViewPager pager;
    private ControlScrollSlidingTabStrip tabStrip;
    private DownloadPagerAdapter pagerAdapter;
    /**
     * Package-private and filled only by the adapter; it stays null until page 0 is built or
     * restored, which is why onBackPressed and refreshStorageInfo check it.
     */
    DownloadListFragment downloadFragment;
    private TextView sdcardInfoText;
    private ProgressBar sdcardProgress;

    /**
     * Set in onStop and cleared in onResume; RefreshThread reads it through its weak reference at
     * the top of each loop pass.
     */
    private boolean stopped = false;
	/**
	 * The current poller; onResume asks any previous one to stop before replacing it.
	 */
	private RefreshThread refreshThread;

	/**
	 * Paired with disabledContainer: setMyTitle shows exactly one of the two title bars at a time.
	 */
	private FrameLayout enabledContainer;

	private FrameLayout disabledContainer;
	private TextView titleText;
	private TextView disabledTitleText;
	private View backView;

	private ImageView backImage;
	private ImageView disabledBackImage;
	/**
	 * Base title; setMyTitle appends an integer count to it in parentheses.
	 */
	private String title;
	private boolean nightMode;

	/**
	 * count must be non-null. An Integer is appended to title, so 3 gives title + "(3)". Any other
	 * object replaces the whole title with its toString().
	 */
	public void setMyTitle(Object count, boolean hasSelect) {
		String myTitle;
		if(count instanceof Integer){
			myTitle = title+"(" + count + ")";
		}else{
			myTitle = count.toString();
		}
		// Selection mode: locks paging, shows the greyed title and back image, and hides the
		// normal set; only the greyed text receives the new title.
		if(hasSelect){
			pager.setLocked(true);
			disabledContainer.setVisibility(View.VISIBLE);
			disabledTitleText.setVisibility(View.VISIBLE);
			disabledBackImage.setVisibility(View.VISIBLE);		
			enabledContainer.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.INVISIBLE);
			backImage.setVisibility(View.INVISIBLE);
			disabledTitleText.setText(myTitle);
			disabledTitleText.setTextColor(getResources().getColor(R.color.white_fileexplor_disable));
			if(nightMode){
				disabledBackImage.setBackgroundResource(R.drawable.actionbar_back_btn_gray_press);
			}else{
				disabledBackImage.setBackgroundResource(R.drawable.actionbar_back_btn_gray_press);
			}
		}else{
			// Leaving selection mode unlocks paging and restores the normal title bar, which
			// receives the new title.
			pager.setLocked(false);
			disabledContainer.setVisibility(View.INVISIBLE);
			disabledTitleText.setVisibility(View.INVISIBLE);
			disabledBackImage.setVisibility(View.INVISIBLE);		
			enabledContainer.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.VISIBLE);
			titleText.setText(myTitle);
		}
		
	}
	/**
	 * Recolours the tabs with index 0 as the selected tab. The colour of the other tabs depends on
	 * hasSelect and nightMode, giving four combinations.
	 */
	public void setFileManageText(boolean hasSelect){
        if(!hasSelect){
        	if(nightMode){
				tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.download_tab_text_normal);	
			}else{
				tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.history_tab_text);	
			}
        }else{
        	if(nightMode){
				tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.download_tab_text_dis);	
			}else{
				tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.textdisenable);	
			}
        	
        }
	}

	FileExplorerViewFragment fileFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read once per creation; a theme change takes effect only when the activity is recreated.
        nightMode = AppSettings.getInstance().isNightMode();
        setContentView(R.layout.download_pager_layout);   
        titleText = (TextView) findViewById(R.id.abs_title);
		backImage = (ImageView)findViewById(R.id.abs_back_img);
		titleText.setText(title);
        disabledTitleText = (TextView) findViewById(R.id.abs_title_disable);
		disabledBackImage = (ImageView)findViewById(R.id.abs_back_img_disable);      	
		enabledContainer = (FrameLayout) findViewById(R.id.framelayout_enable);
		disabledContainer = (FrameLayout) findViewById(R.id.framelayout_disable);
		setSystemBarTint(this);
		backView = findViewById(R.id.abs_back);
		// The back arrow finishes directly, so unlike the system back key it does not give the
		// download fragment a chance to consume the press.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = "下载管理";
		titleText.setText(title);
        pager = (LockableViewPager) findViewById(R.id.pager);
        tabStrip = (ControlScrollSlidingTabStrip) findViewById(R.id.pager_sliding_tab);

        // The adapter is set before tabStrip.setViewPager so the strip can read page count and
        // titles from it.
        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.urlenter_tab_text_size));
		// Night mode also recolours the strip background, its underline and the divider view; the
		// divider is looked up optionally because the layout may not contain it.
		if(nightMode){
			tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.download_tab_text_normal);	
			tabStrip.setBackgroundColor(getResources().getColor(R.color.download_list_n));
			tabStrip.setUnderlineColor(getResources().getColor(R.color.download_line_color_n));
			View view = findViewById(R.id.interval_urlbar);
			if(null != view) {
				view.setBackgroundColor(getResources().getColor(R.color.download_line_color_n));
			}
		}else{
			tabStrip.setTabColors(0, R.color.history_tab_text_select, R.color.history_tab_text);	
		}
        // Page changes are received through the tab strip, which drives onPageSelected
        // recolouring.
        tabStrip.setOnPageChangeListener(this);  
        // Runs on every creation; starting an already running service just delivers another start
        // command to it.
        startDownloadService();

        sdcardInfoText = (TextView) findViewById(R.id.sdcard_info);
        sdcardProgress = (ProgressBar) findViewById(R.id.sdcard_info_progress);
        Bundle bundle = getIntent().getExtras();
        // Only launches tagged "notice" are handled, and only downloadState 2 acts. The row whose
        // _id equals downloadId gets visibility 2. A missing id becomes the argument "-1".
        if (bundle != null && bundle.getString("from") != null && "notice".equals(bundle.getString("from"))) {
            int downloadStatus = bundle.getInt("downloadState", -1);
            switch (downloadStatus) {
                case 2:
                    ContentValues values = new ContentValues();
                    values.put("visibility", Integer.valueOf(2));
                    getContentResolver().update(DownloadContract.CONTENT_URI, values, "_id == ? ",
                            new String[]{bundle.getInt("downloadId", -1) + ""});
                    break;
            }
        }
    }

	@Override
	protected void onDestroy() {
		// Clears static references into this activity's fragments and views so those fields hold
		// nothing from a destroyed instance.
		ThumbnailCache.fragment=null;
		if(fileFragment != null){
			fileFragment.rootView=null;
		}
		DownloadUtils.dirView=null;
		DownloadUtils.availView=null;
		super.onDestroy();
	}

	private void startDownloadService() {
        Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}
	/**
	 * Shows a cancelable dialog built from a layout with no listeners attached; back or an outside
	 * tap dismisses it.
	 */
	public void customAddDialog(Context context){
		Dialog dialog = new Dialog(context, R.style.CustomDialog);   
		LayoutInflater inflater = LayoutInflater.from(context);   
		View view = inflater.inflate(R.layout.delete_rource_files_dialog, null);   
		dialog.setContentView(view);
		dialog.setCancelable(true);     
		dialog.setCanceledOnTouchOutside(true);       
		dialog.show();   
	}

    @Override
	public void onResume() {
		super.onResume();
        // Any old poller is asked to stop first. It exits at its next loop check, after its
        // current sleep, so two threads can briefly overlap.
        if (refreshThread != null) {
            refreshThread.requestStop();
        }
        // cleared so the new thread keeps running after returning from onStop
        stopped = false;
        refreshThread = new RefreshThread(this);
        refreshThread.start();
	}

    @Override
    protected void onStop() {
        super.onStop();
        // The poller notices this at its next pass, up to five seconds later, since the flag is
        // only checked between sleeps.
        stopped = true;
    }

	public void setCurrentItem(Context context) {
	    // A null pager means onCreate has not run on this instance, so a fresh activity is
	    // launched. NEW_TASK is set because context may not be an Activity. Otherwise the
	    // downloads page is selected.
	    if (pager == null) {
            Intent intent = new Intent(context, DownLoadPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            pager.setCurrentItem(0);
        }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle=intent.getExtras();
        if (bundle != null && bundle.getString("from") != null && "notice".equals(bundle.getString("from"))) {
            // Jumps to the downloads page before applying the same notification update that
            // onCreate performs.
            if(pager.getCurrentItem()!=0){
                pager.setCurrentItem(0);
            }

            int downloadStatus = bundle.getInt("downloadState", -1);
            switch (downloadStatus) {
                case 2:
                    ContentValues values = new ContentValues();
                    values.put("visibility", Integer.valueOf(2));
                    getContentResolver().update(DownloadContract.CONTENT_URI, values, "_id == ? ",
                            new String[]{bundle.getInt("downloadId", -1) + ""});
                    break;
            }
        }
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result code pair is handled. The returned "key" extra becomes the
		// storage path text, and both static DownloadUtils views must be non-null here.
		if(requestCode==302 && resultCode==250){
			TextView storagePathText=DownloadUtils.dirView;
			storagePathText.setText(data.getStringExtra("key"));
			TextView sdcardInfoText=DownloadUtils.availView;
		    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		    	String custompath=storagePathText.getText().toString().trim();				    	
		    	String external=StorageUtils.getExternalStoragePath();
		    	String secondary=StorageUtils.getSecondaryStoragePath(DownLoadPagerActivity.this);
		    	// Picks the label by substring match. If external is "/storage/emulated/0", a path
		    	// "/storage/emulated/0/Download" gets the external label. A path matching neither
		    	// root, or an empty path, hides the label.
		    	if(!TextUtils.isEmpty(custompath)){
		    		if(!TextUtils.isEmpty(external) && custompath.contains(external)){
		    			sdcardInfoText.setVisibility(View.VISIBLE);
		    			sdcardInfoText.setText(StorageUtils.getExternalStorageLabel(DownLoadPagerActivity.this));
		    		}else if(!TextUtils.isEmpty(secondary) && custompath.contains(secondary)){
		    			sdcardInfoText.setVisibility(View.VISIBLE);
		    			sdcardInfoText.setText(StorageUtils.getSecondaryStorageLabel(DownLoadPagerActivity.this));
		    		}else{
		    			sdcardInfoText.setVisibility(View.INVISIBLE);
		    		}
		    	}else{
		    		sdcardInfoText.setVisibility(View.INVISIBLE);
		    	}
		    }else{
		    	sdcardInfoText.setVisibility(View.INVISIBLE);
		    }
			
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onPause() {
		super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The download fragment gets the first chance; a true return from handleBack means it
        // consumed the press and the activity stays open.
        if (downloadFragment == null || !downloadFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    public class DownloadPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page 0 is the downloads list and page 1 the file explorer; getItem's switch must match
         * this order.
         */
        private final String[] TITLES = { "下载", "文件" };

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, FragmentPagerAdapter returns fragments the FragmentManager kept
            // without calling getItem, so the activity fields are reassigned here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DownloadListFragment) {
                downloadFragment = (DownloadListFragment) item;
            } else if (item instanceof FileExplorerViewFragment) {
                fileFragment = (FileExplorerViewFragment) item;
            }
            return item;
        }

        /**
         * The adapter creates each fragment once and keeps it. The activity's fragment fields are
         * set here and in instantiateItem, so they stay null until their page is built or restored.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount limits positions to these two.
            Fragment fragment=null;
            switch (position) {
                case 0:
                    fragment = new DownloadListFragment();
					fragment.setHasOptionsMenu(true);
                    downloadFragment = (DownloadListFragment)fragment;
                    break;
                case 1:
                    fragment=new FileExplorerViewFragment();
                    fileFragment = (FileExplorerViewFragment)fragment;
                    break;
            }
            return fragment;
        }
    }

    /**
     * Runs on RefreshThread, so StatFs queries stay off the main thread and only view updates are
     * posted.
     */
    private void refreshStorageInfo() {
        long now = System.currentTimeMillis();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(external.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlock = stat.getBlockCount();
            long availableBlock = stat.getAvailableBlocks();
            // With blockSize 4096, 1,000,000 total blocks and 250,000 available, total is
            // 4,096,000,000 bytes, available 1,024,000,000, and the progress computes 100 - 25 =
            // 75 percent used.
            final long totalSpace = totalBlock * blockSize;
            final long availableSpace = availableBlock * blockSize;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdcardInfoText.setText(getString(R.string.sdcard_used_info,
                            Formatter.formatFileSize(getApplicationContext(), availableSpace),
                            Formatter.formatFileSize(getApplicationContext(), totalSpace)));
                    // The used percentage is computed in double and truncated to int by the cast.
                    sdcardProgress.setProgress((int) (100 - (availableSpace * 100.0 / totalSpace)));
					if(downloadFragment!=null){
						downloadFragment.setAvailableSpace(StorageUtils.getAvailableSpaceText(getApplicationContext()));
					}
                }
            });

        } else {
            // With no mounted external storage, the whole bottom bar is hidden; nothing in this
            // class shows it again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                }
            });
        }
        // Logs how long this refresh took, measured from the time read on entry.
        Logger.debug("gg", "getDurtion:" + TimeFormatter.getDuration(now, System.currentTimeMillis()));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
		// Recolours with the newly selected index i so the highlighted tab follows the page.
		if(nightMode){
			tabStrip.setTabColors(i, R.color.history_tab_text_select, R.color.download_tab_text_normal);	
		}else{
			tabStrip.setTabColors(i, R.color.history_tab_text_select, R.color.history_tab_text);	
		}
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Static and holding only a weak reference, so a sleeping poller does not keep the activity
     * alive.
     */
    static class RefreshThread extends Thread {
        private WeakReference<DownLoadPagerActivity> activityRef;
        /**
         * Volatile so a stop requested from the main thread is seen by the polling thread.
         */
        private volatile boolean stopRequested = false;
        public RefreshThread(DownLoadPagerActivity activity) {
            activityRef = new WeakReference<DownLoadPagerActivity>(activity);
        }

        private void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            // All conditions are re-read each pass. The loop ends when the activity is collected,
            // stopped is set, or requestStop was called.
            while (activityRef != null && activityRef.get() != null && !activityRef.get().stopped && !stopRequested) {
                Log.d("gg", "获取信息");
                // Checked again because the weak reference can be cleared between the loop test
                // and this call.
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().refreshStorageInfo();
                }
                try {
                    // An interrupt only logs its stack trace; the loop carries on to its next
                    // condition check.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
            Log.d("gg", "线程停止");
        }
    }

	/**
	 * Delegates to the base class's tint routine; onCreate calls it after the title views are
	 * bound.
	 */
	@Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}
}
