/*
 * Feeds the pager the two fragment instances the activity built, bookmarks at position 0 and
 * history at position 1, titled "收藏" and "历史". The page count comes from the titles array, so the
 * titles and the getItem cases must stay aligned.
 */
package com.veltetor.browser.bookmark;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltetor.browser.history.BrowserHistoryPage;

public class HistoryFavoriteAdapter extends FragmentPagerAdapter {

    private final String[] titles = {
            "收藏", "历史"
    };

    private BrowserBookmarksPageSimple bookmarksPage;
    private BrowserHistoryPage historyPage;

    public HistoryFavoriteAdapter(FragmentManager fm, BrowserBookmarksPageSimple bookmarksPage, BrowserHistoryPage historyPage) {
        super(fm);
        this.bookmarksPage = bookmarksPage;
        this.historyPage = historyPage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same prebuilt instances rather than creating new ones; any position other
        // than 0 or 1 yields null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = bookmarksPage;
                break;
            case 1:
                fragment = historyPage;
                break;
        }
        return fragment;
    }
}
