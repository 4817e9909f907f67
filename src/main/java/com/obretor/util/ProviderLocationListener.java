package com.obretor.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/** Takes one fix and hands it on; when its provider goes off, asks the next one in the list. */
final class ProviderLocationListener implements LocationListener {
    private final LocationListener2 listener;
    private final LocationManager manager;
    private final List<String> providers;

    ProviderLocationListener(LocationListener2 listener, LocationManager manager, List<String> providers) {
        this.listener = listener;
        this.manager = manager;
        this.providers = providers;
    }

    @Override
    public void onLocationChanged(Location location) {
        manager.removeUpdates(this);
        listener.onLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        manager.removeUpdates(this);
        providers.remove(provider);
        if (!providers.isEmpty()) {
            PushUtil.requestLocation(providers.get(0), manager, this, listener);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
