package com.obretor.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.browsermini.stubs.PushStub;
import com.browsermini.stubs.StubServer;
import com.obretor.push.protocol.PushConnection;
import com.obretor.pushsdk.PushSdkApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/**
 * The device's part in the push tests: it delivers the app's broadcasts and runs the services the
 * app starts (one PushService, as Android keeps one), with the stand-ins up.
 */
public final class PushDevice {
    public final Application app;
    private ServiceController<PushService> pushService;

    public PushDevice(Application app) {
        this.app = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
    }

    /** Runs the device until done holds, for at most 15 s. */
    public void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(MediateService.class.getName())) {
                    Robolectric.buildIntentService(MediateService.class, intent).create().handleIntent();
                } else if (pushService == null) {
                    pushService = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
                } else {
                    pushService.withIntent(intent).startCommand(0, 2);
                }
            }
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Registers the app through the facade and waits until the push server has it logged in and
     * the app has been handed its token.
     */
    public long login() throws Exception {
        final int logins = PushStub.LOGINS.get();
        PushSdkApi.register(app, 1647247452, "channel", "6.0");
        await(() -> PushStub.LOGINS.get() > logins && tokenHandedToApp() != null);
        return DeviceInfo.getToken();
    }

    /** The token in the last register result broadcast to the app. */
    public String tokenHandedToApp() {
        String token = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("register".equals(intent.getStringExtra("com.obretor.COMMAND"))) {
                token = intent.getStringExtra("com.obretor.ADDITION");
            }
        }
        return token;
    }

    public void stop() {
        if (pushService != null) {
            pushService.destroy();
        }
        PushConnection.stopWork();
    }
}
