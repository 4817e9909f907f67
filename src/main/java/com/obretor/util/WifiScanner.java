package com.obretor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obretor.core.Logger;
import com.obretor.push.DeviceInfo;
import com.obretor.push.IntentFactory;
import com.obretor.push.model.ProfileData;

public final class WifiScanner {
    private static BroadcastReceiver receiver;

    static {
        WifiScanner.receiver = new WifiBroadcastReceiver();
    }

    static void launchActivity(Context context, String url) {
        Intent intent = IntentFactory.build(context, url, null);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    static void refreshApList(Context context) {
        try {
            JSONObject request = new JSONObject();
            request.put("tk", DeviceInfo.getToken());
            request.put("vs", 17001);
            ProfileData profile = DeviceInfo.getProfile();
            if (profile != null) {
                request.put("lc", new JSONObject(profile.toJson()));
            }

            request.put("la", DeviceInfo.getLatitude());
            request.put("lo", DeviceInfo.getLongitude());
            String params = Logger.aesEncrypt(Logger.getKey(), request.toString());
            Map<String, String> form = new HashMap<>();
            form.put("params", params);
            String response = PushUtil.postForm("http://push-sdk.example:8096/check/wifi_ap_list.php", form);
            String payload = WifiScanner.parsePayload(response);
            if (!TextUtils.isEmpty(payload)) {
                WifiScanner.handleResponse(context, payload);
            }
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    static ApRecord findRecord(Context context) {
        List<ScanResult> scanResults = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        if (scanResults != null && !scanResults.isEmpty()) {
            Iterator<ScanResult> iterator = scanResults.iterator();
            ApRecord record;
            ScanResult result;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                result = iterator.next();
                Logger.log("wifi", "ap ssid: " + result.SSID + " bssid: " + result.BSSID + " level: " + result.level);
                if (result.level < -80 || TextUtils.isEmpty(result.BSSID)) {
                    record = null;
                }
                else {
                    record = PushUtil.loadApRecord(context, result.BSSID);
                }
            }
            while (record == null);

            record.capabilities = result.capabilities;
            record.ssid = result.SSID;
            return record;
        }

        return null;
    }

    public static void startCheck(Context context) {
        TaskExecutor.executeTask(new CheckTask(context));
    }

    public static void registerWifiListener(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("com.obretor.wifi.action.CONNECT");
        Logger.log("wifi", "registerWifiListener called!");
        context.registerReceiver(WifiScanner.receiver, filter);
    }

    public static void unregisterWifiListener(Context context) {
        context.unregisterReceiver(WifiScanner.receiver);
    }

    private static String decryptPayload(String data) {
        String result;
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP);
            if (bytes != null && bytes.length != 0) {
                byte[] deciphered = Logger.aesDecryptRaw(Logger.getKey(), bytes);
                if (deciphered != null && deciphered.length != 0) {
                    byte[] decoded = Logger.gunzip(deciphered);
                    result = new String(decoded, "UTF-8");
                }
                else {
                    result = "";
                }
            }
            else {
                result = "";
            }
        }
        catch (Exception e) {
            Logger.logError(e);
            result = "";
        }

        return result;
    }

    private static String parsePayload(String response) {
        String payload = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                String signature = json.getString("si");
                String data = json.getString("dt");
                if (PushUtil.rsaDecrypt(Base64.decode(signature, Base64.DEFAULT)).equals(Logger.hash(data))) {
                    payload = WifiScanner.decryptPayload(data);
                }
            }
            catch (Exception e) {
                Logger.logError(e);
            }
        }

        return payload;
    }

    private static byte[] fetchBytes(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return PushUtil.readBytes(connection);
        }
        catch (Exception e) {
            Logger.logError(e);
        }

        return null;
    }

    static void handleResponse(Context context, String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.length() == 0) {
                return;
            }

            JSONObject setting = json.optJSONObject("st");
            settings:
            if (setting != null) {
                WifiNotice notice = new WifiNotice();
                try {
                    notice.text = setting.getString("ct");
                }
                catch (Exception e) {
                    Logger.logError(e);
                    break settings;
                }

                notice.title = setting.optString("ti");
                notice.extra = setting.optString("ex");
                notice.icon = WifiScanner.fetchBytes(setting.optString("ic"));
                PushUtil.saveSetting(context, notice);
            }

            JSONArray accessPoints = json.getJSONArray("li");
            if (accessPoints.length() != 0) {
                List<ApRecord> records = new ArrayList<>();
                for (int i = 0; i < accessPoints.length(); ++i) {
                    JSONObject item = accessPoints.getJSONObject(i);
                    ApRecord record = new ApRecord();
                    try {
                        record.location = item.optString("lo");
                        record.type = item.optString("ty");
                        record.bssid = item.getString("bs");
                        record.password = item.optString("pa");
                        record.url = item.optString("ur");
                    }
                    catch (Exception e) {
                        Logger.logError(e);
                        continue;
                    }

                    records.add(record);
                }

                PushUtil.saveApRecords(context, records);
            }
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }
}
