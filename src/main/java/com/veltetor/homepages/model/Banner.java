package com.veltetor.homepages.model;

/**
 * 首页banner对象
 */
public class Banner {

    /**
     * banner Id
     */
    public String id;
    /**
     * banner图片路径
     */
    public String img;
    /**
     * banner外链
     */
    public String u;
    /**
     * banner 标题
     */
    public String t;
    /**
     * banner推荐简介
     */
    public String introduce;
    /**
     * banner图片外链
     */
    public String link;
}
