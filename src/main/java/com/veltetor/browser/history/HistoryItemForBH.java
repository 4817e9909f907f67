package com.veltetor.browser.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.browsermini.R;

/**
 * A row of the history list: the page's icon, title and URL, the bookmark star on the right, and
 * the check box ("star") that manage mode shows on the left.
 */
public class HistoryItemForBH extends LinearLayout {
    private final CheckBox star;
    private final TextView titleView;
    private final TextView urlView;
    private final ImageView faviconView;

    public HistoryItemForBH(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.history_item_forbh, this);
        star = (CheckBox) findViewById(R.id.star);
        titleView = (TextView) findViewById(R.id.history_title);
        urlView = (TextView) findViewById(R.id.history_url);
        faviconView = (ImageView) findViewById(R.id.history_favicon);
    }

    public void setShowStar(boolean show) {
        star.setVisibility(show ? VISIBLE : GONE);
    }

    public CheckBox getStar() {
        return star;
    }

    public void setIsManagerChecked(boolean checked) {
        star.setChecked(checked);
    }

    public void setTitle(String title, boolean night) {
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(night ? R.color.list_title_color_night : R.color.list_title_color));
    }

    public void setUrl(String url, boolean night) {
        urlView.setText(url);
        urlView.setTextColor(getResources().getColor(night ? R.color.list_url_color_night : R.color.list_url_color));
    }

    public void setFavicon(Bitmap icon) {
        faviconView.setImageBitmap(icon);
    }

    public void setFavicon(int resId) {
        faviconView.setImageResource(resId);
    }
}
