/*
 * Hosts the file search pager. It reads the select type and the from-browser flag from the intent,
 * picks the starting page and base title, and draws a header whose title and back button follow
 * the pages' edit mode. If no shared scan fragment exists, it adds its own view-less
 * FileExplorerViewFragment to feed the pages, and on destroy it clears the shared reference if
 * that reference is its own scan. A back press goes first to the pages through the adapter, then
 * to the image page's bucket reset, then to the default handling. It keeps references to the image
 * and bucket pages as the fragment manager attaches them.
 */
package com.veltetor.fileexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.AppSettings;
import com.veltetor.util.ThemeUtils;
import com.browsermini.R;

public class FileSearchPagerActivity extends BaseActivity {

        private ImageView disableBackImage;
        private ImageView backImage;
        private TextView disableTitleView;
        private TextView titleView;
        public FileSearchViewPager viewPager;
        FileSearchFragmentAdapter pagerAdapter;
        private String title;
        private FrameLayout disableContainer;
        private FrameLayout enableContainer;
        private View backButton;

        private View overlayView;
        private boolean nightMode;
        private boolean fromBrowser = false;
        /** The scan this screen started itself; it goes with the screen. */
        private FileExplorerViewFragment scan;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                nightMode = AppSettings.getInstance().isNightMode();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.file_search_layout);
                title = "文件管理";
                setContentView(R.layout.file_search_layout);
                setSystemBarTint(this);
                viewPager = (FileSearchViewPager) findViewById(R.id.pager);
                if (ThumbnailCache.fragment == null) {
                        // Reached without the downloads screen: the files tab's scan, with no view shown, feeds the pages.
                        scan = new FileExplorerViewFragment();
                        // Added with no container and no tag, so it never gets a view.
                        getSupportFragmentManager().beginTransaction().add(scan, null).commit();
                }

                // The select type defaults to 0, which opens the first page.
                int selectType = getIntent().getIntExtra("select_type", 0);
                fromBrowser = getIntent().getBooleanExtra("fromBrowser", false);

                pagerAdapter = new FileSearchFragmentAdapter(getSupportFragmentManager(), selectType, fromBrowser);
                viewPager.setAdapter(pagerAdapter);

                // For example, 1 opens the image page at position 2; 2, 3 and 5 share page 1; 0
                // and 4 share page 0. Any other value keeps the pager's initial page and the
                // default title.
                switch (selectType) {
                        case 0:
                                viewPager.setCurrentItem(0);
                                title = "安装包管理";
                                break;
                        case 1:
                                viewPager.setCurrentItem(2);
                                title = "图片管理";
                                break;
                        case 2: // 媒体
                                viewPager.setCurrentItem(1);
                                title = "视频管理";
                                break;
                        case 3: // 音乐
                                viewPager.setCurrentItem(1);
                                title = "音乐管理";
                                break;
                        case 5: // 其他
                                viewPager.setCurrentItem(1);
                                title = "其他管理";
                                break;
                        case 4:// 文档
                                viewPager.setCurrentItem(0);
                                title = "文档管理";
                                break;
                        default:
                                break;
                }

                titleView = (TextView) findViewById(R.id.abs_title);
                backImage = (ImageView) findViewById(R.id.abs_back_img);
                titleView.setText(title);
                disableTitleView = (TextView) findViewById(R.id.abs_title_disable);
                disableBackImage = (ImageView) findViewById(R.id.abs_back_img_disable);
                enableContainer = (FrameLayout) findViewById(R.id.framelayout_enable);
                disableContainer = (FrameLayout) findViewById(R.id.framelayout_disable);
                backButton = findViewById(R.id.abs_back);
                backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // On the image page in bucket mode, the header's back button
                                // returns to the image list, unless the screen came from the
                                // browser; in every other case it closes the screen.
                                if (viewPager != null && viewPager.getCurrentItem() == 2){
                                        if(imageFragment!=null&& imageFragment.isBucketImageMode() && !fromBrowser){
                                                imageFragment.resetToImages();
                                        }
                                        else{
                                                finish();
                                        }
                                }else {
                                        finish();
                                }
                        }
                });

                // The night mask view is removed again in onDestroy while it is still attached.
                if (nightMode) {
                        overlayView = new View(this);
                        ThemeUtils.applyNightMask(this, true, overlayView);
                }
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Clears the shared reference only when it points to this screen's own scan. A
                // scan that this screen did not start is left in place.
                if (ThumbnailCache.fragment == scan) {
                        ThumbnailCache.fragment = null;
                }
                // The getParent check ensures removeView is only called on an overlay that is
                // still attached.
                if (overlayView != null && overlayView.getParent() != null) {
                        getWindowManager().removeView(overlayView);
                }
        }

        /**
         * An Integer is shown as a count after the base title, for example 5 gives "图片管理(5)". Any
         * other object is used as is. When editMode is true, the disabled header is shown
         * instead.
         */
        public void setMyTitle(Object titleString, boolean editMode) {
                String title = titleString instanceof Integer ? this.title + "(" + titleString + ")" : titleString.toString();
                // Edit mode hides the normal header and shows the grey one in its place.
                if (editMode) {
                        disableContainer.setVisibility(View.VISIBLE);
                        disableTitleView.setVisibility(View.VISIBLE);
                        disableBackImage.setVisibility(View.VISIBLE);
                        enableContainer.setVisibility(View.INVISIBLE);
                        titleView.setVisibility(View.INVISIBLE);
                        backImage.setVisibility(View.INVISIBLE);
                        disableTitleView.setText(title);
                        disableTitleView.setTextColor(getResources().getColor(R.color.white_fileexplor_disable));
                        if (nightMode) {
                                disableBackImage.setBackgroundResource(R.drawable.actionbar_back_btn_gray_press);
                        } else {
                                disableBackImage.setBackgroundResource(R.drawable.actionbar_back_btn_gray_press);
                        }
                } else {
                        disableContainer.setVisibility(View.INVISIBLE);
                        disableTitleView.setVisibility(View.INVISIBLE);
                        disableBackImage.setVisibility(View.INVISIBLE);
                        enableContainer.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        backImage.setVisibility(View.VISIBLE);
                        titleView.setText(title);
                }

        }

        /**
         * Implemented by every page the adapter creates. Returning true means the page consumed
         * the press.
         */
        public interface BackHandler {
                boolean handleBack();
        }

        @Override
        public void onBackPressed() {
                // The image page's bucket reset is used only when no page consumed the press.
                if (!pagerAdapter.dispatchBackPress()) {
		if (imageFragment!=null && imageFragment.isBucketImageMode()) {
			imageFragment.resetToImages();
		} else {
                        super.onBackPressed();
		}
                }
        }

        /**
         * Set in onAttachFragment, and null until that page is attached.
         */
        public FileSearchBucketImageFragment bucketFragment;

        public FileSearchImageFragment imageFragment;

        @Override
        public void onAttachFragment(Fragment fragment) {
                try
                {
                        // An exact class comparison, so subclasses of these pages are not
                        // captured.
                        if(fragment.getClass()== FileSearchBucketImageFragment.class)
                        {
                                bucketFragment=(FileSearchBucketImageFragment)fragment;
                        }
                        else if(fragment.getClass()== FileSearchImageFragment.class)
                        {
                                imageFragment=(FileSearchImageFragment)fragment;
                        }
                }
                catch(Exception ex)
                {

                }
                super.onAttachFragment(fragment);

        }

        @Override
        public void setSystemBarTint(Activity act) {
                // Delegates to the base activity's changeSystemBarTint.
                changeSystemBarTint(act);
        }
}
