package com.veltetor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.browsermini.R;

/**
 * Base of the app's screens: applies the window settings (full screen, orientation) and tints the
 * system bar to the day or night colour.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.applyWindowSettings(this);
        setSystemBarTint(this);
    }

    public abstract void setSystemBarTint(Activity activity);

    protected void changeSystemBarTint(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(
                    AppSettings.getInstance().isNightMode() ? R.color.system_bar_night : R.color.system_bar));
        }
    }
}
