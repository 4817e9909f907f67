package com.veltetor.stats;

import android.view.View;

import com.browsermini.R;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;
import com.veltetor.Browser;
import com.veltetor.homepages.model.UmengInfo;

/**
 * Records the user's actions as events, in the statistics library and in analytics.
 */
public class TrackingUtils {

    /**
     * The first value names the event; a second one, when given, is its label (a toggle's new
     * state, for example).
     */
    public static void logEvent(Object... values) {
        if (values == null || values.length == 0 || values[0] == null) {
            return;
        }
        Browser app = Browser.getApplication();
        String event = String.valueOf(values[0]);
        Statistics.onEvent(app, event);
        if (values.length > 1) {
            MobclickAgent.onEvent(app, event, String.valueOf(values[1]));
        } else {
            MobclickAgent.onEvent(app, event);
        }
    }

    /** Keeps where a view sits (block, row, column) so that a click on it is recorded. */
    public static void bindUmengInfo(View view, UmengInfo info) {
        view.setTag(R.id.umeng_event_tag, info);
    }

    /** Records a click on a view that bindUmengInfo placed. */
    public static void logViewClick(View view) {
        Object tag = view.getTag(R.id.umeng_event_tag);
        if (tag instanceof UmengInfo) {
            UmengInfo info = (UmengInfo) tag;
            logEvent(info.type + "_" + info.row + "_" + info.colum);
        }
    }
}
