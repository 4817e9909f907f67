package com.veltetor.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.browsermini.R;

/**
 * The engine picker under the search screens' top bar: one row per engine (its icon and name,
 * the engine as the row's tag). The arrow beside the engine icon points up while it shows.
 */
public class EnginePopupWindow {
    private final PopupWindow popup;
    private final View anchor;
    private final ImageView arrow;

    public EnginePopupWindow(Activity activity, View anchor, AdapterView.OnItemClickListener listener, ImageView arrow) {
        this.anchor = anchor;
        this.arrow = arrow;
        ListView list = new ListView(activity);
        list.setBackgroundResource(R.color.urlenter_list__bg);
        list.setAdapter(new ArrayAdapter<SearchEngine>(activity, 0, SearchEngineList.getEngines()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) (convertView != null ? convertView
                        : View.inflate(getContext(), R.layout.search_engine_item, null));
                SearchEngine engine = getItem(position);
                row.setText(engine.name);
                row.setCompoundDrawablesWithIntrinsicBounds(engine.iconResId, 0, 0, 0);
                row.setTag(engine);
                return row;
            }
        });
        list.setOnItemClickListener(listener);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EnginePopupWindow.this.arrow.setImageResource(R.drawable.ico_triangle_sch);
            }
        });
    }

    public void show() {
        arrow.setImageResource(R.drawable.ico_triangle_sch_up);
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
