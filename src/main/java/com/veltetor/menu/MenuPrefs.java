package com.veltetor.menu;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the menu still owes the user its first-run guide (the pager slides from the tools page
 * back to the first page the first time the menu opens).
 */
public class MenuPrefs {

    private static final String KEY_SHOW_MENU = "menu_show_guide";

    public static boolean isShowMenu(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_MENU, true);
    }

    public static void setShowMenu(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_MENU, show).commit();
    }
}
