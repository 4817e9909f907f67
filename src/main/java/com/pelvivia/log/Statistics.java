/*
 * Static entry points for usage statistics: the host calls onResume and onPause from its
 * activities, and these track foreground state, the session id and a battery receiver. A resume
 * more than 60 seconds after the stored last session stamp starts a new session, and on a first
 * start it may launch InitialSendThread. onEvent records counts, and the setters persist
 * configuration in shared preferences. All state sits in static fields, so every caller shares one
 * session. SessionSendThread polls isForeground.
 */
package com.pelvivia.log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.common.DebugConfig;
import com.pelvivia.service.ICrashHandler;
import com.pelvivia.util.CommonUtil;
import com.pelvivia.util.DefaultCrashHandler;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.TJDeviceInfoUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Statistics {
    public static final String tag = "TJStatistics";
    private static boolean statisticsEnabled = true;
    private static boolean sendMd5Enabled = true;
    /**
     * Set by onResume, cleared by onPause, and read each second by SessionSendThread.
     */
    public static boolean isForeground = false;
    private static String sessionId = "";
    /**
     * Acts as the read default when preferences hold no value; setAppStartInterval updates both
     * this field and preferences.
     */
    private static int appStartInterval = 10;
    /**
     * setAppActivateInterval writes only to preferences, so this field keeps its initial value.
     */
    private static int appActivateInterval = 30;
    private static boolean receiverRegistered = false;
    private static Statistics.BatteryReceiver batteryReceiver;

    public static void init(Context context) {
        if(!DebugConfig.debugEnabled) {
            DefaultCrashHandler.getInstance().init(context);
        }
    }

    public static void init(Context context, ICrashHandler handler) {
        DefaultCrashHandler.getInstance().initWithHandler(context, handler);
    }

    public static void onResume(Context context) {
        if(context != null && statisticsEnabled) {
            Context applicationContext = context;
            // An Activity is replaced by its application context for storage, while the original
            // context is kept in a weak reference for receiver registration.
            if(context instanceof Activity) {
                applicationContext = context.getApplicationContext();
            }

            if(applicationContext != null) {
                isForeground = true;
                WeakReference activityWeakReference = new WeakReference(context);
                LaunchDataManager.recordLocalDay(applicationContext);
                boolean newSession = false;
                long curTimestamp = System.currentTimeMillis();
                long lastTimestamp = LaunchDataManager.getLastSessionStamp(applicationContext);
                LaunchDataManager.logDebug("TJStatistics", "cur:" + curTimestamp + "\t last+" + lastTimestamp);
                // Example: a last stamp 30 seconds ago keeps the current sessionId; a stamp 90
                // seconds ago creates a new one.
                boolean isLongInterval = curTimestamp - lastTimestamp > 60000L;
                if(isLongInterval) {
                    sessionId = TJDeviceInfoUtil.getSessionId();
                    LaunchDataManager.logError("TJStatistics", "新的SessionId:" + sessionId);
                    LaunchDataManager.logDebug("TJStatistics", "要发送老的数据+本次启动数据给服务器");
                    receiverRegistered = true;
                    batteryReceiver = new Statistics.BatteryReceiver();
                    // Registering for ACTION_BATTERY_CHANGED, a sticky broadcast, delivers the
                    // current battery state right away and again on each change.
                    if(activityWeakReference.get() != null) {
                        ((Context)activityWeakReference.get()).registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    }

                    if(applicationContext != null && CommonUtil.canSendData(applicationContext)) {
                        // The flag defaults to true when it has never been written.
                        boolean isFirstStart = PrefsUtil.getDefaultPrefs(applicationContext).getBoolean("is_first_start", true);
                        if(isSendMd5Data() && isFirstStart) {
                            (new InitialSendThread(applicationContext, curTimestamp)).start();
                            newSession = true;
                        } else {
                            // Every branch of a long interval marks a new session; only the launch
                            // of InitialSendThread depends on the checks.
                            newSession = true;
                        }
                    } else {
                        newSession = true;
                    }
                } else {
                    LaunchDataManager.logDebug("TJStatistics", "sessionid != null &&  间隔<1 mint");
                }

                // A resume within a minute passes false and keeps the current sessionId.
                LaunchDataManager.updateAppStamp(applicationContext, sessionId, newSession);
            }
        }
    }

    public static void onPause(Context context) {
        // Taken before the context may be swapped for the application context, so unregistering
        // uses the same context that registered the receiver.
        WeakReference activityWeakReference = new WeakReference(context);
        if(context != null && statisticsEnabled) {
            if(context instanceof Activity) {
                context = context.getApplicationContext();
            }
            if(context != null) {
                isForeground = false;
                LaunchDataManager.recordLocalDay(context);
                // After a process restart the static id is empty, so the stored id is reused.
                if(TextUtils.isEmpty(sessionId)) {
                    sessionId = LaunchDataManager.getSessionId(context);
                }

                LaunchDataManager.updateAppStamp(context, sessionId, false);
                // If unregistering throws, the exception is printed and receiverRegistered stays
                // true.
                if(receiverRegistered) {
                    try {
                       ((Context)activityWeakReference.get()).unregisterReceiver(batteryReceiver);
                       receiverRegistered = false;
                       batteryReceiver = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void onEvent(Context context, String eventKey) {
        if(context != null && !TextUtils.isEmpty(eventKey)) {
            LaunchDataManager.countAction(context, eventKey);
        }
    }

    public static void onEvent(Context context, Map<String, String> values) {
        // Null or empty maps are ignored, and exceptions from saving are swallowed.
        if(context != null && values != null && values.size() != 0) {
            try {
                LaunchDataManager.saveOtherCounts(context, values);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void updateEndStamp(Context context) {
        LaunchDataManager.endSession(context, sessionId);
    }

    public static void setAPPArriveInterval(Context context, int hours) {
        // Non-positive values are ignored; reads default to 6 when nothing is stored.
        if(context != null && hours > 0) {
            PrefsUtil.getDefaultPrefs(context).edit().putInt("app_arrive_interval", hours).commit();
        }

    }

    public static int getAppArriveInterval(Context context) {
        return PrefsUtil.getDefaultPrefs(context).getInt("app_arrive_interval", 6);
    }

    public static int getAppStartInterval(Context context) {
        return PrefsUtil.getDefaultPrefs(context).getInt("appStartInterval", appStartInterval);
    }

    public static void setAppStartInterval(Context context, int seconds) {
        if(context != null && seconds > 0) {
            SharedPreferences prefs = PrefsUtil.getDefaultPrefs(context);
            // The in-memory field is kept in step so that the getter's default matches the last
            // value set.
            appStartInterval = seconds;
            prefs.edit().putInt("appStartInterval", seconds).commit();
        }

    }

    public static int getAppActivateInterval(Context context) {
        return PrefsUtil.getDefaultPrefs(context).getInt("appActivateInterval", appActivateInterval);
    }

    public static void setAppActivateInterval(Context context, int seconds) {
        if(context != null && seconds > 0) {
            PrefsUtil.getDefaultPrefs(context).edit().putInt("appActivateInterval", seconds).commit();
        }

    }

    public static void exitStatistic() {
        // Clears the shared static flag, so every SessionSendThread still waiting exits without
        // sending; a thread created later sets the flag back to true.
        SessionSendThread.stopSending();
    }

    public static void setDebug(boolean debug) {
        DebugConfig.debugEnabled = debug;
    }

    public static boolean isDebug() {
        return DebugConfig.debugEnabled;
    }

    public static void setSendMd5Data(boolean sendMd5) {
        sendMd5Enabled = sendMd5;
    }

    public static boolean isSendMd5Data() {
        return sendMd5Enabled;
    }

    public static void setStatistics(boolean tjstatistics) {
            statisticsEnabled = tjstatistics;
    }

    public static boolean isStatistics() {
        return statisticsEnabled;
    }

    public static void setStatisticKey(Context context, String appKey) {
        if(context != null && !TextUtils.isEmpty(appKey)) {
            PrefsUtil.getPrefs(context, "tj2345_common").edit().putString("app_key", appKey).commit();
        }
    }

    public static void setProjectName(Context context, String projectName ) {
        if (context != null && !TextUtils.isEmpty(projectName)) {
            PrefsUtil.getPrefs(context, "tj2345_common").edit().putString("project_name", projectName).commit();
        }

    }

    public static void setUmengChannel(Context context, String ch) {
        if (context != null && !TextUtils.isEmpty(ch)) {
            PrefsUtil.getPrefs(context, "tj2345_common").edit().putString("UMENG_CHANNEL", ch).commit();
        }
    }

    public static String getAppTJParam(Context context, String param) {
        if (context != null && !TextUtils.isEmpty(param)) {
            String tempString = PrefsUtil.getPrefs(context, "tj2345_common").getString(param, "");
            // An empty stored value falls back to CommonUtil.getDefaultParam; a null context or
            // empty name returns null.
            return TextUtils.isEmpty(tempString)?CommonUtil.getDefaultParam(context,param):tempString;
        } else {
            return null;
        }
    }

    public static final class BatteryReceiver extends BroadcastReceiver {
        /**
         * Static, so it holds the last level received by any instance.
         */
        public static int batteryLevel = 0;

        @Override
        public final void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra("scale", 100);
            int level = intent.getExtras().getInt("level");
            // Scales to a percentage: a level of 50 with a scale of 200 gives 25; scale defaults
            // to 100 when the extra is absent.
            level = level * 100 / scale;
            batteryLevel = level;
        }
    }
}
