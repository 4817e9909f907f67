package com.veltetor.column.news2;

import android.support.v4.app.Fragment;
import android.view.View;

import com.browsermini.R;
import com.veltetor.AppSettings;

/**
 * Base of the news channel pages: in night mode a page's content is drawn on the night background.
 */
public class NewsBaseFragment extends Fragment {

    protected void initNightMode(View view) {
        if (AppSettings.getInstance().isNightMode()) {
            view.setBackgroundColor(getResources().getColor(R.color.top_whole_background_night));
        }
    }
}
