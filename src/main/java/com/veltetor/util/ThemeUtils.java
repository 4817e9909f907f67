/*
 * Turns night mode on and off: each switch saves the flag in AppSettings, tells the Controller,
 * then adds or removes a dimming overlay view through the activity's WindowManager, optionally
 * with a toast. switchNightMode applies the requested mode and then lets autoSwitchByHour turn
 * night mode off once a day from 6 o'clock on, tracked in default preferences. isFastClick
 * separately debounces taps with one shared timestamp.
 */
package com.veltetor.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.veltetor.AppSettings;
import com.veltetor.BaseActivity;
import com.veltetor.Controller;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.util.Date;

/**
 * 这个类封装了夜间模式的代码
 */

public class ThemeUtils {

    /**
     * Tag for this class's debug logging.
     */
    private static String TAG = "NightModeUtil";


    /**
     * 打开夜间模式
     *
     * @param activity
     * @param showTip  显示打开成功提醒
     * @param nightView
     * @param nightModeListener 监听夜间模式变化的侦听器
     */
    public static void enableNightMode(BaseActivity activity, boolean showTip, View nightView, Controller nightModeListener) {
        // The setting is saved before the overlay is added, so it holds even if adding the view
        // fails.
        AppSettings.getInstance().setNightMode(true);
        if (nightModeListener != null) {
            nightModeListener.setNightMode(true);
        }
        applyNightMask(activity, true, nightView);
        if (showTip) {
            CustomToast.showShortToast(activity, "开启夜间模式，降低屏幕亮度");
        }

    }

