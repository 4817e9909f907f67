package com.veltetor.account.accountmanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norrario.player.PlayerApplication;

/**
 * Keeps the signed-in account in the default shared preferences ("uid", "passid", "access" for
 * the token, "sec", "user", "nickname"), where the bookmark sync reads it too, so a kept user is
 * signed in again when the app starts.
 */
public class AccountManager {

    /** The account type that the bookmarks of a signed-in user are filed under. */
    private static final String AUTH_DOMAIN = "account.example";

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** Drops the shared instance; the account itself is always read from the preferences. */
    public static synchronized void reset() {
        instance = null;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(PlayerApplication.getInstance());
    }

    public static void saveAccount(String uid, String passid, String token, String sec,
            String username, String nickname) {
        prefs().edit().putString("uid", uid).putString("passid", passid)
                .putString("access", token).putString("sec", sec).putString("user", username)
                .putString("nickname", nickname).commit();
    }

    public static String getPref(String key) {
        return prefs().getString(key, null);
    }

    /** The account name that a signed-in user's bookmarks are kept under, else null. */
    public static String getAuthHost() {
        return getInstance().isLoggedIn() ? getInstance().getUid() : null;
    }

    /** The account type that a signed-in user's bookmarks are kept under, else null. */
    public static String getAuthDomain() {
        return getInstance().isLoggedIn() ? AUTH_DOMAIN : null;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid()) && !TextUtils.isEmpty(getPassid());
    }

    public String getUid() {
        return prefs().getString("uid", null);
    }

    public String getPassid() {
        return prefs().getString("passid", null);
    }

    public String getUser() {
        return prefs().getString("user", null);
    }

    public String getNickname() {
        return prefs().getString("nickname", null);
    }

    public void setSec(String sec) {
        prefs().edit().putString("sec", sec).commit();
    }

    /** Signs out on this device: the session is dropped, the user name stays for the next sign-in. */
    public void logout(Context context) {
        prefs().edit().remove("uid").remove("passid").remove("access").remove("sec")
                .remove("nickname").commit();
    }
}
