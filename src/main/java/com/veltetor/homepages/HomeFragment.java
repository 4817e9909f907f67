/*
 * Base for the home pager's pages: it holds the callback given through setController for
 * subclasses to use, and requires each page to implement showContentView.
 */
package com.veltetor.homepages;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class HomeFragment extends Fragment {
    /**
     * Null until setController is called; subclasses read it directly.
     */
    protected HomeActionCallback controller;
    public void setController(HomeActionCallback controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示页面内容
     */
    public abstract void showContentView();
}
