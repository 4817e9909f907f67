package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veltetor.BrowserActivity;

/**
 * Opens a URL in the browser's current tab: a VIEW intent to BrowserActivity, which brings the
 * browser (single task) back to the front and loads it.
 */
public class SearchNavigator {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
