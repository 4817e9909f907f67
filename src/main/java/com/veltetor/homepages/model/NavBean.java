package com.veltetor.homepages.model;

import com.veltetor.INoProGuard;

/**
 * 首页数据model
 */
public class NavBean implements INoProGuard{
    /**
     * 资讯推荐
     */
    public NavSiteWrapper recommend;
    /**
     * 视频推荐
     */
    public NavSiteWrapper recommendpic;
    /**
     * 应用推荐
     */
    public NavSiteWrapper apprecommend;
    /**
     * 生活推荐
     */
    public NavSiteWrapper apprecommendpic;
    /**
     * banner
     */
    public FirstPageBanner banner;


    /**
     * 底部图片广告位
     */
    public FirstPageBanner ad;
    /**
     * 快捷入口
     */
    public NavSiteWrapper fastlink;
    /**
     * 资讯 icon 入口
     */
    public NavSiteWrapper newsurl;
    /**
     * 生活 icon 入口
     */
    public NavSiteWrapper lifeurl;
    /**
     * 影视综艺 icon 入口
     */
    public NavSiteWrapper entertainmenturl;
    /**
     * 必备生活工具
     */
    public NavSiteWrapper lifetools;
    /**
     * 热点新闻
     */
    public HeadNews hotnews;
}
