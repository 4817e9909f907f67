/*
 * Shows a tappable search bar whose icon follows the search engine saved under the "currentSearch"
 * preference. The layout is inflated into itself at construction, and its child views are looked
 * up in onFinishInflate. The preferences are read and watched from onAttachedToWindow onward. A
 * tap on the bar or its button opens the keyword entry screen through the hosting Activity.
 */
package com.veltetor.homepages.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.search.BrowserKeywordEnterActivity;
import com.veltetor.search.SearchEngine;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

public class SearchLayout extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    private ImageView searchIcon;
    private TextView searchText;
    private View splitLine;
    private TextView searchButton;
    private SharedPreferences prefs;
    private Context context;

    public SearchLayout(Context context) {
        super(context, null);
        // The context must be stored before inflateLayout runs, because inflation reads this
        // field. The field is also cast to Activity in onClick, so this view must live inside an
        // Activity.
        this.context = context;
        inflateLayout();
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    @Override
    protected void onFinishInflate() {
        // Child views are found only here, so applyNightMode and refreshIcon rely on this having
        // run first.
        super.onFinishInflate();
        searchText = (TextView) findViewById(R.id.nav_search_text);
        searchButton = (TextView) findViewById(R.id.nav_search_btn);
        splitLine = findViewById(R.id.nav_search_split);
        searchIcon = (ImageView) findViewById(R.id.nav_search_img);
        this.setOnClickListener(this);
        // The bar and its button share one handler, so a tap on either leads to the same keyword
        // screen.
        searchButton.setOnClickListener(this);
    }

    public void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.nav_searchbar, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // prefs stays null until attach, so refreshIcon calls made before then do nothing. The
        // icon is refreshed before the listener is registered, so it shows the stored engine at
        // once; later changes arrive through onSharedPreferenceChanged.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        refreshIcon();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void applyNightMode(boolean nightMode) {
        // Both backgrounds are the same in either mode; only the hint color and the divider color
        // switch.
        setBackgroundResource(R.drawable.search_layout_bg);
        searchButton.setBackgroundResource(R.drawable.search_btn_bg);

        if (nightMode) {
            searchText.setHintTextColor(context.getResources().getColor(R.color.home_search_hint_txt_night_color));
            splitLine.setBackgroundResource(R.color.home_splite_line_searchbar_night);
        } else {
            searchText.setHintTextColor(context.getResources().getColor(R.color.home_search_hint_txt_color));
            splitLine.setBackgroundResource(R.color.home_splite_line_searchbar);
        }
    }

    public void setNightMode(Boolean enable) {
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        applyNightMode(enable);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to the engine key triggers a refresh; changes to other preferences are
        // ignored.
        if ("currentSearch".equals(key)) {
            refreshIcon();
        }
    }

    public void refreshIcon() {
        if (prefs != null) {
            // With no engine chosen yet, fromKey gives the default one.
            SearchEngine currentSearchEngine = SearchEngine.fromKey(prefs.getString("currentSearch", null));
            searchIcon.setImageResource(currentSearchEngine.iconResId);
        }
    }

    @Override
    public void onClick(View v) {
        TrackingUtils.logEvent("home_pages_baidu_search");
        // Request code 1 identifies this result when the keyword screen returns to the host
        // Activity. The 0 passed as the exit animation gives the current screen no animation while
        // the new one animates in.
        Intent intent = new Intent(context, BrowserKeywordEnterActivity.class);
        ((Activity)context).startActivityForResult(intent, 1);
        ((Activity)context).overridePendingTransition(R.anim.base_stay_orig_in, 0);
    }
}
