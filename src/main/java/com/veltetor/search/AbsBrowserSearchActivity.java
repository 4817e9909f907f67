/*
 * Runs a search and address entry screen that subclasses fill with views. onCreate reads launch
 * extras (theme, direct browsing, select-all, no-network toast, keyboard hiding, starting URL and
 * title) and has the subclass build the UI. Submitted text flows from visitUrlOrSearch into
 * onAction, which records history unless private mode is on and turns a quoted suggestion or raw
 * input into a URL. That URL is then either returned as the activity result or opened in
 * BrowserActivity through goSearch. The chosen search engine is shared state: initSearch restores
 * it from default shared preferences, and changeSearchEngine updates the icon, currentSearchUrl
 * and the stored value. Voice results come back in onActivityResult, are matched against history
 * on a worker thread, and are posted through a weakly referencing Handler to fill the input.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.UrlHelper;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.http.NetworkUtils;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.Logger;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Subclasses supply the views, the activity instance, address bar filling and history inserts;
 * initView must assign urlInputView and the engine views before any listener here runs, because
 * the listeners use them directly.
 */
public abstract class AbsBrowserSearchActivity extends BaseActivity  implements TextWatcher, AbsUrlInputView.UrlInputListener{
	/**
	 * Request code that voiceGotoDoing accepts for voice recognition results.
	 */
	protected static final int GET_CODE = 0;
    protected static final String TAG ="AbsBrowserSearchActivity";
    protected static int inputType = 0;

    protected View enter_icon_ll;
    protected FrameLayout browser_clear; 
    protected Button browser_go_btn;
    protected View url_enter_ll;
    protected ImageView search_engine_icon;
    protected ImageView search_icon_change;
  
    protected LinearLayout layout_transparent;
    RelativeLayout fastInputLayout;
    ListView urlTipListView;

    protected String mCurrentTitle;
    protected String mLastInputString;
    /**
     * Search URL template with a %s placeholder for the keyword; while null, getCurrentSearchUrl
     * and onAction fall back to a fixed default template.
     */
    protected String currentSearchUrl = null;

    protected boolean mFlag = true;
    protected boolean mInPageLoad = false;
    protected boolean mGoSearch = false;
    protected boolean mSelectAll = true;
    protected boolean mSearchChange = true;

    protected InputMethodManager imm;
   
