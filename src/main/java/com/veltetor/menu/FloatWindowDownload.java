package com.veltetor.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.browsermini.R;

/**
 * The floating hint over the current screen that a download has started; it goes after two
 * seconds.
 */
public class FloatWindowDownload {

    private final WindowManager windowManager;
    private final TextView view;

    public FloatWindowDownload(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new TextView(context);
        view.setBackgroundResource(R.drawable.float_window_download_bg);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 12, 24, 12);
    }

    /** Shows the text, or "已添加到下载列表" when it is empty. */
    public void show(String text) {
        view.setText(TextUtils.isEmpty(text) ? "已添加到下载列表" : text);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = 200;
        windowManager.addView(view, params);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
            }
        }, 2000);
    }
}
