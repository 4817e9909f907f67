/*
 * Carousel data for the home page: a data id, a version string, a refresh flag that starts as
 * true, and the list of slide items.
 */
package com.veltetor.homepages.model;

import java.util.List;

/**
 * 首页轮播图
 */
public class FirstPageBanner {
    /**
     * 数据id
     */
    public String cid;
    /**
     * 版本号
     */
    public String v;
    /**
     * 是否刷新
     */
    public boolean shouldRefresh = true;
    /**
     * 轮播数据
     */
    public List<BannerData> data;


    /**
     * One slide of the carousel: its category, item id, target url, title and image address, all
     * kept as strings.
     */
    public static class BannerData {
        /**
         * 类别
         */
        public String c;
        /**
         * 条目ID
         */
        public String id;
        /**
         * 跳转的url
         */
        public String u;
        /**
         * 标题
         */
        public String t;
        /**
         * 图片的地址
         */
        public String img;

    }
}