    protected EnginePopupWindow enginePopupWindow;
    AbsUrlInputView urlInputView;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// These extras are read before super.onCreate so that setTheme can still take effect; when
    	// touming is false, the non-transparent search theme is applied.
    	setInPageLoad(getIntent().getBooleanExtra("inPageLoad", false));
    	transparent = getIntent().getBooleanExtra("touming", true);
    	if (transparent == false ) {
			setTheme(R.style.baidusearch_style);
		}
        super.onCreate(savedInstanceState);
        mSearchChange = getIntent().getBooleanExtra("searchchange", true);
        // initView runs before the remaining extras are read, so subclass setup sees mSearchChange
        // but still sees the defaults of mGoSearch, toastNet, mSelectAll and hideImeFlag.
        initView();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        setSystemBarTint(this);
        mGoSearch = getIntent().getBooleanExtra("gosearch", false);
        toastNet = getIntent().getBooleanExtra("toastnet", false);
        mSelectAll = getIntent().getBooleanExtra("selectall",true);
        hideImeFlag = getIntent().getBooleanExtra("hideimme", false);
        String text = getIntent().getStringExtra("currentUrl");
        // currentUrl and currentTitle may be absent; setCurrentTitle ignores null and keeps the
        // earlier title.
        setCurrentUrlToAddressBar(text);
        String title=getIntent().getStringExtra("currentTitle");
        setCurrentTitle(title);
    }
    protected abstract void initView();
    protected abstract void setInputType();
	protected abstract Activity getSearchActivity();

	protected abstract void setCurrentUrlToAddressBar(String url); 
	protected abstract void insertSearchInputHistory(String url);

    public void setCurrentTitle(String title){
    	if(title!=null){
    		this.mCurrentTitle=title;
    	}
    }
    
    public void setInPageLoad(boolean flag) {
        mInPageLoad = flag;
    }

    public String getCurrentSearchUrl() {
        if (currentSearchUrl == null) {
            currentSearchUrl = "http://m.baidu.com/s?from=1009928e&word=%s";
        }
        return currentSearchUrl;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        // Only the first BACK event (repeat count 0) closes the screen with the exit animation;
        // repeats of a held key and all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.base_stay_orig_out);
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }
       
    @Override
    public void onAction(String text, String title,String conId) {
    	if(AppSettings.privateMode){
    		Logger.logWarning("UrlEnterListFragment", "In private mode,cancel insertSearchKeyword") ;		
    	}else{
    		insertSearchInputHistory(text);
    	}
    	// Suggestion rows carry text framed by a localized prefix and postfix, and the keyword is
    	// the text between the first opening curly quote and the next closing one, trimmed; for
    	// example, P “ cats ”Q gives cats.
    	if (text != null && text.startsWith(getString(R.string.suggest_search_pre))
    			&& text.endsWith(getString(R.string.suggest_search_postfix))) {
    		int firstIndex = text.indexOf("“", 0);
    		String searchKey = text.substring(firstIndex + 1, text.indexOf("”", firstIndex)).trim();
    		if (currentSearchUrl == null) {
    			currentSearchUrl = "http://m.baidu.com/s?from=1009928e&word=%s";
    		}
    		// composeSearchUrl puts the encoded keyword in place of %s in the engine template, and
    		// the result goes back to the caller.
    		String formateStr =URLUtil.composeSearchUrl(searchKey, currentSearchUrl, "%s");
    		setResult(RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(formateStr)));

    		finish();
    		overridePendingTransition(0, R.anim.base_stay_orig_out);
    	} else {
			// A null result from resolveUrl ends the action and leaves the screen open.
			String source = UrlHelper.resolveUrl(getApplicationContext(), text, true, currentSearchUrl);
			if (source != null) {
				// With toastnet set and no connection, one toast instance is created on first use
				// and shown again each time, and the screen stays open.
				if(toastNet && !NetworkUtils.isAnyNetworkConnected(false) ){
					if(noNetToast == null){
						noNetToast = CustomToast.makeToast(this, R.string.net_no_geili, Toast.LENGTH_SHORT);
						noNetToast.show();
					}else{
						noNetToast.show();
					}	
					return ;
				}
				// gosearch chooses between opening the browser directly and returning the URL to
				// the activity that started this one.
				if (mGoSearch) {
					goSearch(source);
				} else {
					setResult(RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(source)));
					finish();
					overridePendingTransition(0, R.anim.base_stay_orig_out);
				}
			}
        }   
    }
    
    /**
     * A null url does nothing. Otherwise CLEAR_TOP brings an existing BrowserActivity in this task
     * to the front, dropping the activities above it, and the searchShorcut extra marks the
     * launch. A broadcast is then sent before this screen finishes.
     */
    protected void  goSearch(String url){
    	 if (url != null) {
             hideIme();
             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             intent.setClass(this, BrowserActivity.class);
             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             intent.putExtra("searchShorcut", true);
             startActivity(intent);
             overridePendingTransition(0, R.anim.base_stay_orig_out);
             sendBroadcast(new Intent("kill_baidu"));
             finish();
         }
    }
    
    /***
     * 获取文本发生变化前
     */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	
	/***
	 * 文本发生变化的时候 
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	
	/***
	 * 删除历史记录
	 */
	@Override
	public void onCleanHistory() {
	}
	
	/***
	 * 复制建议
	 */
	@Override
	public void onCopySuggestion(String suggestion) {
		// Fills the input with the suggestion, puts the cursor at its end and asks for the soft
		// keyboard; the cast requires getText to return Spannable text, and keyboard errors are
		// only printed.
		if (suggestion != null) {
			urlInputView.setText(suggestion);
			Selection.setSelection((Spannable) urlInputView.getText(), suggestion.length());
			if (imm != null) {
				try {
					imm.showSoftInput(urlInputView, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	/***
	 * 中文判断方法
	 * @param c
	 */
    public boolean isChinese(char c) {
    	// Besides CJK ideographs, this counts general punctuation, CJK symbols and half-width or
    	// full-width forms as Chinese; for example, a curly quote (U+201C, General Punctuation)
    	// makes checkNameEnglish return false.
    	Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
    	return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
    			|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
    			|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
    			|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
    			|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
    			|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    	}
    
    /**
     * Returns true when no character passes isChinese, including for an empty string, and stops at
     * the first match; a null name throws NullPointerException.
     */
    public boolean checkNameEnglish(String name) {		
		boolean flag = true;   //默认是英文的     
		char[] ch = name.toCharArray();
		for (int i = 0;i < name.length();i++) {
			char c = ch[i];			
		    if (isChinese(c)) {			    	
		  	  flag = false;
		  	  break;  
		  }    	
		}		  	    
		return flag;
	}
    
    /***
     * 改变搜索引擎 
     * @param engine
     */
	protected void changeSearchEngine(SearchEngine engine) {
		// Null is ignored. Otherwise the engine is saved under currentSearch in its toString form,
		// which initSearch reads back with SearchEngine.parse; commit writes synchronously.
		if (engine != null) {
			currentSearchEngine = engine;
			search_engine_icon.setImageResource(engine.iconResId);
			currentSearchUrl = engine.url;

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("currentSearch", engine.toString());
			editor.commit();
		}


	}
	
	/***
	 * 初始化搜索引擎
	 */
    protected void initSearch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp != null) {
            String current = sp.getString("currentSearch", null);
            // With nothing saved, the first engine of the list is used. An empty or null list
            // leaves currentSearchEngine null and nothing is applied.
            if(current == null){
                ArrayList<SearchEngine> list = SearchEngineList.getEngines();
                if (list != null && list.size() > 0) {
                    currentSearchEngine = list.get(0);
                }
            }else {
                // A stored engine whose URL equals one fixed template is switched to the default
                // template, and changeSearchEngine below saves that change.
                currentSearchEngine = SearchEngine.parse(current);
                if(currentSearchEngine != null && currentSearchEngine.url != null && currentSearchEngine.url.equals("http://m.baidu.com/s?from=1749b&word=%s")){
                    currentSearchEngine.url = "http://m.baidu.com/s?from=1009928e&word=%s";
                }
            }

            if (currentSearchEngine != null) {
                changeSearchEngine(currentSearchEngine);
            }
        }
    }
    
    /**
     * Current engine; it stays null until initSearch or an engine pick sets it.
     */
    SearchEngine currentSearchEngine = null;   //当前搜索引擎
    
    /***
     * 切换搜索引擎弹窗 
     */
    protected final AdapterView.OnItemClickListener engineClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The event is chosen by the display name of the engine that was current before the
			// tap; the tapped engine comes from the row view's tag.
			if("搜狗".equals(currentSearchEngine.name)){
				TrackingUtils.logEvent("searchEventSetSougou");
			}else if("神马".equals(currentSearchEngine.name)){
				TrackingUtils.logEvent("searchEventSetShenma");
			}else if("谷歌".equals(currentSearchEngine.name)){
				TrackingUtils.logEvent("searchEventSetGoogle");
			}
		    SearchEngine en = (SearchEngine)view.getTag();
			changeSearchEngine(en);		
			// Clearing the reference makes the next tap on the engine area build a fresh popup.
			enginePopupWindow.dismiss();
			enginePopupWindow = null;
		}
	};

    /***
     * 
     *按钮的点击事件监听 
     */
	
	protected final View.OnClickListener bottomBtnClickListener= new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {
        	// A non-empty button label is reported as an analytics event named after the label
        	// with its dots removed, followed by Tifo.
        	String orderStr = ((Button)v).getText().toString().trim();
        	if (!TextUtils.isEmpty(orderStr)) {
                MobclickAgent.onEvent(getSearchActivity(), orderStr.replace(".", "")+"Tifo");
            }
            int currentPosition = urlInputView.getSelectionStart();
            int end = urlInputView.getSelectionEnd();

            if (currentPosition <= 0
                    || !TextUtils.equals(".", urlInputView.getText().toString()
                            .substring(currentPosition - 1, currentPosition))) {
            } else {
              
                if (TextUtils.equals(".com", orderStr)
                        || TextUtils.equals(".cn", orderStr)) {
                    urlInputView.getText().delete(currentPosition - 1,
                            currentPosition);
                    // 不能把上面删除的"."算进去
                    currentPosition = urlInputView.getSelectionStart();
                    end = urlInputView.getSelectionEnd();
                }
            }

            // Deletes any selected range (nothing when start equals end) and then inserts the
            // label at the cursor.
            urlInputView.getText().delete(currentPosition, end);
            urlInputView.getText().insert(urlInputView.getSelectionStart(), orderStr);
        }
    };
   
    /***
     * 语音识别的回调处理 
     */
	Handler handler = new SearchHandler(this);
    /**
     * Holds the activity weakly so a pending message does not keep a closed screen in memory; it
     * is created in a field initializer, so it uses the main thread's looper. Messages with no
     * object, or that arrive after the activity has been collected, are dropped.
     */
    private static final  class SearchHandler extends Handler{
    	
    	private WeakReference<AbsBrowserSearchActivity> activityRef;
    	
    	private SearchHandler(AbsBrowserSearchActivity activity){
    		activityRef = new WeakReference<AbsBrowserSearchActivity>(activity);
    		
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if (activityRef.get() != null && msg != null && msg.obj != null) {
                // The whole text is selected so the next keystroke replaces the voice result.
                activityRef.get().urlInputView.setText(msg.obj + "");
                activityRef.get().urlInputView.selectAll();
            }
    		super.handleMessage(msg);
    	}
    }
    
    
    /**
     * Set from the toastnet extra; it enables the no-network check in onAction.
     */
    private boolean toastNet = false;
    /**
     * Set from the hideimme extra.
     */
    private boolean hideImeFlag = false;
    /**
     * Set from the touming extra; false applies the non-transparent theme in onCreate.
     */
    private boolean transparent = true;

    private Toast noNetToast = null;
    /***
     * 点击事件监听器 
     */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the engine area always replaces the popup: an open popup is dismissed and
            // its indicator icon reset, the keyboard is hidden, and a new popup is anchored to the
            // search root layout.
            if (v == enter_icon_ll) {
                if(enginePopupWindow != null){
                    search_icon_change.setImageResource(R.drawable.ico_triangle_sch);
                    enginePopupWindow.dismiss();
                }
                hideIme();
                enginePopupWindow = new EnginePopupWindow(getSearchActivity(), findViewById(R.id.brosersearch_relativelayout), engineClickListener, search_icon_change);
                enginePopupWindow.show();
            } else {
                int id = v.getId();
                switch (id) {      
                //访问地址或者搜索
                case R.id.browser_go_btn:
                    visitUrlOrSearch();
                    break;
                //清除编辑框中输入内容方法
                case R.id.browser_clear:
                    urlInputView.setText("");
                    TrackingUtils.logEvent("clearTtB");
                    break;  
                
                case R.id.layout_transparent:
                    finish();
                    overridePendingTransition(0, R.anim.base_stay_orig_out);
                    break;
                default:
                    break;
                }
            }

        }
    };
    
    /***
     * 访问网址或者进行搜索 
     */
    public void visitUrlOrSearch() {
    	// Trimmed input that is empty hides the keyboard and closes the screen 200 ms later. Any
    	// other input logs an event, hides the keyboard and passes the trimmed text to onAction
    	// 200 ms later on the main thread.
    	final String text = urlInputView.getText().toString().trim();
    	if(TextUtils.isEmpty(text)){
    		if (hideImeFlag && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideIme();
			}else{
				hideIme();
			}
            new Handler().postDelayed(new Runnable() {
    			 
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, R.anim.base_stay_orig_out);
                }
            }, 200);  
            TrackingUtils.logEvent("cancelTtB");
    	}else{  
    		if(UrlHelper.isUrl(text.toString())){
    			TrackingUtils.logEvent("toptitlebar_search");
    		}else{
    			//访问网址
    			TrackingUtils.logEvent("toptitlebar_search_fangwen");
    		}

    		hideIme();	 
    	    new Handler().postDelayed(new Runnable() {
     			 
                @Override
                public void run() {
    				onAction(text.toString(), null,null);
                }
            }, 200);  
    	}
    }
    
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         // A switch to landscape or to portrait hides the keyboard; the platform calls this only
         // for configuration changes the activity is declared to handle.
         if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	 hideIme();
         }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	 hideIme();
         }
     }
    
    @Override
	public void onDismiss() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to voiceGotoDoing, and super is not called.
		voiceGotoDoing(requestCode, resultCode, data);
	}
	
	/***
	 * 语音识别的回调方法
	 */
    protected void voiceGotoDoing(int requestCode, int resultCode, Intent data) {
        // Accepts only the GET_CODE request with a result that is not cancelled and whose intent
        // carries the recognized text as its action. A worker thread looks that text up as a
        // history title and posts the matching URL, or else the text itself, to handler.
        if (requestCode == GET_CODE && resultCode != RESULT_CANCELED && data != null && data.getAction() != null) {
            final String str = data.getAction();           
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = HistoryUtil.getUrlByTitle(getSearchActivity(), str);
                    Message msg = handler.obtainMessage();
                    if (url != null) {
                        msg.obj = url;
                    } else {
                        msg.obj = str;
                    }
                    handler.sendMessage(msg);
                }
            }).start();     
        }
    }

	/***
	 * 隐藏键盘
	 */
    public void hideIme() {
        View focused = getCurrentFocus();
        if (focused != null) {
        	// Focus is cleared before hiding; the view that held it supplies the window token.
        	// Errors from the input method service are caught and logged, never thrown.
        	focused.clearFocus();
        }																															
        if (imm != null && imm.isActive() && focused != null && focused.getWindowToken() != null) {
            try {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancels a no-network toast that may still be showing so it does not stay on screen after
    	// the activity is gone.
    	if(noNetToast != null){
			noNetToast.cancel();
			noNetToast = null;
		}
    }
  
    @Override
    public void setSystemBarTint(Activity activity){
    	// Applies the base class's status bar tint to the given activity.
    	changeSystemBarTint(activity);   		
    } 
    


}