    /**
     * 应用蒙版,可用于窗口最上层显示的蒙版（可用于夜间模式）
     *
     * @param activity       Activity
     * @param applyOrForgive 应用或撤销
     */
    public static final void applyNightMask(Activity activity, Boolean applyOrForgive, View nightView) {
        WindowManager wm = activity.getWindowManager();
        // A null nightView is only tolerated when removing; applying dereferences it.
        if (applyOrForgive) {
            // 设置蒙版参数
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_APPLICATION,
                    LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // The overlay fills the window and lets focus and touches pass to the page beneath; it
            // is anchored at the bottom and lifted by y.
            params.gravity = Gravity.BOTTOM;
            params.y = 10;

            nightView.setBackgroundResource(R.drawable.maskdrawable_night);
            // Alpha 153 of 255 makes the mask about 60% opaque.
            nightView.getBackground().setAlpha(153);
            nightView.setId(R.id.night_view);
            nightView.postInvalidate();
            try {
                // Adding a view that is already attached throws, and that is caught, so enabling
                // twice with the same view still leaves a single overlay.
                wm.addView(nightView, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 撤销蒙版，如果蒙版为空或者未添加到窗口则不用撤销
            // Removing only when the view has a parent keeps repeated disables from throwing.
            if (nightView != null && nightView.getParent() != null) {
                wm.removeView(nightView);
            }
        }
    }

    /**
     * 打开夜间模式<br>
     * 一般用于打开页面或者页面初始化
     *
     * @param activity
     * @param showTip  显示打开成功提醒
     */
    public static void enableNightModeCompat(BaseActivity activity, boolean showTip, View nightView, Controller nightListener) {
        enableNightMode(activity, showTip, nightView, nightListener);
    }

    /**
     * 禁用夜间模式
     *
     * @param activity
     * @param showTip   显示关闭成功提醒
     * @param nightView
     * @param nightListener
     */
    public static void disableNightMode(Activity activity, boolean showTip, View nightView, Controller nightListener) {
        AppSettings.getInstance().setNightMode(false);
        if (nightListener != null) {
            nightListener.setNightMode(false);
        }
        applyNightMask(activity, false, nightView);
        if (showTip) {
            CustomToast.showShortToast(activity, "已关闭夜间模式");
        }

    }

    /**
     * 禁用夜间模式
     *
     * @param activity
     * @param showTip   显示关闭成功提醒
     * @param nightView
     * @param nightListener
     */
    public static void disableNightModeCompat(Activity activity, boolean showTip, View nightView, Controller nightListener) {
        disableNightMode(activity, showTip, nightView, nightListener);
    }


    /** Night mode on (a BaseActivity) or off (any other Activity), as the menu's toggle asks. */
    public static void changeTheme(BaseActivity activity, boolean showTip, View nightView, Controller nightListener) {
        enableNightModeCompat(activity, showTip, nightView, nightListener);
    }

    public static void changeTheme(Activity activity, boolean showTip, View nightView, Controller nightListener) {
        disableNightModeCompat(activity, showTip, nightView, nightListener);
    }

    public static boolean isNightMode() {
        return AppSettings.getInstance().isNightMode();
    }

    /**
     * Last call time in epoch milliseconds, shared by all callers under the class lock; 0 until
     * the first call.
     */
    private static long lastClickTime;

    /** True when the previous call was less than {@code interval} ms ago. */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        // Updated on every call, fast or not, so a run of rapid taps keeps reporting true; with
        // interval 500, calls 300 ms apart return true from the second on.
        lastClickTime = now;
        return fast;
    }

    /**
     * actitvity切换夜间模式
     *
     * @param activity
     * @param showTip
     * @param nightView
     * @param nightListener
     * @param mNightMode    true  为夜间
     */
    public static void switchNightMode(BaseActivity activity, boolean showTip, View nightView, Controller nightListener, boolean mNightMode) {
        //true  为夜间
        if (mNightMode) {
            // Whatever this applies, the hourly check that follows may still turn night mode off.
            ThemeUtils.enableNightModeCompat(activity, showTip, nightView, nightListener);
            Logger.logDebug(TAG, "night_mode");
        } else {
            ThemeUtils.disableNightModeCompat(activity, showTip, nightView, nightListener);
            Logger.logDebug(TAG, "normal_mode");
        }
        //根据时间自动切换
        autoSwitchByHour(activity, showTip, nightView, nightListener);
    }


    /**
     * 根据时间自动关闭夜间模式（6点之后）
     *
     * @param activity
     * @param showTip
     * @param nightView
     * @param nightListener
     */
    private static void autoSwitchByHour(Activity activity, boolean showTip, View nightView, Controller nightListener) {
        final String KEY_DAY = "sp_day";
        final String KEY_HOURS = "sp_hourse";
        final String CHANGE_MODE = "change_normal";
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // getDay gives the weekday, 0 for Sunday through 6 for Saturday, and getHours the local
        // hour from 0 to 23.
        int day = new Date().getDay();
        int hour = new Date().getHours();
        // Example: a stored day of -1 (never set) or 2, with today 3 at 8 o'clock, records 3 and 8
        // and switches night mode off without a toast; at 5 o'clock it only records.
        if (mSharedPreferences.getInt(KEY_DAY, -1) < day) {
            //记录天
            mSharedPreferences.edit().putInt(KEY_DAY, day).commit();
            // The hour is written and then read straight back, so the check below sees the current
            // hour.
            mSharedPreferences.edit().putInt(KEY_HOURS, hour).commit();
            //记录小时
            if (mSharedPreferences.getInt(KEY_HOURS, -1) >= 6) {
                ThemeUtils.disableNightModeCompat(activity, false, nightView, nightListener);
                mSharedPreferences.edit().putBoolean(CHANGE_MODE, true).commit();
            }
        } else if (mSharedPreferences.getInt(KEY_DAY, -1) == day) {
            mSharedPreferences.edit().putInt(KEY_HOURS, hour).commit();
            // On the same weekday, switching off happens only while change_normal is false, and
            // the flag is then set true.
            if (mSharedPreferences.getInt(KEY_HOURS, -1) >= 6 && !mSharedPreferences.getBoolean(CHANGE_MODE, false)) {
                ThemeUtils.disableNightModeCompat(activity, false, nightView, nightListener);
                mSharedPreferences.edit().putBoolean(CHANGE_MODE, true).commit();
            }
        } else {
            // A stored weekday above today's, as when Saturday (6) turns to Sunday (0), only
            // records the new day, leaving the mode and change_normal as they were.
            mSharedPreferences.edit().putInt(KEY_DAY, day).commit();
        }
    }
}
