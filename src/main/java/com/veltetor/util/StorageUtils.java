/*
 * Measures free space on external storage volumes and formats it for display. getStoragePaths
 * lists volumes via StorageManager's getVolumePaths, reached by reflection, falling back to the
 * primary external directory, and getAvailableBytes sizes each path with StatFs. Measurements come
 * out 0 and path lookups null or empty while primary external storage isn't mounted. Most public
 * String methods near the end are aliases for the formatted getters or the secondary-volume path.
 */
package com.veltetor.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.veltetor.widget.CustomToast;

import java.lang.reflect.Method;

/**
 * 存储空间工具类，有对应的formatted的帮助方法
 */
public class StorageUtils {
  // 获取除主外部存储以外的存储卷的可用空间（总可用空间减去主外部存储的可用空间）
  public static long getFreeSpace(Context context) {
    long totalStorage = getTotalStorageBytes(context);
    long availStorage = getExternalAvailableBytes();
    long freeStorage = (totalStorage - availStorage);
    // Example: volumes with 10 GB and 4 GB free, the primary being the 4 GB one, give 10 GB; when
    // only the primary is listed the result is 0, and negatives are clamped to 0.
    return freeStorage <= 0 ? 0 : freeStorage;
  }

  public static String getFreeSpaceFormatted(Context context) {
    if (context == null) {
      return "";
    }
    long freeBytes = getFreeSpace(context);
    // Zero bytes or a null context both give an empty string rather than a formatted zero.
    return freeBytes > 0 ? Formatter.formatFileSize(context, freeBytes) : "";
  }

  /**
   * 获取主外部存储的可用空间
   */
  public static long getExternalAvailableBytes() {
    return getAvailableBytes(getExternalStoragePath());
  }

  public static String getExternalAvailableFormatted(Context context) {
    if (context == null) {
      return "";
    }
    long bytes = getExternalAvailableBytes();
    return bytes > 0 ? Formatter.formatFileSize(context, bytes) : "";
  }

  public static String getTotalSpaceFormatted(Context context) {
    if (context == null) {
      return "";
    }
    long bytes = getTotalStorageBytes(context);
    return bytes > 0 ? Formatter.formatFileSize(context, bytes) : "";
  }

  /**
   * 获取存储空间总的可用空间
   */
  public static long getTotalStorageBytes(Context context) {
    long totalSize = 0;
    String[] paths = getStoragePaths(context);
    if (paths != null) {
      for (String path : paths) {
        // A path that fails in StatFs adds 0 instead of breaking the sum.
        totalSize += getAvailableBytes(path);
      }
    }

    return totalSize;
  }

  public static long getAvailableBytes(String path) {
    long bytes = 0;
    try {
      // The mounted check concerns primary external storage, so while it is unmounted every path
      // reports 0, other volumes included.
      if (!TextUtils.isEmpty(path) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        StatFs statFs = new StatFs(path);
        if (statFs != null) {
          long blockSize = statFs.getBlockSize();
          // getAvailableBlocks returns an int but blockSize is a long, so the product is computed
          // in long and large volumes don't overflow.
          bytes = statFs.getAvailableBlocks() * blockSize;
        }
      }
    } catch (Exception e) {

    }

    return bytes;
  }

  /**
   * 获取存储空间路径
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static String[] getStoragePaths(Context c) {
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      Logger.logVerbose("syx", "sd没挂载");
      return null;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      StorageManager sm = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
      try {
        // getVolumePaths isn't public API, so it is looked up by reflection; if that fails the
        // primary path is returned alone.
        Method method = sm.getClass().getMethod("getVolumePaths");
        String[] path = (String[]) method.invoke(sm);
        return path;
      } catch (Exception e) {
        e.printStackTrace();
        String ExPath = getExternalStoragePath();
        if (!TextUtils.isEmpty(ExPath)) {
          String[] paths = {ExPath};
          return paths;
        }
      }
    } else {
      String ExPath = getExternalStoragePath();
      if (!TextUtils.isEmpty(ExPath)) {
        String[] paths = {ExPath};
        return paths;
      }
    }
    return null;
  }

  public static String getExternalStoragePath() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
            Environment.getExternalStorageDirectory().getPath() : "";
  }

  public static String getUdiskPath(Context c) {
    String[] paths = getStoragePaths(c);

    // 第二个挂接点为/storage/udisk时不返回

    if (paths != null && paths.length == 2) {
      // Only a list of exactly two volumes whose first is the primary qualifies: the primary plus
      // /storage/sdcard1 returns /storage/sdcard1, while a second entry of /storage/udisk, or any
      // other count, returns "".
      if (paths[0].equals(getExternalStoragePath())) {
        if (!TextUtils.isEmpty(paths[1])) {
          if ("/storage/udisk".equals(paths[1])) {
            return "";
          } else {
            return paths[1];
          }
        }
      }
    }

    return "";
  }

  // The downloads screens name the primary storage the SD card and the second volume the phone's.
  public static String getSdCardPath() {
    return getExternalStoragePath();
  }

  public static String getPhoneStoragePath(Context c) {
    return getUdiskPath(c);
  }

  public static String getSecondaryStoragePath(Context c) {
    return getUdiskPath(c);
  }

  public static String getSdCardFreeSpace(Context context) {
    return getExternalAvailableFormatted(context);
  }

  public static String getExternalStorageLabel(Context context) {
    return getExternalAvailableFormatted(context);
  }

  public static String getPhoneFreeSpace(Context context) {
    return getFreeSpaceFormatted(context);
  }

  public static String getSecondaryStorageLabel(Context context) {
    return getFreeSpaceFormatted(context);
  }

  public static String getAvailableSpaceText(Context context) {
    return getTotalSpaceFormatted(context);
  }

  public static String getAvailableSize(Context context) {
    return getTotalSpaceFormatted(context);
  }

  public static boolean isSdCardMounted(Context context,boolean retry) {
    String state = Environment.getExternalStorageState();
    String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    boolean res = state.equals(Environment.MEDIA_MOUNTED);
    // With retry set, an unmounted card also shows a short toast; the return value is the same
    // either way.
    if (!res && retry) {
      CustomToast.showShortToast(context, "SD卡不可用");
    }
    return res;
  }

  public static boolean isStorageAvailable(Context context, boolean retry) {
    return isSdCardMounted(context, retry);
  }
}
