/*
 * Hot-news block of the home page: a data id, a version string, a refresh flag that starts as
 * true, the news items, and the items for the bottom "more" button.
 */
package com.veltetor.homepages.model;

import java.util.List;

public class HeadNews {

    /**
     * 数据id
     */
    public String cid;

    /**
     * 版本号，缓存更新时候判断
     */
    public String v;

    /**
     * 是否刷新
     */
    public boolean shouldRefresh = true;

    /**
     * 热点新闻列表
     */
    public List<NavSite> data;

    /**
     * 热点新闻底部更多按钮数据
     */
    public List<NavSite> btn;
}
