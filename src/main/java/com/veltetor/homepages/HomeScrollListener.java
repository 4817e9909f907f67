/*
 * Receives home page position, refresh-state and scroll-offset changes.
 */
package com.veltetor.homepages;

public interface HomeScrollListener {

    void onPageChanged(int position);

    void onRefreshStateChanged(boolean refreshing);

    void setScrollToY(int y);

}
