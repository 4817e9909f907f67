package com.veltetor.homepages.model;

/**
 * 首页 icon 列表数据 item
 */
public class NavDataItem {

    /**
     * icon 数据id
     */
    public String id;
    /**
     * icon 展示名称
     */
    public String t;
    /**
     * icon 跳转连接
     */
    public String u;
    /**
     * icon logo地址
     */
    public String img;
    /**
     * icon label名
     */
    public String l;
    /**
     * icon 所在列表行
     */
    public String sp;

    /**
     * 类目分类（首页/生活）
     */
    public String c;
    /**
     * 新闻类型
     */
    public String nt;
    /**
     * 新闻条数
     */
    public String nc;
    /**
     * 操作类型
     */
    public String op;

    /**
     * Only id, t, u and l go into the text form. img, sp, c, nt, nc and op are left out, so log
     * output will not show them.
     */
    @Override
    public String toString() {
        return "id:" + id + " t:" + t + " u:" + u + " l:" + l;
    }
}
