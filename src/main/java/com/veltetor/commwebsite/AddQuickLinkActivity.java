/*
 * Lets the user add a quick-link site, either by typing a name and URL or by picking an entry from
 * the bookmark and history pages in a two-tab pager. The add button saves the entry through
 * FastLinkManager, broadcasts an update and finishes. The pager fragments call back through
 * addQuickLinks, which fills both fields and tags the name field with "0" for a plain title/url
 * pair, or with "1" plus the bean for a recommended site. Two text watchers share the nameEmpty
 * and urlEmpty flags, so the add button is enabled only while both fields hold text. A global
 * layout listener compares the visible window frame with the root height to detect the soft
 * keyboard, and shows the shortcut bar above it while the URL field has focus.
 */
package com.veltetor.commwebsite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BaseActivity;
import com.veltetor.Browser;
import com.veltetor.browser.bookmark.BrowserBookmarksPageLite;
import com.veltetor.browser.history.BrowserHistoryPageLite;
import com.veltetor.util.DisplayUtils;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.UrlInputView;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.browsermini.R;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

/**
 * The focus listener serves both edit fields, QuickLinksListener receives picks from the pager
 * fragments, and UrlInputListener delivers back-key events from the URL view before the keyboard
 * handles them.
 */
public class AddQuickLinkActivity extends BaseActivity implements View.OnFocusChangeListener,
        QuickLinksBaseFrament.QuickLinksListener, AbsUrlInputView.UrlInputListener {
	private View rootView;
	private String title;
	private String url;
	private EditText nameEdit;
	private Button addButton;
	private ImageButton backButton;
	private TabHost tabHost;
	private LinearLayout prefixBar;
	protected RelativeLayout enter_url_bottom;
    protected InputMethodManager imm;
	private UrlInputView urlInput;
	/**
	 * Both flags start true to match the empty fields; each watcher updates only its own flag,
	 * then recomputes the button from both.
	 */
	boolean nameEmpty = true;
    boolean urlEmpty = true;
    private LockableViewPager viewPager;
	private TabsAdapter tabsAdapter;
	private UnderlinePageIndicator pageIndicator;
	private static String activityTag = "HisAndFavAndWebLitActivity";
	
	/*底部弹出键盘上快捷功能按钮*/
	protected final View.OnClickListener bottomBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's own label is the text inserted at the cursor in the URL field.
			String text = ((Button) v).getText().toString().trim();
			int selectionStart = urlInput.getSelectionStart();
			int selectionEnd = urlInput.getSelectionEnd();

			// The selectionStart > 0 guard keeps substring from reaching index -1. If the URL ends
			// in "abc." and ".com" is tapped, the existing dot is removed first, so the result is
			// "abc.com" rather than "abc..com".
			if (selectionStart > 0  && TextUtils.equals(".", urlInput.getText().toString().substring(selectionStart - 1, selectionStart))) {
				if (TextUtils.equals(".com", text) || TextUtils.equals(".cn", text)) {
					urlInput.getText().delete(selectionStart - 1, selectionStart);
					// The deletion shifted the cursor back by one, so the selection is read again
					// before it is used below.
					selectionStart = urlInput.getSelectionStart();
					selectionEnd = urlInput.getSelectionEnd();
				}
			}

			// Deleting the selected range first means a selection is replaced by the inserted text
			// rather than kept beside it.
			urlInput.getText().delete(selectionStart, selectionEnd);
			urlInput.getText().insert(urlInput.getSelectionStart(), text);
		}
	};
	
	public static final int URL_RESULT_OK = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quicklinks_layout);
        rootView = findViewById(R.id.quicklinks_root);
		setSystemBarTint(this);
        imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id has to be set up before tabs can be added to it.
		tabHost.setup();

	    tabHost.getTabWidget().setDividerDrawable(getResources().getDrawable(R.color.history_other_divider));
		
		backButton = (ImageButton) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameEdit = (EditText) findViewById(R.id.text_edit);
		nameEdit.addTextChangedListener(nameWatcher);
		nameEdit.setOnFocusChangeListener(this);

		urlInput = (UrlInputView) findViewById(R.id.url_edittext);
		urlInput.addTextChangedListener(urlWatcher);
		urlInput.setOnFocusChangeListener(this);
		
		enter_url_bottom = (RelativeLayout) findViewById(R.id.enter_url_bottom);
        prefixBar = (LinearLayout) findViewById(R.id.url_prefix_bar);
        for(int i=0;i<prefixBar.getChildCount();i++){
        	prefixBar.getChildAt(i).setOnClickListener(bottomBtnClickListener);
        }
		
		addButton = (Button) findViewById(R.id.addurlbutton);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String mTitle = nameEdit.getText().toString();
				String mURL = urlInput.getText().toString();
				if (!mURL.startsWith("http://") && !mURL.startsWith("https://")) {
                    mURL = "http://" + mURL;
                }
				if (!URLUtil.isValidUrl(mURL)) {
					/* If the given url is not a valid one, notify the user */
					Toast.makeText(AddQuickLinkActivity.this,
							R.string.add_favurl_errortoast, Toast.LENGTH_LONG)
							.show();
				} else {
					boolean isSuc = false;
					// The tags are consulted only when both fields still equal the values
					// addQuickLinks filled in, compared after the prefix above. If the user typed
					// the values by hand, title is null and this branch is skipped.
					if(mTitle.equals(title)&&mURL.equals(url)){
                        // This branch is reached only after an addQuickLinks call, and both
                        // overloads set this tag, so the tag is present here.
                        String flag = nameEdit.getTag(R.id.add_commendsite).toString();
						if(flag.equals("0")) {
                            String iconUrl = FastLinkManager.getIconForUrl(mURL);
                            isSuc = FastLinkManager.addSite(Browser.getApplication(),mTitle, mURL, iconUrl,0);
						}else if(flag.equals("1") && nameEdit.getTag()!=null){
                             // A recommended site is placed from its bean rather than created anew
                             // with a looked-up icon.
                             CommendSiteBean bean = (CommendSiteBean) nameEdit.getTag();
                             if(bean==null) {
                                 isSuc=false;
                             }else{
                                 isSuc = FastLinkManager.placeOnDesk(Browser.getApplication(), bean,0);
                             }
                         }
                    }else{
                        String iconUrl = FastLinkManager.getIconForUrl(mURL);
                        isSuc = FastLinkManager.addSite(Browser.getApplication(),mTitle, mURL, iconUrl,0);
                    }
                    // On success, listeners for ACTION_UPDATE_QUICK_LINKS are told a link was
                    // added and the screen closes. A false result from FastLinkManager is reported
                    // to the user as the site already existing.
                    if (isSuc){
                        Intent intent = new Intent();
                        intent.putExtra("action","add");
                        intent.setAction("com.veltetor.ACTION_UPDATE_QUICK_LINKS");
                        AddQuickLinkActivity.this.sendBroadcast(intent);
                        finish();
                    }else {
                        CustomToast.showShortToast(AddQuickLinkActivity.this,"网址已存在");
                    }
				}
			}
		});

		viewPager = (LockableViewPager) findViewById(R.id.pager);
		// The constructor attaches the adapter to the pager and to tab changes, and the order of
		// addTab calls fixes the pager positions: bookmarks at 0 and history at 1.
		tabsAdapter = new TabsAdapter(this, tabHost, viewPager);
		// 创建收藏的tab
		tabsAdapter.addTab(
				tabHost.newTabSpec("BOOKMARK").setIndicator(createTabIndicator("收藏")),
				BrowserBookmarksPageLite.class, null);
		// 创建历史的tab
		tabsAdapter.addTab(
				tabHost.newTabSpec("HISTORY").setIndicator(createTabIndicator("历史")),
				BrowserHistoryPageLite.class, null);
		pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator_history);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setFades(false);
        // This restores the tab tag written by onSaveInstanceState.
        if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        setInputType();
        // The shortcut bar starts hidden, and the layout listener is registered last, once every
        // view it touches has been looked up.
        enter_url_bottom.setVisibility(View.GONE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * Builds the custom tab header view, with its title text set at size 18.
	 */
	private View createTabIndicator(String indicator) {
		View view = View.inflate(this, R.layout.top_tab_indicator, null);
		TextView tv = (TextView) view.findViewById(android.R.id.title);
		tv.setText(indicator);
		tv.setTextSize(18);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Either orientation change clears focus and hides the keyboard; any other orientation value
	  // leaves it as it is.
	  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        hideIme();
	  }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        hideIme();
	  }
	 }

    /**
     * Focus is cleared first; the view that held focus before clearing supplies the window token,
     * so the keyboard is still hidden afterwards.
     */
    public void hideIme() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (imm != null && imm.isActive()) {
            // hideSoftInputFromWindow needs a window token, so without a previously focused view
            // nothing can be hidden.
            if(currentFocus==null||currentFocus.getWindowToken()==null)return;
            try {
                imm.hideSoftInputFromWindow(
                        currentFocus.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setInputType() {
        // The URI variation asks the keyboard for a layout suited to typing addresses.
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI);
    }

	/**
	 * Marks the entry as a recommended site: the bean goes in the default tag, and "1" goes under
	 * add_commendsite for the add button to read. Setting the text fires both watchers, which
	 * enables the button.
	 */
	public void addQuickLinks(CommendSiteBean bean) {
		title = bean.getTitle();
		url = bean.getUrl();
		nameEdit.setText(title);
		urlInput.setText(url);
        nameEdit.setTag(bean);
        nameEdit.setTag(R.id.add_commendsite,"1");
	}
	
	@Override
	public void addQuickLinks(String title, String url) {
		this.title = title;
		this.url = url;
		nameEdit.setText(title);
		urlInput.setText(url);
		// "0" marks a plain title/url pair, which the add button saves as a new site.
		nameEdit.setTag(R.id.add_commendsite,"0");
	}
	
	TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(TextUtils.isEmpty(s)){
        		nameEmpty = true;
        	}else{
        		nameEmpty = false;
        	}
            // For example, a name of "News" with an empty URL leaves the button disabled until a
            // URL is typed.
            addButton.setEnabled(nameEmpty||urlEmpty?false:true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
	TextWatcher urlWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(TextUtils.isEmpty(s)){
        		urlEmpty = true;
        	}else{
        		urlEmpty = false;
        	}
            addButton.setEnabled(nameEmpty||urlEmpty?false:true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

	/**
	 * Keeps the tab list and the pager aligned by index: tabs and TabHost tabs are appended
	 * together, so tab index n is pager page n.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
		private final Context context;
		private final TabHost tabHost;
		private final LockableViewPager viewPager;
		private final ArrayList<TabInfo> tabs = new ArrayList<TabsAdapter.TabInfo>();

		/**
		 * TabHost requires content for each tab, so each tab gets an empty, zero-size view; the
		 * visible pages come from the pager.
		 */
		class PlaceholderTabFactory implements TabHost.TabContentFactory {
			private final Context context;

			public PlaceholderTabFactory(Context context) {
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Holds the fragment class and arguments that getItem uses to build each page.
		 */
		final class TabInfo {
			private final Class<?> tabClass;
			private final Bundle args;

			TabInfo(String tag, Class<?> tabClass, Bundle args) {
				this.tabClass = tabClass;
				this.args = args;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, LockableViewPager pager) {
			super(activity.getSupportFragmentManager());
			context = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;
			this.tabHost.setOnTabChangedListener(this);
			this.viewPager.setAdapter(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new PlaceholderTabFactory(context));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			tabs.add(info);
			tabHost.addTab(tabSpec);
			notifyDataSetChanged(); // 动态添加TabHost后，刷新ViewPager
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = tabs.get(position);
			// FragmentPagerAdapter asks for an item only when its fragment manager holds no
			// fragment for that position, so a new instance is created from the class name.
			return Fragment.instantiate(context, info.tabClass.getName(), info.args);
		}
		
		@Override
		public void onTabChanged(String tabId) {
			// The TabHost's index is used directly as the pager position, relying on the
			// same-order addition in addTab.
			int position = tabHost.getCurrentTab();
			viewPager.setCurrentItem(position);
		}
	}
	
	/**
	 * Holds the pixels hidden by the keyboard (root height minus visible frame height).
	 * showFastInputView uses it as the bar's bottom margin.
	 */
	int keyboardOffset = 0;
	ViewTreeObserver.OnGlobalLayoutListener  globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener (){
        public void onGlobalLayout() {
        	Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getMeasuredHeight();		//当前 root view绘制好的高度
            int heightDifference = r.bottom - r.top;				//rect机器visiblebounds之间的差值		
            // Nothing is done before the root has been measured or while no view has focus.
            if(screenHeight==0||getCurrentFocus()==null)return;
            if(R.id.url_edittext==getCurrentFocus().getId()){
            	// heightDifference is the visible frame height. If it reaches the root height, the
            	// keyboard is treated as closed. Otherwise, for example, a root of 1800 and a
            	// visible height of 1000 give an offset of 800, and the bar is shown 800 px above
            	// the bottom.
            	if (heightDifference >= screenHeight){
            		if(enter_url_bottom.isShown()){
						showFastInputView(false);
            		}
            	}else{
            		if(!enter_url_bottom.isShown()){
            			// The offset is recomputed only when the bar is not yet shown, so repeated
            			// layouts while it is visible keep the margin it was shown with.
            			keyboardOffset = screenHeight-heightDifference;
						showFastInputView(true);
            		}
            	}
            }else if(R.id.text_edit==getCurrentFocus().getId()){
            	if (heightDifference >= screenHeight){
            		if(enter_url_bottom.isShown()){
						showFastInputView(false);
            		}
            	}else{
					// The name field never shows the bar, but it records the offset so that a
					// later focus move to the URL field shows the bar at the right height.
					keyboardOffset = screenHeight-heightDifference;
            	}
          }
       }
    };
    
    @SuppressLint("NewApi")
	public void showFastInputView(boolean toShow){
        if (toShow){
            if (!enter_url_bottom.isShown()){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enter_url_bottom.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, keyboardOffset);
                enter_url_bottom.setLayoutParams(layoutParams);
				enter_url_bottom.setVisibility(View.VISIBLE);
            }
        }else{
            if (enter_url_bottom.isShown()){
            	enter_url_bottom.setVisibility(View.GONE);
            }
        }
    }
    
    /* 手动关闭收藏页面输入条 */
    @SuppressLint("NewApi")
	public void closeInputBar(){
    	// removeOnGlobalLayoutListener exists only from API 16 on, so older versions use the older
    	// removeGlobalOnLayoutListener name.
    	int sdk = DisplayUtils.getSdkVersion();
		if(sdk<16){
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		}else{
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}
		enter_url_bottom.setVisibility(View.GONE);
		// Reattaching after 200 ms lets the layout passes caused by hiding the bar go by first;
		// otherwise the listener would see the keyboard still open and show the bar again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}
		}, 200);
    }
    
    @TargetApi(16)
	@Override
	public  void onPreImeKeyEvent(KeyEvent event) {
		// On back-key down, the listener is detached and the bar hidden while the keyboard closes.
		// On key up, the listener is reattached, so it later sees the enlarged visible frame as a
		// closed keyboard.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				int sdk = DisplayUtils.getSdkVersion();
				if(sdk<16){
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
				}else{
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
				}
				enter_url_bottom.setVisibility(View.GONE);
			}else if(event.getAction()==KeyEvent.ACTION_UP){
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters: the name field hides the bar, and the URL field shows it
		// using the last recorded keyboardOffset. Losing focus changes nothing here.
		switch (v.getId()) {
        case R.id.text_edit:
            if (hasFocus) {	
            	showFastInputView(false);
            }
            break;
        case R.id.url_edittext:
            if (hasFocus) {		
				showFastInputView(true);
			}
			break;
        default:
            break;
    }
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A press outside both fields and the shortcut bar hides the keyboard; the event is still
		// dispatched normally either way.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(nameEdit, event) 
                    && isTouchOutside(urlInput, event)
                    && isTouchOutside(enter_url_bottom, event)) {
                hideIme();
            }
        }
	    return super.dispatchTouchEvent(event);
	}
	
	/**
     * Check received event whether occur inside or outside of target view
     *
     * @param target
     * @param event
     * @return True if the event occurs outside of the view, false if it occurs inside.
     */
    private boolean isTouchOutside(View target, MotionEvent event) {
        // Uses window coordinates and strict comparisons, so a touch exactly on an edge counts as
        // outside. For example, a view at (0,300) sized 1080×120 contains only points with 0 < x <
        // 1080 and 300 < y < 420.
        int location[] = {0, 0};
        target.getLocationInWindow(location);

        int top = location[1];
        int left = location[0];
        int bottom = top + target.getHeight();
        int right = left + target.getWidth();

        if (event.getX() > left && event.getX() < right
            && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

	@Override
	public void setSystemBarTint(Activity act) {
		changeSystemBarTint(act);
	}

}
