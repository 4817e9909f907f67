/*
 * Tracks two launch flags in default preferences: one for the very first launch and one per
 * version code for the first launch after an update. checkFirstLaunch reads each flag (absent
 * means true), clears it and stamps the time, then hands the value to the Application, so only the
 * first call per install or per version sees true. Timestamps are epoch milliseconds.
 */
package com.veltetor.util;

import com.veltetor.Browser;

public class FirstLaunchManager {
  /**
   * 检查是否是首次启动
   */
  public static void checkFirstLaunch() {
    boolean firstLaunch = isFirstLaunch();
    if (firstLaunch) {
      markFirstLaunchDone();
    }
    Browser.getApplication().setFirstLaunch(firstLaunch);

    boolean firstLaunchSinceUpdate = isFirstLaunchSinceUpdate();
    if (firstLaunchSinceUpdate) {
      markFirstLaunchSinceUpdateDone();
    }
    Browser.getApplication().setFirstLaunchSinceUpdate(firstLaunchSinceUpdate);
  }

  /**
   * 是否是第一次启动
   *
   * @return true：第一次启动
   */
  public static boolean isFirstLaunch() {
    return PrefsHelper.getBoolean("first_open_default_browser_code60", true);
  }

  /**
   * 第一次启动完成标记
   */
  public static void markFirstLaunchDone() {
    PrefsHelper.putBoolean("first_open_default_browser_code60", false);
    recordFirstOpenDate();
  }

  /**
   * 记录首次打开浏览器的时间
   */
  private static void recordFirstOpenDate() {
    PrefsHelper.putLong("first_open_app_date", System.currentTimeMillis());
  }

  /**
   * 更新后是否是第一次启动
   *
   * @return true：更新后第一次启动
   */
  public static boolean isFirstLaunchSinceUpdate() {
    Logger.logDebug("Update2", "isFirstLaunchSinceUpdate: first_open_default_browser_code" + AppInfo.getVersionCode());
    // The key ends in the current version code, e.g. version 61 reads
    // first_open_default_browser_code61; for version 60 it equals the first-launch key, so when
    // checkFirstLaunch has just cleared that key this returns false.
    return PrefsHelper.getBoolean("first_open_default_browser_code" + AppInfo.getVersionCode(), true);
  }

  /**
   * 更新后第一次启动完成标记
   */
  private static void markFirstLaunchSinceUpdateDone() {
    PrefsHelper.putBoolean("first_open_default_browser_code" + AppInfo.getVersionCode(), false);
    recordUpdateTimestamp();
  }

  /**
   * 记录一个更新的时间戳
   */
  private static void recordUpdateTimestamp() {
    long currentTime = System.currentTimeMillis();
    PrefsHelper.putLong("first_open_default_browser_code60_since_update_timestamp" + AppInfo.getVersionCode(), currentTime);
  }

  public static long getUpdateTimestamp() {
    // Returns the current time when no update timestamp was recorded for this version.
    return PrefsHelper.getLong("first_open_default_browser_code60_since_update_timestamp" + AppInfo.getVersionCode(), System.currentTimeMillis());
  }
}
