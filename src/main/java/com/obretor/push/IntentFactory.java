package com.obretor.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obretor.util.PushUtil;

/** The intents between the SDK's parts: broadcasts to Receiver, commands to PushService. */
public final class IntentFactory {

	/** An intent with this action for this app only. */
	public static Intent createIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		return intent;
	}

	/** A client app's request to the push host. */
	public static void send(Context context, PushMessage message) {
		message.type = "request";
		sendMessage(context, message);
	}

	public static void sendAction(Context context, String action) {
		PushMessage message = new PushMessage();
		message.action = action;
		message.packageName = context.getPackageName();
		send(context, message);
	}

	/** To the app that hosts the push service, this app until one is known. */
	public static void sendMessage(Context context, PushMessage message) {
		DeviceInfo.init(context);
		String host = DeviceInfo.getHostPackage();
		sendToHost(context, message, host == null ? context.getPackageName() : host);
	}

	public static void sendToHost(Context context, PushMessage message, String hostPackage) {
		Intent intent = new Intent("com.obretor.action.BROADCAST");
		intent.setPackage(hostPackage);
		intent.putExtra("com.obretor.PAYLOAD", PushUtil.encrypt(message.toJson()));
		context.sendBroadcast(intent);
	}

	/** Starts PushService with the command as the intent's action. */
	public static void startService(Context context, String command) {
		Intent intent = new Intent(command);
		intent.setClassName(context, "com.obretor.push.PushService");
		context.startService(intent);
	}

	public static void sendCommand(Context context, String command) {
		startService(context, command);
	}

	/** Opens the URL, in the given package's app when it is not null. */
	public static Intent build(Context context, String url, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(packageName);
		return intent;
	}
}
