/*
 * Typed get and put helpers over the application's default SharedPreferences, looked up on every
 * call through Browser.getApplication. Writes use apply, which updates memory at once and persists
 * in the background, on newer API levels, and the blocking commit below them.
 */
package com.veltetor.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.veltetor.Browser;

public class PrefsHelper {

  /**
   * The running application's default preferences (the framework keeps one instance per file), so
   * Browser.getApplication must already return it by then.
   */
  private static SharedPreferences getDefaultPrefs() {
    return PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
  }
  
  public static SharedPreferences getPrefs() {
    return getDefaultPrefs();
  }
  
  public static boolean getBoolean(String key, boolean defValue) {
    return getDefaultPrefs().getBoolean(key, defValue);
  }
  
  public static void putBoolean(String key, boolean value) {
    // apply exists from API level 9, hence the version check.
    if (Build.VERSION.SDK_INT >= 9) {
      getDefaultPrefs().edit().putBoolean(key, value).apply();
    } else {
      getDefaultPrefs().edit().putBoolean(key, value).commit();
    }
  }
  
  public static void putInt(String key, int value) {
    if (Build.VERSION.SDK_INT >= 9) {
      getDefaultPrefs().edit().putInt(key, value).apply();
    } else {
      getDefaultPrefs().edit().putInt(key, value).commit();
    }
  }
  
  public static int getInt(String key, int defValue) {
    return getDefaultPrefs().getInt(key, defValue);
  }
  
  public static void putLong(String key, long value) {
    // This threshold is strictly above 9, so on API level 9 itself longs are written with commit.
    if (Build.VERSION.SDK_INT > 9) {
      getDefaultPrefs().edit().putLong(key, value).apply();
    } else {
      getDefaultPrefs().edit().putLong(key, value).commit();
    }
  }
  
  public static long getLong(String key, long defValue) {
    return getDefaultPrefs().getLong(key, defValue);
  }


}
