package com.obretor.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.core.Logger;
import com.obretor.push.DeviceInfo;
import com.obretor.push.IntentFactory;
import com.obretor.push.model.ProfileData;
import com.obretor.push.model.TagPayload;

public class PushUtil {

	private ByteBuffer writeBuffer;
	private ByteBuffer readBuffer;
	private String host = "push.service.example";
	private int port = 8100;

	private int timeout = 10000;
	private volatile boolean wakeupCalled, errored;
	private Selector selector;
	private SocketChannel channel;

	private static SQLiteDatabase database;


	public static void runInBackground(String url, BitmapCallback callback) {
		TaskExecutor.executeTask(new ImageLoadTask(url, callback));
	}

	static String queryIpInfo(String ip) throws IOException {
		if (TextUtils.isEmpty(ip)) {
			return "";
		}
		URLConnection conn = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=" + ip).openConnection();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	static ProfileData parseIpLocation(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.getInt("code") == 0) {
					json = json.getJSONObject("data");
					if (json != null) {
						ProfileData profileData = new ProfileData();
						profileData.country = json.getString("country");
						profileData.region = json.getString("region");
						profileData.city = json.getString("city");
						return profileData;
					}
				}
			} catch (JSONException e) {
				Logger.log(e);
			}
		}
		return null;
	}

	static boolean requestLocation(String provider, LocationManager lm,
			LocationListener listener, LocationListener2 listener2) {
		if (!TextUtils.isEmpty(provider) && lm != null && listener != null
				&& listener2 != null) {
			Logger.log("LocationUtil", "get location from provider: " + provider);
			lm.requestLocationUpdates(provider, 2000, 0, listener);
			return true;
		}
		return false;
	}

	public PushUtil(String server, int port) {
		host = server;
		this.port = 8100;
	}

	public synchronized boolean isConnected() {
		return channel != null && channel.isConnected();
	}

	public boolean isErrored() {
		return errored;
	}


	public byte[] readExactly(int size) {
		readBuffer = ByteBuffer.allocate(size);
		errored = false;
		while (readBuffer.hasRemaining()) {
			try {
				channel.register(selector, SelectionKey.OP_READ);
			} catch (Exception e) {
				Logger.log("obretor_socket", "register OP_READ failed");
				abortRead();
				return null;
			}

			if (!selectAndDispatch(timeout)) {
				readBuffer = null;
				return null;
			}
		}
		byte[] bytes = readBuffer.array();
		return bytes;
	}

	public boolean writeFully(byte[] data) {
		writeBuffer = ByteBuffer.allocate(data.length);
		writeBuffer.put(data);
		writeBuffer.flip();
		errored = false;
		while (writeBuffer.position() != writeBuffer.limit()) {
			try {
				channel.register(selector, SelectionKey.OP_WRITE);
			} catch (Exception e) {
				Logger.log("obretor_socket", "register OP_WRITE failed");
				errored = true;
				return false;
			}

			boolean success = selectAndDispatch(1000);
			if (!success) {
				return false;
			}
		}

		return true;
	}

	public boolean hasPendingData() {
		errored = false;
		boolean hasData = true;
		try {
			channel.register(selector, SelectionKey.OP_READ);
			int ret = selector.selectNow();
			Set<SelectionKey> keys = selector.selectedKeys();
			Iterator<SelectionKey> iter = keys.iterator();
			while (iter.hasNext()) {
				iter.next();
				iter.remove();
			}
			if (ret == 0) {
				hasData = false;
			}
		} catch (IOException e) {
			Logger.log("obretor_socket", "IOException, register OP_READ or selectNow failed");
			errored = true;
			return false;
		} catch (Exception e) {
			Logger.log("obretor_socket", "Exception, register OP_READ or selectNow failed");
			errored = true;
			return false;
		}

		return hasData;
	}


	public synchronized void close() {
		try {
			if (selector != null && selector.isOpen()) {
				selector.close();
			}
			if (channel != null && channel.isOpen()) {
				channel.close();
			}
		} catch (IOException e) {
			Logger.log("obretor_socket", "IO exception, close failed");
		}
	}

	public synchronized boolean connect() {
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);

			selector = Selector.open();

			channel.connect(new InetSocketAddress(host, port));
			if (channel.isConnected()) {
				return true;
			} else if (channel.isConnectionPending()) {
				channel.register(selector, SelectionKey.OP_CONNECT);
			} else {
				Logger.log("obretor_socket", "Channel connect failed");
				return false;
			}
		} catch (IOException e) {
			Logger.log("obretor_socket", "IO exception, connect failed");
			return false;
		} catch (Exception e) {
			Logger.log("obretor_socket", "Exception, connect failed");
			return false;
		}

		selectAndDispatch(10000);
		return channel.isConnected();
	}


	public void setTimeout(int milliseconds) {
		timeout = milliseconds;
	}


	private boolean finishConnect() {
		try {
			channel.finishConnect();
			return true;
		} catch (Exception e) {
			Logger.log("obretor_socket", "connect failed");
			errored = true;
			return false;
		}
	}

	private boolean readAvailable() {
		try {
			int len = channel.read(readBuffer);
			if (len <= 0) {
				abortRead();
				if (len < 0) {
					Logger.log("obretor_socket", "read length < 0!");
					return false;
				}
			}

			return len > 0;
		} catch (Exception e) {
			Logger.log("obretor_socket", "Exception, read failed");
			abortRead();
		}

		return false;
	}

	private boolean writeAvailable() {
		try {
			int len = channel.write(writeBuffer);
			if (len <= 0) {
				errored = true;
				Logger.log("obretor_socket", "write buffer length <= 0!");
			}
			return len > 0;
		} catch (Exception e) {
			Logger.log("obretor_socket", "exception, write failed");
			errored = true;
			return false;
		}
	}



	private void abortRead() {
		errored = true;
		readBuffer = null;
	}

	private boolean selectAndDispatch(int timeout_millis) {
		try {
			long millis = System.currentTimeMillis();
			wakeupCalled = false;
			int selectCount = selector.select(timeout_millis);
			if (selectCount == 0) {
				selector.selectedKeys().clear();
				if (!(wakeupCalled && System.currentTimeMillis() - millis < timeout_millis)) {
					Logger.log("obretor_socket", "select timeout");
				} else {
					Logger.log("obretor_socket", "select interrupted");
				}
				return false;
			} else if (selectCount != 1) {
				Logger.log("obretor_socket", "selecter.select() return " + selectCount);
			}
		} catch (IOException e) {
			Logger.log("obretor_socket", "select IO exception");
			errored = true;
			return false;
		} catch (Exception e) {
			Logger.log("obretor_socket", "select exception");
			errored = true;
			return false;
		}

		Set< SelectionKey> keys = selector.selectedKeys();
		boolean result = false;
		if (!keys.isEmpty()) {
			result = true;
			for (SelectionKey key : keys) {
				// a key without connect, read or write readiness counts as a failure
				boolean success = false;
				int ops = key.readyOps();
				if ((ops & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT) {
					success = finishConnect();
				} else if ((ops & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
					success = readAvailable();
				} else if ((ops & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE) {
					success = writeAvailable();
				}

				if (!success) {
					result = false;
				}
			}

			keys.clear();
		}

		return result;
	}

	public synchronized void wakeup() {
		if (selector != null) {
			wakeupCalled = true;
			try {
				selector.wakeup();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}


	/**
	 * Returns the current time if the hour of day lies between 2 and
	 * {@code toHour}; otherwise moves to hour 2 of today (before 2 o'clock)
	 * or of tomorrow and adds a random offset of up to (toHour - 2) hours.
	 */
	public static long nextRandomTime(int fromHour, int toHour) {
		Calendar when = Calendar.getInstance();

		int nowHourOfDay = when.get(Calendar.HOUR_OF_DAY);
		long duration;
		if (nowHourOfDay < 2 || nowHourOfDay > toHour) {
			if (nowHourOfDay < 2) {
				when.add(Calendar.DAY_OF_MONTH, 0);
			} else {
				when.add(Calendar.DAY_OF_MONTH, 1);
			}
			when.set(Calendar.HOUR_OF_DAY, 2);
			duration = (Math.abs(new Random().nextLong()) % ((toHour - 2) * 3600000L)) / 1000;
			when.add(Calendar.SECOND, (int) duration);
		}

		return when.getTimeInMillis();
	}

	public static void scheduleAlarm(long delay, long interval, String action) {
		Context context = DeviceInfo.getContext();
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = IntentFactory.createIntent(context, action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long when = System.currentTimeMillis() + delay;
		manager.cancel(pendingIntent);
		if (interval > 0) {
			manager.setRepeating(AlarmManager.RTC_WAKEUP, when, interval, pendingIntent);
		} else {
			manager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		}
	}

	public static boolean hasService(PackageManager pm, ComponentName componentName) {
		try {
			pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	private static boolean isDisabledState(int state) {
		return !(state == 1
				|| state == 0);
	}

	private static boolean hasPushActivity(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(packageName,
				"com.obretor.push.PushActivity");
		try {
			packageManager.getActivityInfo(componentName,
					PackageManager.GET_META_DATA);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@SuppressLint("InlinedApi")
	public static void bringAppToFront(Context context, String packageName) {
		if (hasPushActivity(context, packageName)) {
			Intent intent = new Intent(
					"com.obretor.push.PushActivity");
			intent.setClassName(packageName,
					"com.obretor.push.PushActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Logger.log("Misc", "bring up app: " + intent.toUri(0));
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	public static void ensureServiceRunning(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(packageName, "com.obretor.push.PushService");
		try {
			int state = packageManager.getComponentEnabledSetting(componentName);
			Logger.log("Misc", "Service state: " + state);
			boolean current = isDisabledState(state);
			boolean isMediateServiceStarted = false;
			componentName = new ComponentName(packageName, "com.obretor.push.MediateService");
			if (hasService(packageManager, componentName)) {
				state = packageManager.getComponentEnabledSetting(componentName);
				Logger.log("Misc", "Mediate service state: " + state);
				boolean mediateServiceEnabled = !isDisabledState(state);
				if (mediateServiceEnabled) {
					pickUpMediateService(context, packageName);
					isMediateServiceStarted = true;
				}
			}
			if (!isMediateServiceStarted) {
				if (current) {
					bringAppToFront(context, packageName);
				} else {
					IntentFactory.startService(context, packageName);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public static void pickUpMediateService(Context context, String packageName) {
		Intent service = new Intent();
		service.setAction("com.obretor.action.PICKUP");
		service.setClassName(packageName, "com.obretor.push.MediateService");

		try {
			context.startService(service);
		} catch (Exception e1) {
			Logger.log(e1);
		}
	}

	public static void sendPickupBroadcast(Context context) {
		Intent packageIntent = IntentFactory.createIntent(context, "com.obretor.action.PICKUP");
		context.sendBroadcast(packageIntent);
	}

	public static String readTokenFile() {
		String token = null;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						"com.obretor.push.tk");
				FileInputStream fis = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				String decoded = Logger.decrypt(Logger.getCipherKey(),
						reader.readLine());
				reader.close();
				token = decoded;
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		return token;
	}

	public static void writeTokenFile(String token) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						"com.obretor.push.tk");
				boolean append = false;
				FileOutputStream fos = new FileOutputStream(file, append);
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(fos));
				String obfuscatedToken = Logger.encrypt(
						Logger.getCipherKey(), token);
				writer.write(obfuscatedToken);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	public static void startStartTask(Context context, String broadcastAction) {
		TaskExecutor.executeTask(new StartTask(context, broadcastAction));
	}

	public static String getAppName(Context context) {
		String name = null;
		try {
			PackageManager packageManager = context.getApplicationContext()
					.getPackageManager();
			ApplicationInfo appInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			name = packageManager.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
		}

		return name;
	}

	public static boolean isSameDay(long timestamp1, long timestamp2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(timestamp1);

		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(timestamp2);

		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2
				.get(Calendar.DAY_OF_MONTH);
	}

	static String buildInfoJson(Context context, int flowLimit, int uploadLimit) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", Logger.getDeviceId(context));
			json.put("sv", "1.7.0.1 build 3560");
			json.put("pm", Build.MODEL);
			json.put("os", Build.VERSION.RELEASE);
			json.put("fl", flowLimit);
			json.put("ul", uploadLimit);
			return json.toString();
		} catch (Exception e) {
			Logger.log(e);
			return "";
		}

	}
	
	public static void addShortsToMap(Map<String, Set<Short>> goodIdsMap,
			TagPayload payload) {
		String key = payload.key + "";
		Set<Short> shorts = goodIdsMap.get(key);
		if (shorts == null) {
			shorts = new HashSet<Short>();
			goodIdsMap.put(key, shorts);
		}
		shorts.addAll(payload.shorts);
	}

	public static void refreshIfStale(String goodIdKey) {
		long start = DeviceInfo.getLastReportTime();
		long interval = 6 * 3600 * 1000;
		if (System.currentTimeMillis() - interval > start) {
			TaskExecutor.executeTask(new ReportTask(goodIdKey));
		}
	}

	public static Set< Short > parseShortSet( String goodIdSetString ) {
		Set<Short> goodIds = new HashSet<Short>();
		try {
			JSONArray array = new JSONArray(goodIdSetString);
			for (int i = 0; i < array.length(); i++) {
				goodIds.add((short)array.getInt(i));
			}
		} catch (JSONException e) {
			Logger.log(e);
			return null;
		}
		return goodIds;
	}

	public static String toJsonArray(Set<Short> goodIds) {
		if (goodIds == null) {
			return "";
		}
		JSONArray json = new JSONArray();
		for (short goodId : goodIds) {
			json.put(goodId);
		}
		String result = json.toString();
		return result;
	}

	public static boolean isPackageInstalled(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static String chooseProvider(List<String> providers,
			LocationManager lm) {
		if (providers == null || providers.isEmpty() || lm == null) {
			return null;
		}
		for (final Iterator<String> i = providers.iterator(); i.hasNext();) {
			final String name = i.next();
			if (TextUtils.isEmpty(name) || lm.getProvider(name) == null) {
				i.remove();
				continue;
			}

			return name;
		}

		return null;
	}

	public static boolean startLocating(Context context,
			LocationListener2 listener2) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		if (providers == null || providers.isEmpty()) {
			providers = lm.getProviders(false);
			if (providers == null || providers.isEmpty()) {
				return false;
			}
		}

		String provider = null;
		ProviderLocationListener listener = new ProviderLocationListener(listener2, lm, providers);
		boolean requested = false;
		try {
			provider = chooseProvider(providers, lm);
			requested = requestLocation(provider, lm, listener, listener2);
		} catch (Exception e) {
			Logger.log(e);
		}

		return requested;
	}

	public static String encrypt(String target) {
		if (TextUtils.isEmpty(target)) {
			return "";
		}
		byte[] targetData = target.getBytes();
		byte[] data = Crypto.getInstance().encrypt(targetData);
		return new BigInteger(data).toString(36);
	}

	public static String decrypt(String cipher) {
		if (TextUtils.isEmpty(cipher)) {
			return "";
		}
		try {
			byte[] data = new BigInteger(cipher, 36).toByteArray();
			data = Crypto.getInstance().decrypt(data);
			String text = new String(data);
			return text;
		} catch (Exception e) {
			Logger.log(e);
			return "";
		}
	}

	public static void enableComponents(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			int state = pm.getApplicationEnabledSetting(packageName);
			boolean disabled = isDisabledState(state);
			Logger.log("component_status", "application state is: " + state);
			if (disabled) {
				pm.setApplicationEnabledSetting(packageName,
						1, 1);
				Logger.log("component_status",
						"application is enabled");
			}
			ComponentName receiver = new ComponentName(packageName,
					"com.obretor.push.Receiver");
			state = pm.getComponentEnabledSetting(receiver);
			disabled = isDisabledState(state);
			Logger.log("component_status", "receiver state is: " + state);
			if (disabled) {
				pm.setComponentEnabledSetting(receiver,
						1, 1);
				Logger.log("component_status", "receiver is enabled");
			}

			ComponentName service = new ComponentName(packageName,
					"com.obretor.push.PushService");
			state = pm.getComponentEnabledSetting(service);
			disabled = isDisabledState(state);
			Logger.log("component_status", "service state is: " + state);
			if (disabled) {
				pm.setComponentEnabledSetting(service,
						1, 1);
				Logger.log("component_status", "service is enabled");
			}

			service = new ComponentName(packageName,
					"com.obretor.push.MediateService");
			state = pm.getComponentEnabledSetting(service);
			disabled = isDisabledState(state);
			Logger.log("component_status", "mediate service state is: " + state);
			if (disabled) {
				pm.setComponentEnabledSetting(service,
						1, 1);
				Logger.log("component_status", "service is enabled");
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public static boolean connectWifi(Context context, String SSID, String pass,
			String security) {
		if (TextUtils.isEmpty(SSID)) {
			return false;
		}

		int securityMode = 2;
		if (!TextUtils.isEmpty(security)) {
			security = security.toUpperCase(Locale.US);
			if (security.contains("WEP")) {
				securityMode = 1;
			} else if (security.contains("PSK")
					|| security.contains("EAP")) {
				securityMode = 2;
			} else {
				securityMode = 3;
			}
		} else {
			securityMode = 3;
		}

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";

		switch (securityMode) {
		case 1:
			config.wepKeys[0] = "\"" + pass + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			break;
		case 2:
			config.preSharedKey = "\"" + pass + "\"";
			break;
		case 3:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}

		int networkId = -1;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			networkId = wifiManager.addNetwork(config);
			if (networkId != -1) {
				wifiManager.disconnect();
				wifiManager.enableNetwork(networkId, true);
				wifiManager.reconnect();
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static String postForm(String url, Map<String, String> params) {
		if (!TextUtils.isEmpty(url) && params.size() != 0) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				StringBuilder buffer = new StringBuilder();

				Set<String> keys = params.keySet();
				for (String key : keys) {
					buffer.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append("&");
				}
				String paramString = (String) buffer.subSequence(0,
						buffer.lastIndexOf("&"));
				conn.setRequestProperty("Content-Length",
						"" + paramString.length());

				OutputStream ot = conn.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(ot);
				writer.write(paramString);
				writer.flush();
				writer.close();

				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					return readResponse(conn);
				} else {
					Logger.log("HttpUtil", "post response code: " + code);
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		return "";
	}

	private static String readResponse(URLConnection conn) {
		try {
			InputStream is = conn.getInputStream();
			String data = readStream(is);
			return data;
		} catch (IOException e) {
			Logger.log(e);
		}

		return "";
	}

	protected static PublicKey loadPublicKey() {
		String publicKeyContent = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbMQJogEyynCkiQJ2EOH7v8mPL\nskclL0XonCy0rwdi+B5OuNTBO6vO4xaHMw2bmTET+lVvZ21BZB4DlCd7scVMRQQ4\n2CfE8BjqmSrBj9uV5q3jJbyAiLJdCcEmNtbfCbVgbXTl+nJvuZBP7Z6yPFKc7/RJ\nYEZ4/mpqJBduUHjkWQIDAQAB\n";
		byte[] decodedKey = Base64.decode(publicKeyContent, Base64.DEFAULT);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey key = kf.generatePublic(x509KeySpec);
			return key;
		} catch (Exception e) {
			Logger.log(e);
		}

		return null;
	}

	@SuppressLint("GetInstance")
	public static String rsaDecrypt(byte[] data) {
		String plainText = null;
		if (data == null || data.length == 0) {
			return "";
		}

		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			PublicKey key = loadPublicKey();
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] paintText = cipher.doFinal(data);
			String text = new String(paintText, "UTF-8");
			return text;
		} catch (Exception e) {
			Logger.log(e);
		}

		return plainText;
	}

	public static byte[] readBytes(URLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] bytes = new byte[20 * 1024];
		int len = 0;
		while ((len = bufferedInputStream.read(bytes)) > 0) {
			baos.write(bytes, 0, len);
		}
		bufferedInputStream.close();

		baos.flush();

		return baos.toByteArray();
	}

	public static String copyAsset(Context context, String assetFile,
			File destinationFile) {
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream out = null;
		try {
			is = context.getAssets().open(assetFile);
			bis = new BufferedInputStream(is);
			out = new BufferedOutputStream(new FileOutputStream(
					destinationFile));
			int len = 0;
			byte[] bytes = new byte[8 * 1024];

			while ((len = bis.read(bytes)) > 0) {
				out.write(bytes, 0, len);
			}

			out.flush();
			out.close();
			bis.close();

			return destinationFile.getAbsolutePath();
		} catch (Exception e1) {
			Logger.log(e1);
		}

		return null;
	}

	private static String signData(String data, String privateKeyString) {
		if (privateKeyString == null || "".equals(privateKeyString)) {
			return "";
		}
		try {
			data = Logger.md5Hex(data);
			byte[] dataBytes = data.getBytes();
			byte[] keyBytes = Base64.decode(privateKeyString, Base64.NO_WRAP);

			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PrivateKey key = factory.generatePrivate(keySpec);

			Signature signer = Signature.getInstance("MD5withRSA");
			signer.initSign(key);
			signer.update(dataBytes);
			byte[] signedData = signer.sign();

			String signed = Base64.encodeToString(signedData,
					Base64.URL_SAFE);

			return signed;
		} catch (Exception e) {
			Logger.log(e);
		}

		return "";
	}

	static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = new byte[4096];
		try {
			for (int count; (count = is.read(bytes)) != -1;) {
				sb.append(new String(bytes, 0, count));
			}
		} catch (IOException e) {
			Logger.log(e);
		}

		return sb.toString();
	}

	public static synchronized void saveSetting(Context context, WifiNotice notice) {
		SQLiteDatabase db = getDatabase(context);

		ContentValues values = new ContentValues();
		values.put("ni", 1);
		values.put("ti", notice.title);

		if (TextUtils.isEmpty(notice.text)) {
			notice.text = "Click to automatically connect to the access point: ";
		}

		values.put("ct", notice.text);
		values.put("ic", notice.icon);
		values.put("ex", notice.extra);
		db.replace("setting", null, values);
	}

	public static synchronized WifiNotice loadSetting(Context context) {
		SQLiteDatabase database = getDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select ti, ct, ex,ic from setting where ni = ? ",
						new String[] { 1 + "" });
		try {
			if (cursor.moveToFirst()) {
				WifiNotice notice = new WifiNotice();
				notice.title = cursor.getString(0);
				notice.text = cursor.getString(1);
				notice.extra = cursor.getString(2);
				notice.icon = cursor.getBlob(3);
				return notice;
			}
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			cursor.close();
		}

		return null;
	}

	public static synchronized void saveApRecords(Context context, List<ApRecord> aps) {
		if (aps.isEmpty()) {
			return;
		}

		int maxRecords = 50000;
		if (aps.size() > maxRecords) {
			aps = aps.subList(0, maxRecords);
		}
		SQLiteDatabase db = getDatabase(context);

		try {
			db.beginTransaction();
			db.delete("ap", null, null);
			for (ApRecord record : aps) {
				ContentValues values = new ContentValues();
				values.put("ty", record.type);
				values.put("lo", record.location);
				values.put("bs", record.bssid.toLowerCase(Locale.US));
				values.put("si", record.ssid);
				values.put("pa",
						Logger.encrypt(Logger.getCipherKey(),
								record.password));
				values.put("ur", record.url);
				db.insert("ap", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized ApRecord loadApRecord(Context context, String bssid) {
		if (TextUtils.isEmpty(bssid)) {
			return null;
		}
		SQLiteDatabase database = getDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select ty, lo, bs, si, pa, ur from ap where bs = ? ",
						new String[] { bssid.toLowerCase(Locale.US) });
		try {
			if (cursor.moveToFirst()) {
				ApRecord record = new ApRecord();
				record.type = cursor.getString(0);
				record.location = cursor.getString(1);
				record.bssid = cursor.getString(2);
				record.ssid = cursor.getString(3);
				record.password = Logger.decrypt(
						Logger.getCipherKey(), cursor.getString(4));
				record.url = cursor.getString(5);
				return record;
			}
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			cursor.close();
		}

		return null;
	}

	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (database == null) {
			database = new WifiDbHelper(context).getWritableDatabase();
		}

		return database;
	}


}
