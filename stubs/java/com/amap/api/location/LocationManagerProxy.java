package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's entry point (a location device and service that can't be
 * had here). The fix comes from a setting: the shared preferences file "amap_location" (keys
 * "latitude", "longitude" as strings, "city", "district"). A request delivers that
 * fix to the listener on the main thread, once, or again every minTime ms when minTime > 0; with
 * no fix set it delivers nothing.
 */
public class LocationManagerProxy {

    public static final String SETTINGS = "amap_location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                AMapLocation fix = readFix(provider);
                if (fix != null) {
                    listener.onLocationChanged(fix);
                }
                if (minTime > 0) {
                    handler.postDelayed(this, minTime);
                }
            }
        });
    }

    private AMapLocation readFix(String provider) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        if (!settings.contains("latitude") || !settings.contains("longitude")) {
            return null;
        }
        AMapLocation fix = new AMapLocation(provider);
        fix.setLatitude(Double.parseDouble(settings.getString("latitude", "0")));
        fix.setLongitude(Double.parseDouble(settings.getString("longitude", "0")));
        fix.setTime(System.currentTimeMillis());
        fix.setCity(settings.getString("city", null));
        fix.setDistrict(settings.getString("district", null));
        return fix;
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
