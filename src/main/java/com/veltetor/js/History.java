/*
 * Keeps a Context and, in back(), posts an empty task to its UI thread, so back() fails with a
 * cast error unless the Context is an Activity.
 */
package com.veltetor.js;

import android.app.Activity;
import android.content.Context;

public class History {

    private Context context;

    public History(Context context) {
        this.context = context;
    }

    public void back() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 目前不做任何处理
            }
        });
    }
}
