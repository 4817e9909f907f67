package com.veltetor.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.browsermini.R;

/**
 * Puts the app's title bar (a back button and the title) above a screen's layout, in the day or
 * night colours.
 */
public class ThemeHelper {
    private View titleBar;
    private TextView titleView;
    private View backButton;
    private boolean nightMode;

    public void setContentView(final Activity activity, int layoutResId) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        titleBar = inflater.inflate(R.layout.theme_title_bar, root, false);
        root.addView(titleBar);
        inflater.inflate(layoutResId, root, true);
        activity.setContentView(root);
        titleView = (TextView) titleBar.findViewById(R.id.theme_title_text);
        backButton = titleBar.findViewById(R.id.theme_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setNightMode(nightMode);
    }

    /** The title, a string or a string resource; while the screen edits, back is off. */
    public void setTitle(Object title, boolean editing) {
        if (title instanceof Integer) {
            titleView.setText((Integer) title);
        } else {
            titleView.setText(title == null ? "" : title.toString());
        }
        backButton.setEnabled(!editing);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (titleBar != null) {
            titleBar.setBackgroundResource(nightMode ? R.color.title_bar_bg_night : R.color.title_bar_bg);
            titleView.setTextColor(titleView.getResources().getColor(
                    nightMode ? R.color.tab_textcolor_night : R.color.title_bar_text));
        }
    }
}
