/*
 * Waits in one-second steps until the app has spent durationLimit seconds in the foreground, then
 * sends one session record. The record holds a date, a time, a duration chosen by session type and
 * a device header, and is encoded with the app key before posting. Background time does not count
 * toward the limit, and more than 60 consecutive background seconds abandons the send. A static
 * running flag lets Statistics.exitStatistic stop every waiting thread at once. A successful reply
 * updates stored flags according to the pair of session type and state.
 */
package com.pelvivia.log;

import android.content.Context;
import android.util.Log;

import com.pelvivia.common.DebugConfig;
import com.pelvivia.net.HttpClient;
import com.pelvivia.util.CommonUtil;
import com.pelvivia.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionSendThread extends Thread {
    private int durationLimit;
    /**
     * Static, so it is shared by all instances; every constructor sets it back to true, which also
     * re-enables threads that were stopped earlier.
     */
    private static boolean running = true;
    private Context context;
    private int sessionType;
    private int sessionState;
    private int elapsedSeconds = 0;
    private int idleSeconds = 0;

    public SessionSendThread(Context context, int duration, int type, int state) {
        durationLimit = duration;
        this.context = context;
        this.sessionType = type;
        this.sessionState = state;
        elapsedSeconds = 0;
        idleSeconds = 0;
        running = true;
    }

    public static void stopSending() {
        running = false;
    }

    @Override
    public final void run() {
        boolean shouldSend = true;

        // Example: with durationLimit 10 and the app in the foreground throughout, the loop runs
        // ten times, about ten seconds, before sending.
        while(running && elapsedSeconds < durationLimit && shouldSend) {
            try {
                // An interrupt is only printed and the loop continues, so only stopSending, the
                // time limit or the background limit ends the wait.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Statistics.onResume sets this flag and onPause clears it.
            boolean canStart = Statistics.isForeground;

            if(canStart) {
                elapsedSeconds++;
                // Returning to the foreground resets the idle count, so only consecutive
                // background seconds count toward the limit.
                idleSeconds = 0;
            } else {
                idleSeconds++;
                // give up after more than a minute in the background
                if(idleSeconds > 60) {
                    // The 61st background second in a row ends the wait without sending.
                    elapsedSeconds = 0;
                    shouldSend = false;
                }
            }

            LaunchDataManager.logDebug("TJHttpRequestUtil",  "准备发送 start or activate data::" + elapsedSeconds + "flag:===" + running + "duration==" + this.durationLimit + "intervalTime== " + idleSeconds);
        }

        // Reached only when the foreground time hit durationLimit and nothing stopped the thread.
        if(running && shouldSend) {
            Context context = this.context;
            int sessionType = this.sessionType;
            int sessionState = this.sessionState;
            JSONObject header = LaunchDataManager.buildHeaderJson(context);
            long nowMillis = System.currentTimeMillis();
            String date = LaunchDataManager.formatTimestamp(nowMillis, "yyyy-MM-dd");
            String time = LaunchDataManager.formatTimestamp(nowMillis, "HH:mm:ss");
            // Type 0 gives 30, type 1 gives 60 and any other type gives 30; this value is
            // independent of durationLimit.
            int duration = sessionType == 0? 30: (sessionType == 1? 60: 30);
            JSONObject body = new JSONObject();
            JSONObject content = new JSONObject();
            String response = null;

            try {
                body.put("date", date);
                body.put("time", time);
                body.put("duration", duration);
                content.put("header", header);
                content.put("body", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String projectName = Statistics.getAppTJParam(context, "project_name");
            // The project name is appended after the JSON text, so the string sent is not plain
            // JSON.
            response = content.toString() + projectName;
            if(sessionType == 0) {
                LaunchDataManager.logDebug("TJLogDataService", "send  app start string :" + response);
            } else if(sessionType == 1) {
                LaunchDataManager.logDebug("TJLogDataService", "send  app activate  string :" + response);
            }

            if(response != null) {
                try {
                    String appKey = Statistics.getAppTJParam(context, "app_key");
                    // The app key comes from preferences or CommonUtil's default, as resolved by
                    // getAppTJParam.
                    String encodeStr = LaunchDataManager.xorEncode(appKey, response);
                    String respData =
                        HttpClient.getInstance().request("http://stats.example/index.php?action=session", UrlConstants.sessionParam,
                                encodeStr, context);
                    // A null or empty reply leaves every stored flag untouched.
                    if (respData != null && !"".equals(respData)) {
                        if (DebugConfig.debugEnabled) {
                            Log.i("send app start response:", respData);
                        }

                        JSONObject jsonResData = new JSONObject(respData);
                        // getBoolean throws if status is missing or not a boolean, which sends
                        // control to the catch block below.
                        if (jsonResData.getBoolean("status")) {
                            // Only four type and state pairs act on success: (0,1), (1,11), (0,20)
                            // and (1,22); any other pair does nothing.
                            if (sessionType == 0 && sessionState == 1) {
                                LaunchDataManager.setRespCode(context, 1);
                                // The server's st value reaches saveNewAddDay as an int.
                                LaunchDataManager.saveNewAddDay(context, Integer.parseInt(jsonResData.getInt("st") + ""));
                                CommonUtil.updateSendRecord(context);
                                LaunchDataManager.logDebug("TJLogDataService", "start code :" + LaunchDataManager.getRespCode(context) + "服务端 新增时间：" + LaunchDataManager.getNewAddTimestamp(context));
                            } else if (sessionType == 1 && sessionState == 11) {
                                LaunchDataManager.setActivateParam(context, 1);
                                CommonUtil.updateSendRecord(context);
                                LaunchDataManager.logDebug("send activate", "frist sim activate code:" + LaunchDataManager.getActivateParam(context));
                            } else if (sessionType == 0 && sessionState == 20) {
                                CommonUtil.updateStartRecord(context);
                                LaunchDataManager.saveNewAddDay(context, Integer.parseInt(jsonResData.getInt("st") + ""));
                            } else if (sessionType == 1 && sessionState == 22) {
                                CommonUtil.updateActivateRecord(context);
                                CommonUtil.updateSendRecord(context);
                                LaunchDataManager.setActivateParam(context, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a network, parse or missing-key error, stores 0 in the
                    // activate parameter for type 1 or in the response code for type 0.
                    if(sessionType == 1) {
                        LaunchDataManager.setActivateParam(context, 0);
                    } else if(sessionType == 0) {
                        LaunchDataManager.setRespCode(context, 0);
                    }
                }
            }

        }

    }
}
