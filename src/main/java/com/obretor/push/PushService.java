package com.obretor.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obretor.core.Logger;
import com.obretor.push.protocol.ConnectionListener;
import com.obretor.push.protocol.LoginResponse;
import com.obretor.push.protocol.Packet;
import com.obretor.push.protocol.PushConnection;
import com.obretor.push.protocol.PushMessage;
import com.obretor.push.protocol.RegisterResponse;
import com.obretor.util.CrashReporter;
import com.obretor.util.PushUtil;
import com.obretor.util.TimeSync;
import com.obretor.util.WifiScanner;

/**
 * The push host's service. Its commands (the intent's action) start and stop the connection
 * worker (PushConnection) to the push server, whose news it takes: the device's identity, the
 * login, the pushed messages.
 */
public class PushService extends Service implements ConnectionListener {
	private static final String SERVER = "push.service.example";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DeviceInfo.init(this);
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter.getInstance().install();
		}
		WifiScanner.registerWifiListener(this);
		Logger.notifyHostCreate(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String command = intent == null ? null : intent.getAction();
		if ("wake_up_alarm".equals(command)) {
			PushConnection.keepAlive(this);
		} else if ("retry_connect".equals(command)) {
			PushConnection.wakeWorker();
		} else if ("suspend_worker".equals(command)) {
			PushConnection.stopWork();
		} else {
			if ("restart_service".equals(command)) {
				PushConnection.stopWork();
			}
			if (PushStatus.isPushEnabled(this) && !DeviceInfo.getAppList().isEmpty() && !PushConnection.isRunning()) {
				PushConnection.startWork(new PushUtil(SERVER, 8100), this);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushConnection.stopWork();
		WifiScanner.unregisterWifiListener(this);
		Logger.notifyHostDestroy(this);
		super.onDestroy();
	}

	@Override
	public void clearToken() {
		DeviceInfo.saveRegistration(0, 0, null);
	}

	@Override
	public void onPushMessage(PushMessage message) {
		if (PushStatus.isPushEnabled(this)) {
			Logger.showNotification(message, this);
		}
	}

	@Override
	public void onRegisterResponse(RegisterResponse response) {
		DeviceInfo.saveRegistration(response.token, response.userId, response.sessionKey);
		PushUtil.writeTokenFile(String.valueOf(response.token));
		Logger.setToken(this, response.token);
	}

	/** Logged in: each registered app gets the token; the clock and the Wi-Fi offers are checked. */
	@Override
	public void onLoginResponse(LoginResponse response) {
		for (HostRecord record : DeviceInfo.getHostRecords()) {
			Logger.sendRegister(record.packageName, DeviceInfo.getToken());
		}
		TimeSync.syncTime(this);
		WifiScanner.startCheck(this);
	}

	/** No request of the listener's own is ever sent (pollPacket), so no reply is its. */
	@Override
	public boolean handlePacket(Packet packet) {
		return false;
	}

	@Override
	public Packet pollPacket() {
		return null;
	}

	@Override
	public boolean isRegistered() {
		return DeviceInfo.getToken() != 0 && DeviceInfo.getSessionKey() != null;
	}
}
