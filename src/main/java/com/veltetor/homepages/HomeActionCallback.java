/*
 * Lets home-page click handlers switch tabs and query loading state.
 */
package com.veltetor.homepages;

/**
 * 首页相关动作
 */
public interface HomeActionCallback {

    void onTabSelected(int tabIndex);

    boolean isTopVisible();

    boolean isLoading();

}
