/*
 * A home page news list item: id, image address, title, target address and category, all as plain
 * strings.
 */
package com.veltetor.homepages.model;

/**
 * 首页资讯列表数据 item
 */
public class NavSite {
    /**
     * 数据id
     */
    public String id;
    /**
     * 图片地址
     */
    public String img;
    /**
     * 展示名称
     */
    public String t;
    /**
     * 跳转地址
     */
    public String u;
    /**
     * 类别
     */
    public String c;

    @Override
    public String toString() {
        // Prints the title only; a title of abc gives "t:abc".
        return "t:" + t;
    }
}
