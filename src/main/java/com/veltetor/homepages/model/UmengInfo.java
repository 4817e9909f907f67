/*
 * Tracking details bound to a clickable view: a type label, a grid row and column, and an optional
 * sub-module name.
 */
package com.veltetor.homepages.model;

public class UmengInfo {
    public String type;
    public int row;
    public int colum;
    public String subModule;

    public UmengInfo() {
    }

    /**
     * Leaves colum at its default of 0.
     */
    public UmengInfo(String type, int row, String subModule) {
        this.type = type;
        this.row = row;
        this.subModule = subModule;
    }

    public UmengInfo(String type, int row, int colum, String subModule) {
        this.type = type;
        this.row = row;
        this.colum = colum;
        this.subModule = subModule;
    }

    /**
     * Leaves subModule null; the video adapter uses this form to record each slot's row and column
     * in its grid.
     */
    public UmengInfo(String type, int row, int colum) {
        this.type = type;
        this.row = row;
        this.colum = colum;
    }
}
