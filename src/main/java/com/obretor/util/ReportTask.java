package com.obretor.util;

import android.os.AsyncTask;

import com.obretor.core.Logger;
import com.obretor.push.DeviceInfo;
import com.obretor.push.model.ProfileData;

/** Looks up where the device's IP address is and keeps it as the device's profile. */
final class ReportTask extends AsyncTask<Void, Void, Void> {
    private final String ip;

    ReportTask(String ip) {
        this.ip = ip;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ProfileData profile = PushUtil.parseIpLocation(PushUtil.queryIpInfo(ip));
            if (profile != null) {
                DeviceInfo.setProfile(profile);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }
}
