package com.veltetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.veltetor.AppSettings;
import com.veltetor.Browser;

public class DisplayUtils {

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  public static int getSdkInt() {
    return Build.VERSION.SDK_INT;
  }

  /** List animations need property animators, from API 11 on. */
  public static boolean isAnimationSupported() {
    return Build.VERSION.SDK_INT >= 11;
  }

  public static boolean isAnimationEnabled() {
    return isAnimationSupported();
  }

  public static boolean supportsAnimation() {
    return isAnimationSupported();
  }

  /** Cursors are sorted by hand where the platform's sorted queries are missing (before API 11). */
  public static boolean needsSortedCursor() {
    return Build.VERSION.SDK_INT < 11;
  }

  public static boolean isNightMode() {
    return AppSettings.getInstance().isNightMode();
  }

  public static int dipToPx(Context context, float dip) {
    return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  public static int dip2px(Context context, float dip) {
    return dipToPx(context, dip);
  }

  public static int dpToPx(Context context, float dp) {
    return dipToPx(context, dp);
  }

  public static float getDensity(Activity activity) {
    return activity.getResources().getDisplayMetrics().density;
  }

  public static int getScreenWidth() {
    return getScreenWidth(Browser.getApplication());
  }

  public static int getScreenHeight() {
    return getScreenHeight(Browser.getApplication());
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getDisplayWidth(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  public static int getDisplayHeight(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
  }

  /** The size of the window's visible area. */
  public static int getWindowWidth(Activity activity) {
    Rect frame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    return frame.width() > 0 ? frame.width() : getDisplayWidth(activity);
  }

  public static int getWindowHeight(Activity activity) {
    Rect frame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    return frame.height() > 0 ? frame.height() : getDisplayHeight(activity);
  }

  public static boolean isPortrait(Activity activity) {
    return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
  }

  public static int getStatusBarHeight(Context context) {
    int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
  }
}
