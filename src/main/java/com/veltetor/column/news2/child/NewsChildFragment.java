/*
 * Shows one news category, picked by the integer "id" argument, in a pull-to-refresh list that
 * sits in a view pager. When the page is on screen with an empty list, a FetchThread reads the
 * cached response for that category off the main thread and posts it to UiHandler. UiHandler fills
 * the list and then calls getData for fresh items from the network. getData picks its request from
 * loadType: 0 for the first load, 1 for pull-down and 2 for load-more. handleResponse then
 * replaces, prepends to or appends to the list, and the host's Callback reports pager scrolling,
 * opens tapped URLs and shows error toasts.
 */
package com.veltetor.column.news2.child;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.UrlHelper;
import com.veltetor.column.news2.NewsBaseFragment;
import com.veltetor.util.Logger;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.http.NetworkUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsChildFragment extends NewsBaseFragment {
    static  final String TAG= NewsChildFragment.class.getSimpleName();
    private NewsFChildAdapter adapter;
    private PullToRefreshListView listView;
    private ListView contentListView;
    private RelativeLayout emptyView;
    private TextView emptyText;
    private ProgressBar loadingView;
    private View contentView;
    private View footerView;
    private int newsType;
    private Activity activity;
    private Callback callback;
    private Toast toast;
    /**
     * Backing list handed to the adapter through updaeData. The handlers clear it, prepend to it
     * or append to it, and an empty list is the signal that this page still has to load.
     */
    private ArrayList<NewsData> newsList = new ArrayList<NewsData>();
    /**
     * A pull-down result of exactly this many items replaces the list, and a shorter one is put in
     * front of it. For example, 20 new items replace the list, while 7 grow it by 7 at the top.
     */
    private int pageSize=20;
    private SharedPreferences newsPrefs;
    /**
     * Created in onActivityCreated on the main thread. FetchThread posts its result here.
     */
    private UiHandler uiHandler;
    private  FrameLayout notifyView;
    private  TextView notifyText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
       Bundle bundle= getArguments();
        // Missing arguments fall back to category 0.
        newsType=bundle!=null?bundle.getInt("id",0):0;
        // The adapter is built before any view exists, so initViews and the emptiness checks in
        // onResume and setUserVisibleHint always find it.
        adapter=new NewsFChildAdapter(this,newsType);
        Logger.d(TAG,"type:"+newsType);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only a page that is both on screen and marked shown by setUserVisibleHint loads on
        // resume, so pages the pager keeps off screen stay idle until they are swiped to.
        if(!isVisible()){
            return;
        }
      if(!shown){
          return;
      }
        // An empty list means nothing is loaded yet, or that onDestroyView cleared it, so the
        // cache-then-network chain starts. Otherwise the adapter only redraws.
        if(adapter==null||(newsList==null||newsList.size()==0)){
            fetchThread=new FetchThread(this);
            fetchThread.start();
        }else{
            adapter.notifyDataSetChanged();
        }
        }

    // The page the pager shows; it is told so before its view exists, so it loads on resume.
    private boolean shown;
    /**
     * Holds the most recently started loader.
     */
    private FetchThread fetchThread;
    /**
     * Reads the cached response in the background and reports through uiHandler. It sends
     * msg_on_load_local_ok with the parsed NewsEntity, or msg_on_load_local_fail. The fragment is
     * held weakly, so a running thread does not keep a destroyed fragment reachable.
     */
    private static class FetchThread extends Thread{
        private WeakReference<NewsChildFragment> fragmentRef;
        public FetchThread(NewsChildFragment fragment){
            fragmentRef=new WeakReference<NewsChildFragment>(fragment);
        }

        @Override
        public void run() {
            NewsChildFragment fragment=fragmentRef.get();
            if(fragment!=null){
                // If the pager is mid-swipe, the thread pauses once for 200 ms before reading
                // preferences, and it does not check again afterwards.
                if(fragment.callback.isViewPagerScrolling()){
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null result covers both a missing cache entry and a cached string that fails
                // to parse, and both go down the fail path.
                NewsEntity en=fragment.loadCachedEntity();
                Message msg=fragment.uiHandler.obtainMessage();
                if(en!=null){
                    msg.what=msg_on_load_local_ok;
                    msg.obj=en;
                }else{
                    msg.what=msg_on_load_local_fail;
                }
                fragment.uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles the loader's result on the main thread, where it was created. List and view changes
     * therefore happen on the UI thread.
     */
    private static class UiHandler extends Handler{
        private WeakReference<NewsChildFragment> fragmentRef;
        public UiHandler(NewsChildFragment fragment){
            fragmentRef=new WeakReference<NewsChildFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewsChildFragment fragment=fragmentRef.get();
          if(fragment==null){
              return;
          }
            if(msg.what==msg_on_load_local_ok&&msg.obj!=null){
                NewsEntity en=(NewsEntity)msg.obj;
                // A cached entity with no items is dropped completely: the list is left alone and
                // no network request is made.
                if(en!=null&&en.getData()!=null&&en.getData().size()!=0){
                    fragment.cacheLoaded=true;
                    // While the pager scrolls, the same entity is posted again after 500 ms and
                    // cacheLoaded is reset. The list is filled only once a pass finds the pager
                    // still.
                    if(!fragment.callback.isViewPagerScrolling()){
                        fragment.newsList.clear();
                        fragment.newsList.addAll(en.getData());
                        fragment.adapter.updaeData(fragment.newsList);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.setViewVisibility(true, false, false);
                    }else{
                        fragment.cacheLoaded=false;
                        sendMessageDelayed(obtainMessage(msg.what,msg.obj),500);
                    }
                    // getData runs each time this message is handled, reposts included. With
                    // loadType 0 it reads cacheLoaded to decide whether to show the spinner.
                    fragment.getData();
                }
            }else if(msg.what==msg_on_load_local_fail){
                    // With no usable cache, the network load runs with only the spinner visible.
                    fragment.cacheLoaded=false;
                    fragment.getData();
            }

         }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even before the view exists, so that onResume can act on it later.
        shown=isVisibleToUser;
        if(isVisibleToUser&&contentView!=null){
            // initViews may already have run from onActivityCreated. The flag stops the adapter
            // and listeners from being attached twice.
            if(!initialized){
                initViews(contentView);
            }
            if(adapter==null||(newsList==null||newsList.size()==0)){
                fetchThread=new FetchThread(this);
                fetchThread.start();
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }
    public void showContentViewAndData() {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is bound to the main thread's looper because it is created here.
        uiHandler=new UiHandler(this);
        if(contentView!=null){
            initViews(contentView);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Returns the cached NewsEntity for this category, or null. getData stores entries under the
     * category number as a string, for example key "3" for type 3. The "wu" default only marks a
     * missing key.
     */
    private NewsEntity loadCachedEntity(){
        newsPrefs = activity.getSharedPreferences("news", Context.MODE_PRIVATE);
        String localNews = newsPrefs.getString(newsType+"", "wu");
        if(!localNews.equals("wu")){
            Logger.d(TAG, "本地有数据。。。。。。");
            // An empty cached string is not parsed: cacheLoaded is cleared and null is returned.
            if(localNews!=null&&!TextUtils.isEmpty(localNews)){
                NewsEntity en=null;
                // Parse errors are swallowed, which leaves en null.
                try{
                    en=JSON.parseObject(localNews, NewsEntity.class);

                }catch(Exception e){

                }

                return en;
            }
            cacheLoaded=false;
        }

        return null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept so that initViews can run later from onActivityCreated or
        // setUserVisibleHint.
        contentView = inflater.inflate(R.layout.fragment_news_child, container, false);
        // The footer shows that more items exist. It is inflated once, is not clickable, and
        // handleResponse and showErrorToast add it to and remove it from the list.
        footerView=inflater.inflate(R.layout.footer,null);
        footerView.setVisibility(View.VISIBLE);
        footerView.setClickable(false);
        footerView.setEnabled(false);
        return contentView;
    }
    /**
     * Implemented by the host. isViewPagerScrolling is called from both the loader thread and the
     * main thread. onCallback receives a tapped item's resolved URL, and showErrorToast is called
     * on every failed request.
     */
    public interface Callback{
        void onCallback(String url);
        void showErrorToast(NewsChildFragment fragment);
        boolean isViewPagerScrolling();
    }
    private boolean initialized=false;
    private AsyncHttpClient httpClient= AsyncHttpManager.getInstance().getClient();
    // 0: initial load, 1: pull-down refresh, 2: load more
    private int loadType=0;
    private long lastLoadTime=-1;
    /**
     * Set only from response handling. The last-item listener asks for more items only while it is
     * true.
     */
    boolean hasMore=false;
    /**
     * True once cached items are shown. With it set, a first load keeps the list visible instead
     * of the spinner, and a failed first load does not switch to the empty view.
     */
    private boolean cacheLoaded=false;
    public void setCallback(Callback callback){
        this.callback=callback;
    }
    /**
     * Sets the text, slides the banner down from one banner-height above over 500 ms, and later
     * slides it back up and hides it when that animation ends.
     */
    private  void showNotify(String text){
        Logger.d(TAG,"show notify_view:"+text);
        notifyText.setText(text);
        notifyView.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,-notifyView.getHeight(),
                Animation.ABSOLUTE,0);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setDuration(500);
        notifyView.startAnimation(ta);
        // The 1000 ms delay counts from the start of the slide-in, so the banner rests fully shown
        // for about 500 ms. The new Handler binds to the calling thread's looper.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation ta = new TranslateAnimation(
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,-notifyView.getHeight());
                ta.setInterpolator(new AccelerateDecelerateInterpolator());
                ta.setDuration(500);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notifyView.setVisibility(View.GONE);
                    }
                });
                notifyView.startAnimation(ta);


            }
        },1000);
    }
    /**
     * Looks up the views, attaches the adapter and the pull, refresh and last-item listeners, and
     * sets initialized. It resets loadType to 0 so that the next getData is a first load.
     */
    private void initViews(View view){
        loadType=0;
       notifyView= (FrameLayout) view.findViewById(R.id.notify_view);
        notifyText= (TextView) view.findViewById(R.id.notify_view_text);
        listView = (PullToRefreshListView) view.findViewById(R.id.news_pulltorefreshlistview);
       contentListView= listView.getRefreshableView();
        emptyView = (RelativeLayout) view.findViewById(R.id.news_emptyview);
        emptyView.setVisibility(View.GONE);
        emptyText= (TextView) view.findViewById(R.id.news_emptyview_tv);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        loadingView = (ProgressBar) view.findViewById(R.id.news_loadingview);
        view.setBackgroundColor(getResources().getColor(R.color.pull_t0_refresh_header_background_color));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnPullEventListener(pullEventListener);
        listView.setOnLastItemVisibleListener(lastItemListener);
        listView.setScrollingWhileRefreshingEnabled(false);
        initialized=true;
        // Called last because it receives the fully wired view.
        initNightMode(view);
    }
    /**
     * Formats the current time as an abbreviated time of day. isAdded guards getResources, which
     * needs an attached fragment.
     */
    private void updateLastUpdatedLabel() {
        String label = DateUtils.formatDateTime(Browser.getApplication(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        if(isAdded()){
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastestrefresh) + label);
        }
    }
    private PullToRefreshBase.OnPullEventListener<ListView> pullEventListener=new PullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

        }
    };
    /**
     * Each pull direction sets loadType before calling getData, which reads it to build the
     * request.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (activity != null) {
                Statistics.onEvent(activity, "xinwenxiala");
            }
            loadType = 1;
           getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
           loadType = 2;
           getData();

        }
    };
    /**
     * Reaching the bottom asks for older items only while hasMore holds. When a response reports
     * no more items, hasMore is cleared and these calls stop.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (hasMore) {
                loadType = 2;

                getData();
                if(activity!=null){
                    Statistics.onEvent(activity, "xinwenshangla");
                }
            }

        }
    };
    /**
     * Negative positions are ignored. An item URL that is not valid is passed through
     * UrlHelper.resolveUrl, and the click is dropped if the result is still null or invalid.
     * Otherwise the id is recorded, the list redraws, the host opens the URL, and NewsManager is
     * saved on a background thread.
     */
    public void onItemPositionClick(final int position){
        if(position<0){
            return;
        }
        MobclickAgent.onEvent(activity, "newschild_itemclick", "type_" + newsType);
        Statistics.onEvent(Browser.getApplication(),"xinwenall");
        Statistics.onEvent(Browser.getApplication(),"newschild_itemclick_"+ newsType);
        Logger.d("wb", "position:" + position);
        NewsData data = (NewsData) adapter.getItem(position);
        if (data != null) {
            String url = data.getU();
            if (!TextUtils.isEmpty(url)) {
                if (!URLUtil.isValidUrl(url)) {
                    url= UrlHelper.resolveUrl(Browser.getApplication(),url,true,null);
                }
                if(url==null||!URLUtil.isValidUrl(url)){
                    return;
                }
                NewsManager.getInstance().addNews(data.getId());
                TrackingUtils.logEvent("news_item_click");
                adapter.notifyDataSetChanged();
                callback.onCallback(url);
                // The save runs off the main thread, and nothing waits on it or reports its
                // result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NewsManager.getInstance().save(Browser.getAppContext());
                    }
                }).start();

            }

        }
    }
    /**
     * Each flag shows or hides one view. For example, (false, false, true) shows only the spinner
     * during a first load with no cache.
     */
    private void setViewVisibility(boolean listView,boolean empty,boolean loading){
        if (listView){
            this.listView.setVisibility(View.VISIBLE);
        }else {
            this.listView.setVisibility(View.GONE);
        }
        if(empty){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        if(loading){
            loadingView.setVisibility(View.VISIBLE);
        }else{
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * With loadType 0 only type is sent. With 1, nt=0 and the first item's id are sent; with 2,
     * nt=1 and the last item's id. The id is left out when the list is empty, so loading more on
     * category 4 with last id 905 posts type=4, nt=1, id=905.
     */
    public void getData() {
        RequestParams params = new RequestParams();
        if (loadType == 0) {
            TrackingUtils.logEvent("newschild_refresh");
            params = new RequestParams();
            params.put("type",newsType + "");
            if(!cacheLoaded){
                setViewVisibility(false, false, true);
            }
        } else if (loadType == 1) {
            TrackingUtils.logEvent("newschild_refresh");
            params = new RequestParams();
            params.put("nt","0");
            if (!newsList.isEmpty() && newsList.get(0) != null) {
                params.put("id",""+newsList.get(0).getId());
            }
            params.put("type", newsType + "");
            setViewVisibility(true,false,false);
        } else if (loadType == 2) {
            TrackingUtils.logEvent("newschild_loadmore");
            params = new RequestParams();
            params.put("nt","1");
            if (!newsList.isEmpty() && newsList.get(newsList.size() - 1) != null) {
                params.put("id",""+newsList.get(newsList.size() - 1).getId());
            }
            params.put("type",newsType + "");
            setViewVisibility(true,false,false);
        }
        // The request's type is captured now, because a later pull can change loadType before this
        // response arrives. onSuccess writes it back so that handleResponse takes this request's
        // branch.
        final int requestType = loadType;
        httpClient.post("http://so.news.example/app/get_app_news.php",params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // The pull header is closed on failure too. Only a first load with nothing cached
                // falls back to the tap-to-retry empty view.
                listView.onRefreshComplete();
                if(loadType==0){
                    if(!cacheLoaded){
                        showEmptyView();
                        loadingView.setVisibility(View.GONE);
                    }
                }
                Logger.d(TAG,"弹出toast..... type:"+newsType);
                callback.showErrorToast(NewsChildFragment.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                listView.onRefreshComplete();
                loadType = requestType;
                // handleResponse uses resources and views, so it runs only while the fragment is
                // attached.
                if(isAdded()){
                    handleResponse(s);
                }
                // Only first loads are cached, as the raw body that loadCachedEntity parses next
                // time. The body is stored even when it holds no items.
                if(requestType==0){
                    newsPrefs = activity.getSharedPreferences("news", Context.MODE_PRIVATE);
                    newsPrefs.edit().putString(newsType+"", s).commit();
                }
            }
        });
    }
    /**
     * Tapping the empty view retries getData with whatever loadType is current.
     */
    private void showEmptyView(){
        emptyText.setText(R.string.nodata_clicktorefresh);
        emptyText.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }
    /**
     * When offline, only the footer is removed. When connected, a data-error toast is shown
     * instead.
     */
    public void showErrorToast(){
        Logger.d(TAG,"弹出当前页toast type:"+newsType);
        if(!NetworkUtils.isAnyNetworkConnected(true)){
           contentListView.removeFooterView(footerView);
        }else{
            showToast(R.string.base_data_error);
        }

    }
    /**
     * A single Toast is reused, and a freshly inflated custom layout is set on it at each call.
     */
    private void showToast(int resId){
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(resId);
        if (toast == null) {
            toast = new Toast(activity);
            toast.setView(view);
        } else {
            toast.setView(view);
        }
        toast.show();
    }
    /**
     * Message codes from FetchThread to UiHandler: 0x3001 carries a parsed NewsEntity in obj, and
     * 0x3002 carries nothing.
     */
    private final static int msg_on_load_local_ok=0x3001;
    private final static int msg_on_load_local_fail=0x3002;

    /**
     * A body is usable only when it parses, stat is 1 and data is non-empty. On a first load, a
     * usable body replaces the list, and anything else shows the empty view. On pull-down, the
     * list is replaced or prepended to and a banner reports the count or that nothing is newer. On
     * load-more, items are appended, or hasMore is cleared and a banner is shown.
     */
    private void handleResponse(String response){
        Logger.i("syxnews", response);
       // The footer is removed first and added back only when the response has next equal to 1.
       contentListView.removeFooterView(footerView);
        if(loadType==0){
            if(response!=null&&!TextUtils.isEmpty(response)){
                NewsEntity en=null;
                try{
                    en=JSON.parseObject(response, NewsEntity.class);
                }catch (Exception e){

                }
                if(en==null||en.getStat()!=1||en.getData()==null||en.getData().size()==0){
                    emptyText.setText(R.string.nodata_clicktorefresh);
                    setViewVisibility(false, true, false);
                    hasMore=false;
                }else{
                    setViewVisibility(true, false, false);
                    newsList.clear();
                    newsList.addAll(en.getData());
                    adapter.updaeData(newsList);
                    adapter.notifyDataSetChanged();
                    if(en.getNext()==1){
                        hasMore=true;
                        // Adding the footer as not selectable keeps taps on it from acting as item
                        // clicks.
                        contentListView.addFooterView(footerView,null,false);
                    }else{
                        hasMore=false;
                    }
                }
            }else{
                emptyText.setText(R.string.nodata_clicktorefresh);
                setViewVisibility(false, true, false);
                hasMore=false;
            }
            // The header's time label is refreshed even when the first load comes back empty.
            updateLastUpdatedLabel();
        }else if(loadType==1){
            setViewVisibility(true, false, false);
            if(response!=null&&!TextUtils.isEmpty(response)){
                NewsEntity en=null;
                try{
                    en=JSON.parseObject(response,NewsEntity.class);
                }catch(Exception e){

                }
                if(en==null||en.getStat()!=1||en.getData()==null||en.getData().size()==0){
                    showNotify(getString(R.string.isnewest));
                    // An empty or unusable pull-down result keeps hasMore true, so older items can
                    // still be loaded.
                    hasMore=true;
                }else{
                    // Exactly pageSize items replace the list, and fewer are put in front of it.
                    // For example, 7 new items on a list of 40 give 47, with the new ones at the
                    // top.
                    if(en.getData().size()==pageSize){
                        newsList.clear();
                        newsList.addAll(en.getData());
                        adapter.updaeData(newsList);
                        adapter.notifyDataSetChanged();
                    }else{
                        newsList.addAll(0,en.getData());
                        adapter.updaeData(newsList);
                        adapter.notifyDataSetChanged();
                    }
                    if(en.getNext()==1){
                        hasMore=true;
                        contentListView.addFooterView(footerView,null,false);
                    }else{
                        hasMore=false;
                    }
                    // The banner is filled with the number of items received, for example 7.
                    showNotify(String.format(getString(R.string.ss_pattern_update), en.getData().size()));
                }
            }else{
                // An empty body leaves the list unchanged and keeps load-more possible.
                CustomToast.showShortToast(activity, R.string.base_net_error);
                hasMore=true;
            }
            updateLastUpdatedLabel();
        }else if(loadType==2){
            setViewVisibility(true, false, false);
            if(response!=null&&!TextUtils.isEmpty(response)){
                NewsEntity en=null;
                try{
                    en=JSON.parseObject(response,NewsEntity.class);
                }catch(Exception e){

                }
                if(en==null||en.getStat()!=1||en.getData()==null||en.getData().size()==0){
                    hasMore=false;
                    showNotify(getString(R.string.isoldest));
                }else{
                    newsList.addAll(en.getData());
                    adapter.updaeData(newsList);
                    adapter.notifyDataSetChanged();
                    // This branch has no else, so hasMore keeps its previous value unless next is
                    // 1.
                    if(en.getNext()==1){
                        hasMore=true;
                        contentListView.addFooterView(footerView,null,false);
                    }
                }
            }else{
                CustomToast.showShortToast(activity, R.string.base_net_error);
                hasMore=true;
            }
        }
    }
    /**
     * A pull-down load started from outside the list. When offline with nothing cached, it shows
     * the empty view. Otherwise it jumps to the top if items exist and sends a loadType 1 request.
     */
    public void refreshData(){
        Logger.d(TAG,"refresh data......type:"+newsType);
        boolean networkConnect=NetworkUtils.isAnyNetworkConnected(true);
        if(!networkConnect&&!cacheLoaded){
            showEmptyView();
            loadingView.setVisibility(View.GONE);
        }else{
            loadType = 1;
            if(adapter!=null&&(newsList!=null&&newsList.size()!=0)){
                adapter.notifyDataSetChanged();
                contentListView.setSelection(0);
            }
            getData();
        }

    }
    /**
     * Redraws only when the list has items.
     */
    public void notifyData(){
        if(adapter!=null&&(newsList!=null&&newsList.size()!=0)){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the list makes the next resume or visibility change reload from the cache and
        // then the network.
        newsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
