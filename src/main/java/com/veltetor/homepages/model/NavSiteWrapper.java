package com.veltetor.homepages.model;

import java.util.List;

/**
 * 首页资讯列表 bean
 */
public class NavSiteWrapper {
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
     * item 列表数据
     */
    public List<NavSite> data;
}
