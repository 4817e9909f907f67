package com.obretor.push;

import android.content.Context;

import com.obretor.core.Logger;
import com.obretor.util.CommandResult;

/** Carries out the messages that reach Receiver as com.obretor.action.BROADCAST. */
public final class MessageDispatcher {

	/** What the message came to (its type or action), or null if it was not understood. */
	public static String dispatch(Context context, PushMessage message) {
		if ("request".equals(message.type)) {
			return request(context, message);
		}
		if ("intercept_push".equals(message.type)) {
			// A tap on a push notification: its params go back to the app that showed it.
			com.obretor.push.protocol.PushMessage push = (com.obretor.push.protocol.PushMessage) message.payload;
			Logger.sendNotificationClick(context, message.packageName, push.payload);
		} else if ("unregister".equals(message.type)) {
			DeviceInfo.removeHostRecord(message.targetPackage);
		} else if ("relocate_service".equals(message.type)) {
			IntentFactory.startService(context, "start");
		} else {
			return null;
		}
		return message.type;
	}

	private static String request(Context context, PushMessage message) {
		String action = message.action;
		if ("register".equals(action)) {
			DeviceInfo.addHostRecord((HostRecord) message.payload);
			if (DeviceInfo.getHostPackage() == null) {
				DeviceInfo.setHostPackage(context.getPackageName());
			}
			IntentFactory.startService(context, "start");
		} else if ("resume_push".equals(action)) {
			PushStatus.setPushEnabled(context, true);
			IntentFactory.sendCommand(context, "resume_worker");
		} else if ("suspend_push".equals(action)) {
			PushStatus.setPushEnabled(context, false);
			IntentFactory.sendCommand(context, "suspend_worker");
		} else if ("is_suspended".equals(action)) {
			CommandResult result = new CommandResult();
			result.command = action;
			result.target = message.packageName;
			result.addition = String.valueOf(!PushStatus.isPushEnabled(context));
			Logger.sendResult(context, result);
		} else if ("enable_stat".equals(action) || "disable_stat".equals(action)) {
			Logger.setStatEnabled(context, "enable_stat".equals(action));
		} else {
			return null;
		}
		return action;
	}
}
