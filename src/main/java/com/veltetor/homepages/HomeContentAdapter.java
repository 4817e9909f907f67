/*
 * Supplies the home screen's pager with its pages. The page count and titles come from a
 * string-array resource read once in the constructor, while the pages themselves come from the
 * list passed to setFragments, so the two must be kept the same length. getItem delegates to
 * getFragment. setPrimaryItem remembers the shown page and moves the visibility hint from the old
 * page to the new one as the user pages.
 */
package com.veltetor.homepages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.veltetor.Browser;
import com.veltetor.util.Logger;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

public class HomeContentAdapter extends FragmentPagerAdapter {

    private String[] titles = null;
    private List<HomeFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public HomeContentAdapter(FragmentManager fm) {
        super(fm);
        titles = Browser.getApplication().getResources().getStringArray(R.array.home_fragment_title);
        fragments = new ArrayList<>();
    }

    public void setFragments(List<HomeFragment> fragments) {
        // A null or empty list is ignored, so the previous list stays; at first that is the empty
        // list made in the constructor.
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        this.fragments = fragments;
    }

    /**
     * The id is the position itself, so each position keeps one stable id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Counts titles rather than fragments, so a shorter fragment list leaves positions for
        // which getFragment returns null.
        return titles.length;
    }

    private Fragment primary;

    /** The shown page is told it is visible (support-v4 r7's adapter doesn't; the pages count on it). */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Reference comparison, so repeated calls for the same page do nothing; the old page is
        // hidden before the new one is shown.
        if (object != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            primary = (Fragment) object;
            primary.setUserVisibleHint(true);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public HomeFragment getFragment(int position) {
        Logger.log("HomeContentAdapter",position+"");
        // Any position at or past the list's size yields null instead of throwing.
        return (fragments!=null&&position<fragments.size())?fragments.get(position):null;
    }

}
