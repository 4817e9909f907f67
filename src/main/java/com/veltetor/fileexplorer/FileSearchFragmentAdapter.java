/*
 * Supplies the four pages of the file search pager and records every page it creates or restores,
 * so that a back press can be offered to each in turn. Every page gets the same two arguments, the
 * select type and the from-browser flag. Each page must implement the activity's BackHandler
 * interface, because the adapter casts it without a check. dispatchBackPress walks the pages in
 * the order they were recorded and stops at the first one that consumes the press.
 */
package com.veltetor.fileexplorer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FileSearchFragmentAdapter extends FragmentPagerAdapter{
    /**
     * Pages in the order they were recorded, not always in position order; the activity's back
     * press is routed through this list.
     */
    final List<FileSearchPagerActivity.BackHandler> fragments = new ArrayList<>();
    int selectType;
    boolean fromBrowser = false;

    public FileSearchFragmentAdapter(FragmentManager fragmentManager, int selectType,boolean fromBrowser) {
        super(fragmentManager);
        this.selectType = selectType;
        this.fromBrowser = fromBrowser;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A new bundle is made on each call, so each page gets its own copy of the two arguments
        // passed in by the activity.
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", selectType);
        bundle.putBoolean("fromBrowser",fromBrowser);

        // Positions 0 to 3 match getCount; any other position returns null.
        switch (position){
            case 0:
                fragment = new FileSearchFragment();
                fragment.setArguments(bundle);
                fragments.add((FileSearchPagerActivity.BackHandler) fragment);
                break;
            case 1:
                fragment = new FileSearchSimpleFragment();
                fragment.setArguments(bundle);
                fragments.add((FileSearchPagerActivity.BackHandler) fragment);
                break;
            case 2:
                //Image goes here
                fragment = new FileSearchImageFragment();
                fragment.setArguments(bundle);
                fragments.add((FileSearchPagerActivity.BackHandler) fragment);
                break;
            case 3:
                fragment = new FileSearchBucketImageFragment();
                fragment.setArguments(bundle);
                fragments.add((FileSearchPagerActivity.BackHandler) fragment);
                break;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the FragmentManager already holds a page, for example after a restore, the
        // superclass returns it without calling getItem, so it is recorded here instead. The
        // contains check keeps a page that getItem already added from being listed twice.
        Object item = super.instantiateItem(container, position);
        if (!fragments.contains(item)) {
            fragments.add((FileSearchPagerActivity.BackHandler) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        // Fixed at four, one for each case in getItem.
        return 4;
    }

    public boolean dispatchBackPress() {
        // The first page whose handleBack returns true ends the loop. If none does, false tells
        // the activity to do its own back handling.
        for (FileSearchPagerActivity.BackHandler fragment : fragments) {
            if (fragment.handleBack()) {
                return true;
            }
        }

        return false;
    }
}
