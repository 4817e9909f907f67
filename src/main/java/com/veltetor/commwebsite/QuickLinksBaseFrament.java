package com.veltetor.commwebsite;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;

/**
 * A picker page of the add quick link screen (bookmarks, history): a tapped link is handed to
 * the screen, which fills its name and URL fields with it.
 */
public abstract class QuickLinksBaseFrament extends Fragment implements AdapterView.OnItemClickListener {

    public interface QuickLinksListener {
        void addQuickLinks(String title, String url);
    }

    protected QuickLinksListener linkListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        linkListener = (QuickLinksListener) activity;
    }
}
