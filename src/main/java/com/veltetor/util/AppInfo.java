/*
 * Reads facts about the running package and about APK files through PackageManager: version code
 * and name, package name, manifest meta-data, the signing certificate hash and an archive's icon.
 * Version and signature lookups use the global context from Browser.getAppContext, while the
 * others take a caller's Context. Failed lookups fall back to null, an empty string or 0 rather
 * than throwing NameNotFoundException.
 */
package com.veltetor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.veltetor.Browser;

public class AppInfo {

  /**
   * 获取渠道号
   */
  public static String getChannel(Context context) {
    // The channel comes from manifest meta-data, so the result follows getMetaData's rules: null
    // for a null context, and empty when the entry is absent.
    return getMetaData(context, "UMENG_CHANNEL");
  }


  public static String getSignatureMd5() {
    // Hashes the first entry of this package's signature array and returns it as 32 lowercase hex
    // digits from Md5Util.md5Bytes.
    return Md5Util.md5Bytes(getPackageInfoWithFlags(Browser.getAppContext(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
  }


  /**
   * Convenience method to get Package info.
   */
  private static PackageInfo getPackageInfo(Context context) {
    return getPackageInfoWithFlags(context, 0);
  }

  /**
   * Convenience method to get Package info.
   */
  private static PackageInfo getPackageInfoWithFlags(Context context, int flags) {
    PackageInfo pkgInfo = null;
    try {
      PackageManager pm = context.getPackageManager();
      // Leaves null when the package name isn't found, which getVersionCode and getVersionName
      // check for.
      pkgInfo = pm.getPackageInfo(context.getPackageName(), flags);
    } catch (NameNotFoundException e) {
    }
    return pkgInfo;
  }

  /**
   * 获取apk文件的图标
   */
  public static Drawable getApkIcon(Context context, String apkPath) {
    PackageManager pm = context.getPackageManager();
    PackageInfo packageInfo = pm
        .getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    if (packageInfo != null) {
      ApplicationInfo appInfo = packageInfo.applicationInfo;
      if (appInfo != null) {
        // Pointing both source directories at the archive lets loadIcon read the icon from the APK
        // file itself, since the package isn't installed from that path.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return appInfo.loadIcon(pm);
      }
    }
    return null;
  }

  /**
   * Get the package name
   * <p>
   * this is application's package name
   *
   * @param context
   * @return
   */
  public static String getPackageName(Context context) {
    String packageName = "";
    try {
      packageName = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).packageName;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return packageName;
  }


  public static int getVersionCode() {
    PackageInfo pi = getPackageInfo(Browser.getAppContext());
    // Falls back to 0 when package info can't be read.
    return pi != null ? pi.versionCode : 0;
  }

  public static int getSdkVersion() {
    return android.os.Build.VERSION.SDK_INT;
  }

  public static String getVersionName() {
    PackageInfo pi = getPackageInfo(Browser.getAppContext());
    return pi != null ? pi.versionName : "";
  }

  /**
   * 获取值从applicaiton metadata。
   */
  public static String getMetaData(Context context, String key) {
    String data = null;
    // A null context or empty key returns null; past this check a missing package or key returns
    // an empty string instead.
    if (context != null && (!TextUtils.isEmpty(key))) {
      data = "";
      ApplicationInfo ai;
      try {
        ai = context.getPackageManager().getApplicationInfo(getPackageName(context),
            PackageManager.GET_META_DATA);
      } catch (NameNotFoundException e) {
        return data;
      }

      if (ai != null) {
        if (ai.metaData != null && ai.metaData.containsKey(key)) {
          // Bundle.getString yields null when the stored value isn't a String, so an integer
          // meta-data entry returns null here, while an absent key leaves the empty string.
          data = ai.metaData.getString(key);
        }
      }
    }
    return data;
  }
}
