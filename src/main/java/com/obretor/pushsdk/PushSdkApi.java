package com.obretor.pushsdk;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obretor.plugin.IPushSdkApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The push SDK as the app calls it. The implementation is built into the app, so each call goes
 * straight to it; only the stat plug-in is still looked for in a jar (core.Logger).
 */
public final class PushSdkApi {
    /** This wrapper's version, which the implementation must accept. */
    private static final int WRAPPER_VERSION = 17001;
    private static final String[] COMPONENTS = {"Receiver", "PushService", "MediateService", "PushActivity"};
    private static final IPushSdkApi api = new PushSdkApiImpl();

    private PushSdkApi() {
    }

    public static void register(Context context, int appId, String appKey, String appSecret) {
        if (api.isWrapperCompatible(context, WRAPPER_VERSION)) {
            api.register(context, appId, appKey, appSecret);
        }
    }

    public static void resumePush(Context context) {
        api.resumePush(context);
    }

    public static void suspendPush(Context context) {
        api.suspendPush(context);
    }

    public static void enableStat(Context context, boolean enable) {
        api.enableStat(context, enable);
    }

    /** Whether the wrapper fits the implementation, and which of the SDK's components the app lacks. */
    public static String getSdkIntegrationInfo(Context context) {
        StringBuilder info = new StringBuilder("wrapper " + WRAPPER_VERSION
                + (api.isWrapperCompatible(context, WRAPPER_VERSION) ? " ok" : " incompatible"));
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
            for (ComponentInfo[] components : new ComponentInfo[][] {pkg.activities, pkg.receivers, pkg.services}) {
                for (int i = 0; components != null && i < components.length; i++) {
                    declared.add(components[i].name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return info.append(", package not found").toString();
        }
        for (String name : COMPONENTS) {
            info.append(", ").append(name).append(declared.contains("com.obretor.push." + name) ? " ok" : " missing");
        }
        return info.toString();
    }
}
