package com.veltetor.search;

import com.veltetor.UrlHelper;
import com.browsermini.R;

import java.util.ArrayList;

/** The engines that the search screens offer; the first is the default. */
public class SearchEngineList {

    public static ArrayList<SearchEngine> getEngines() {
        ArrayList<SearchEngine> engines = new ArrayList<SearchEngine>();
        engines.add(new SearchEngine("百度", UrlHelper.DEFAULT_SEARCH_URL, R.drawable.search_engine_baidu));
        engines.add(new SearchEngine("搜狗", "http://wap.sogou.com/web/searchList.jsp?keyword=%s", R.drawable.search_engine_sougou));
        engines.add(new SearchEngine("神马", "http://m.sm.cn/s?q=%s", R.drawable.search_engine_shenma));
        engines.add(new SearchEngine("谷歌", "http://www.google.com/search?q=%s", R.drawable.search_engine_google));
        return engines;
    }
}
