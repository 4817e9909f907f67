package com.veltetor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.browsermini.R;

/**
 * Which app opens web links by default, as the package manager resolves a plain http link: none
 * (the system asks each time), this browser or another one; and the system screens that change it.
 */
public class DefaultBrowserHelper {

    private static final Intent BROWSE = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));

    /** The default browser's package, or null when the system would ask. */
    public static String getDefaultBrowserPackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(BROWSE, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static boolean hasNoDefaultBrowser(Context context) {
        return getDefaultBrowserPackage(context) == null;
    }

    public static boolean isOwnDefaultBrowser(Context context) {
        return context.getPackageName().equals(getDefaultBrowserPackage(context));
    }

    /** Before Android 6 an app may drop its own defaults. */
    public static void clearOwnDefaultBrowser(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    /** The system's default-apps screen, or this app's details where there is none. */
    public static void showOwnDefaultBrowserSettings(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        } else {
            showBrowserAppSettings(context, context.getPackageName());
        }
    }

    /** The app's details screen, where its defaults are cleared. */
    public static void showBrowserAppSettings(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    /** Opens the app's website, so that the system asks for the browser and offers to always use it. */
    public static void guideToSetDefault(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.about_web_url))));
    }
}
