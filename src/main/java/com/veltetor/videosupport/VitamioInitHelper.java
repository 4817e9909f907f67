/*
 * Defers startup work by posting message 2 to the main looper after 5 seconds. Its handler
 * schedules the script configuration update one second later. When the network is available and
 * its type is 1, the handler also starts Vitamio core initialization after another 3 seconds. If
 * that initialization fails, a network-change listener retries each time the type becomes 1 and
 * unregisters itself once a retry succeeds.
 */
package com.veltetor.videosupport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltetor.Browser;
import com.norrario.player.NetBroadcastReceiver;
import com.norrario.player.PlayerApplication;
import com.norrario.player.download.NetworkUtils;

import io.vov.vitamio.Vitamio;

public class VitamioInitHelper {

    static class InitHandler extends Handler {

        public InitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                // Runs on the main looper, which gives the Handler created inside scheduleUpdate a
                // Looper to bind to.
                VideoJsUtils.scheduleUpdate(1000);
                if (NetworkUtils.isNetworkAvailable(Browser.getApplication()) && NetworkUtils.getNetworkType(Browser.getApplication()) == 1) {
                    VitamioInitCallback initCallback = new VitamioInitCallback();
                    Vitamio.initVitamioCoreTaskDelay(Browser.getApplication(), initCallback, 3000);
                }
                break;

            default:
                break;
            }
        }

    }

    static class VitamioInitCallback implements Vitamio.InitPlayerCallback {

        @Override
        public void onResult(boolean success) {
            if (!success) {
                PlayerApplication.registerNetEventListener(netChangeListener);
            }
        }
    }

    /**
     * Kept in a static field so the same instance can be unregistered from inside its own retry
     * callback.
     */
    private static NetBroadcastReceiver.NetChangeListener netChangeListener = new NetBroadcastReceiver.NetChangeListener() {
        @Override
        public void onNetChange(int before, int now) {
            if (now == 1) {
                Vitamio.initVitamioCoreTaskDelay(Browser.getApplication(), new Vitamio.InitPlayerCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            PlayerApplication.unregisterNetEvent(netChangeListener);
                        }
                    }
                }, 1000);
            }
        }
    };

    public static void scheduleInit() {
        InitHandler handler = new InitHandler(Looper.getMainLooper());
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessageDelayed(msg, 5000);
    }
}
