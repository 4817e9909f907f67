package com.obretor.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.security.SecureRandom;

import com.obretor.core.Logger;

final class WifiBroadcastReceiver extends BroadcastReceiver {
    private static final String CONNECT_TOKEN = Long.toHexString(new SecureRandom().nextLong());

    WifiBroadcastReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("wifi receiver", "action is: " + action);
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                ApRecord record = WifiScanner.findRecord(context);
                if (record != null) {
                    int networkType = Logger.getNetworkType(context);
                    if (networkType != 2) {
                        String title = "有可用wifi接入点";
                        String text = "点击连接接入点: " + record.ssid;
                        WifiNotice notice = PushUtil.loadSetting(context);
                        Bitmap icon = null;
                        if (notice != null) {
                            if (!TextUtils.isEmpty(notice.title)) {
                                title = notice.title;
                            }

                            if (!TextUtils.isEmpty(notice.text)) {
                                text = notice.text + " " + record.ssid;
                            }

                            if (notice.icon != null) {
                                try {
                                    icon = BitmapFactory.decodeByteArray(notice.icon, 0, notice.icon.length);
                                }
                                catch (Exception e) {
                                    Logger.logError(e);
                                    icon = null;
                                }
                            }
                        }

                        Intent connectIntent = new Intent("com.obretor.wifi.action.CONNECT");
                        connectIntent.setPackage(context.getPackageName());
                        connectIntent.putExtra("token", CONNECT_TOKEN);
                        connectIntent.putExtra("ssid", record.ssid);
                        connectIntent.putExtra("cap", record.capabilities);
                        connectIntent.putExtra("pass", record.password);
                        connectIntent.putExtra("url", record.url);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, connectIntent, 0x10000000);
                        Logger.log("wifi", "wifi available notify");
                        Logger.showNotification(context, Logger.buildNotification(context, icon, 0, title, title, text, true, 0, false, pendingIntent, true), "wifi available notify", 0);
                        return;
                    }
                }

                Logger.cancelNotification(context, "wifi available notify", 0);
            }
            else if (action.equals("com.obretor.wifi.action.CONNECT")) {
                if (!CONNECT_TOKEN.equals(intent.getStringExtra("token"))) {
                    return;
                }

                String ssid = intent.getStringExtra("ssid");
                String capabilities = intent.getStringExtra("cap");
                String password = intent.getStringExtra("pass");
                String url = intent.getStringExtra("url");
                Logger.log("wifi", "connect to ssid: " + ssid);
                if (PushUtil.connectWifi(context, ssid, password, capabilities) && !TextUtils.isEmpty(url)) {
                    WifiScanner.launchActivity(context, url);
                }
            }
        }
    }
}
