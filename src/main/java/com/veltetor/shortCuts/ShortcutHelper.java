/*
 * Reads the launcher's favorites table to find existing home-screen shortcuts, and sends legacy
 * launcher install and uninstall broadcasts to add or remove them. hasShortcut and
 * getShortcutIntents query an authority found at run time by getLauncherAuthority, while
 * hasShortcutNamed picks a fixed authority by SDK level. Each query method catches exceptions and
 * falls back to false or an empty list, so a caller cannot tell a missing shortcut from an
 * unreadable table. Each uninstall broadcast rebuilds the name, icon and target intent of the
 * shortcut it removes.
 */
package com.veltetor.shortCuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.StartBrowserActivity;
import com.veltetor.util.AppInfo;
import com.veltetor.util.Logger;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut creation and querying helper class.
 * Provides methods to query the launcher's shortcut table and to broadcast
 * shortcut install and uninstall requests.
 */
public class ShortcutHelper {

    /**
     * Returns the authority of the first installed content provider guarded by one of the
     * known launcher settings permissions, or null if none is found.
     */
    public static String getLauncherAuthority(Context context) {
        // Stays null unless a matching provider is found, so callers must handle a null authority.
        String ret = null;
        String[] lancherPermission = {
                "com.android.launcher.permission.READ_SETTINGS",
                "com.huawei.android.launcher.permission.READ_SETTINGS",
                "com.oppo.launcher.permission.READ_SETTINGS"
        };

        PackageManager packageManager = context.getPackageManager();
        // GET_PROVIDERS is what fills PackageInfo.providers; without it every providers array
        // would be null and nothing could match.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                ProviderInfo[] providerInfos = packageInfo.providers;
                if (providerInfos != null) {
                    for (ProviderInfo providerInfo : providerInfos) {
                        for (String permission : lancherPermission) {
                            // A provider matches when its read or its write permission equals a
                            // listed permission. The first match in the package manager's order
                            // wins, so a provider with only writePermission set to the first
                            // listed permission is still returned.
                            if (providerInfo != null
                                    && (!TextUtils.isEmpty(providerInfo.readPermission) || !TextUtils.isEmpty(providerInfo.writePermission))
                                    && (permission.equals(providerInfo.readPermission) || permission.equals(providerInfo.writePermission))) {
                                ret = providerInfo.authority;
                                return ret;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no provider matched, so this returns null.
        return ret;
    }

    public static boolean hasShortcut(Context context, String title) {
        boolean res = false;
        Cursor cursor = null;
        // The authority is joined in as plain text, and favorites is the launcher's shortcut
        // table.
        String url = "content://" + getLauncherAuthority(context) + "/favorites?notify=true";
        Uri checkUri = Uri.parse(url);
        try {
            // The selection accepts either pair: this app's package with the given title, or the
            // title and package taken from the daohang string resources. Any matching row makes
            // the result true.
            cursor = context.getContentResolver().query(checkUri, new String[] {
                            "title",
                            "iconPackage"
                    },
                    "(title=? and iconPackage=?) or (title=? and iconPackage=?)",
                    new String[] {
                            title, AppInfo.getPackageName(context),
                            context.getString(R.string.daohang_shortcut_name), context.getString(R.string.daohang_package_name)
                    },
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            // A failed query leaves res false.
            e.printStackTrace();
        } finally {
            // Closing is guarded and its own failure is ignored, so cleanup cannot turn a found
            // result into an exception.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public static ArrayList<String> getShortcutIntents(Context context, String title, String packageName) {
        Cursor cursor = null;
        ArrayList<String> shortcutIntents = new ArrayList<String>();
        String url = "content://" + getLauncherAuthority(context) + "/favorites?notify=true";
        Uri checkUri = Uri.parse(url);
        try {
            // The projection order matters: intent is column 2, and the loop below reads it by
            // that index.
            cursor = context.getContentResolver().query(checkUri, new String[] {
                            "title",
                            "iconPackage",
                            "intent"
                    },
                    "title=? and iconPackage=?",
                    new String[] {
                            title, packageName
                    },
                    null);
            // With no rows, or after an exception, the caller gets an empty list rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Each entry is the launcher's stored intent string for one matching shortcut,
                    // so there can be several per title.
                    shortcutIntents.add(cursor.getString(2));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return shortcutIntents;
    }

    public static void addBaiduShortcut(Context context) {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The shortcut opens BaiduActivity with a view action and no data URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, BaiduActivity.class);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));

        // A false duplicate extra asks the launcher not to add a second copy with the same name.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.ic_baidu_shortcut));

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    public static void removeMainShortcut(Context context) {
        // The removal has to describe the shortcut being removed, so the name, icon and launch
        // intent here repeat what an install would have used.
        Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The target is BrowserActivity, while ensureDesktopShortcut installs a shortcut for
        // StartBrowserActivity under the same app_name title.
        intent.setComponent(new ComponentName(context, BrowserActivity.class));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name));

        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.ic_launcher));

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    public static void removeSearchShortcut(Context context) {
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Together, the view URI, the target class, the CLEAR_TOP flag and the searchShorcut extra
        // describe the search shortcut to remove.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri
                .parse("http://m.baidu.com/s?from=1749b"));
        intent.setClass(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searchShorcut", true);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.ic_baidu_shortcut));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    public static void removeShortcutForClass(Context context, String className) {
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The class is resolved inside this app's package as AppInfo reports it. Unlike
        // removeSearchShortcut, this intent has no data URI or flags.
        intent.setClassName(AppInfo.getPackageName(context), className);
        intent.putExtra("searchShorcut", true);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.ic_baidu_shortcut));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    public static void ensureDesktopShortcut(Context context) {
        // A channel listed in NO_SHORTCUT skips both the check and the install.
        if (isShortcutDisabled(context)) {
            return;
        }
        String shortcutName = context.getString(R.string.app_name);
        // hasShortcutNamed matches on title only, so any shortcut with this title counts as
        // present, whichever app it belongs to.
        if (hasShortcutNamed(context, shortcutName)) {
            Logger.log("shortcut", "\u684c\u9762\u5feb\u6377\u65b9\u5f0f\u5df2\u7ecf\u5b58\u5728");
        } else {
            Logger.log("shortcut", "\u684c\u9762\u5feb\u6377\u65b9\u5f0f\u4e0d\u5b58\u5728");
            // Installs a launcher-category MAIN shortcut that opens StartBrowserActivity, using
            // the same title that was just checked.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(context, StartBrowserActivity.class));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * Checks if a shortcut with the given app name exists on the desktop.
     */
    public static boolean hasShortcutNamed(Context context, String appName) {
        Cursor cursor = null;
        String uri;
        // SDK levels below 8 use the older launcher authority; every later level uses the
        // launcher2 authority. Neither path uses getLauncherAuthority.
        if (Build.VERSION.SDK_INT < 8) {
            uri = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uri = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        boolean result = false;
        try {
            Uri CONTENT_URI = Uri.parse(uri);
            // A null projection returns all columns, since only the row count is needed.
            cursor = context.getContentResolver().query(CONTENT_URI,
                    null, "title=?", new String[] {
                        appName }, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Unlike the other query methods, close is not wrapped in its own try, so an
                // exception from close propagates.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Checks whether the shortcut creation should be skipped for the current channel,
     * based on the NO_SHORTCUT metadata.
     */
    public static boolean isShortcutDisabled(Context context) {
        boolean result = false;
        try {
            // Both values come from manifest metadata. A missing NO_SHORTCUT value throws inside
            // the try, and the result stays false.
            String channel = AppInfo.getMetaData(context, "UMENG_CHANNEL");
            String nsc = AppInfo.getMetaData(context, "NO_SHORTCUT");
            // This is a substring test, not an exact list match. For example, NO_SHORTCUT
            // "chanA,chanB" with channel "chanB" gives indexOf 6, which disables shortcuts, and
            // channel "chan" also matches.
            if (nsc.indexOf(channel) != -1)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
