package com.obretor.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;

import com.obretor.core.Logger;
import com.obretor.plugin.IPushReceiver;
import com.obretor.push.data.Entry;
import com.obretor.util.PushUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushReceiverImpl implements IPushReceiver {
	
	private String result;

	public void onReceive(Context context, Intent intent) {
		DeviceInfo.init(context);
		String action = intent.getAction();
		Logger.log("obretor_receiver", "Receiver received action: " + action);
		if (action != null) {
			result = null;
			Logger.logIntent(context, intent);
			if (action.equals("com.obretor.action.BROADCAST")) {
				String text = intent.getStringExtra("com.obretor.PAYLOAD");
				if (text != null) {
					PushMessage message = new PushMessage();
					message.parse(text);
					if (!TextUtils.isEmpty(message.type)) {
						Logger.log("obretor_receiver", "Receiver received intent: " + message.describe() + " Current package: " + context.getPackageName());
						result = MessageDispatcher.dispatch(context, message);
					}
				}
			} else if (action.equals("com.obretor.action.STAT_ALARM"))
				IntentFactory.startService(context, "log_statistics");
			else if (action.equals("com.obretor.action.WAKEUP_ALARM"))
				IntentFactory.sendCommand(context, "wake_up_alarm");
			else if (action.equals("com.obretor.action.RETRY_CONNECT_ALARM"))
				IntentFactory.sendCommand(context, "retry_connect");
			else if (action.equals("com.obretor.action.KILL_ALARM"))
				IntentFactory.sendCommand(context, "restart_service");
			else if (action.equals("com.obretor.action.CONFIGURE")) {
				String configText = intent.getStringExtra("configure");
				Logger.log("obretor_receiver", "config is: " + configText);
				if (configText != null) {
					ConfigCommand config = new ConfigCommand();
					config.parse(configText);
					if (!TextUtils.isEmpty(config.cmd)) {// encrypted
						byte[] data = Base64.decode(config.cmd, Base64.DEFAULT);
						if (data != null && data.length != 0) {
							config.cmd = PushUtil.rsaDecrypt(data);
							if (!TextUtils.isEmpty(config.param)) {
								data = Base64.decode(config.param, Base64.DEFAULT);
								if (data != null && data.length != 0)
									config.param = PushUtil.rsaDecrypt(data);
							}
						}
					}
					Logger.log("obretor_receiver", "Cmd is: " + config.cmd + " Param is: " + config.param);
					if ("send_stat".equals(config.cmd))
						if (isHostPackage(context.getPackageName()))
							IntentFactory.startService(context, "log_statistics");
				}
			} else if (action.equals("com.obretor.action.PICKUP")) {
				if (isHostPackage(context.getPackageName())) {
					IntentFactory.startService(context, "start");
				}
			} else if (action.equals("android.intent.action.BOOT_COMPLETED"))
				IntentFactory.startService(context, "start");
			else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isHostPackage(context.getPackageName())) {
					if (Logger.getNetworkType(context) == 1)
						IntentFactory.sendCommand(context, "suspend_worker");
					else
						IntentFactory.sendCommand(context, "resume_worker");
				}
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
				boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				String packageName = intent.getData() == null ? intent.getDataString() : intent.getData().getSchemeSpecificPart();
				boolean isHostRemoved = isHostPackage(packageName);
				if (!isReplacing && isHostPackage(context.getPackageName())) {
					HostRecord record = DeviceInfo.findHostRecord(packageName);
					if (record == null)
						return;
					PushMessage message = new PushMessage();
					message.type = "unregister";
					message.sourcePackage = context.getPackageName();
					message.targetPackage = packageName;
					IntentFactory.sendMessage(context, message);
					try {
						MessageStorage.getInstance().remove(record.storageKey);
					} catch (Exception e) {
						Logger.log("Cannot access message storage!");
					}
				}

				if (isHostRemoved) {
					String hostPackage = findHostPackage(packageName);
					if (hostPackage != null) {
						DeviceInfo.setHostPackage(hostPackage);
						PushMessage message = new PushMessage();
						message.type = "relocate_service";
						if (!isReplacing)
							message.targetPackage = packageName;
						message.sourcePackage = context.getPackageName();
						IntentFactory.sendToHost(context, message, hostPackage);
					}
				}
			} else
				Logger.log("obretor_receiver", "Received unknown action:" + action);
		}
	}

	private static boolean isHostPackage(String targetPkgName) {
		return DeviceInfo.getHostPackage() != null && DeviceInfo.getHostPackage().equals(targetPkgName);
	}

	private String findHostPackage(String unavailablePkgName) {
		String hostPackage = null;
		List records = DeviceInfo.getHostRecords();
		if (records != null) {
			Collections.sort(records, new HostComparator());
			int highestPri = 0;
			for (Entry entry : (List<Entry>) records) {
				try {
					HostRecord record = (HostRecord) entry;
					if (record.packageName.equals(unavailablePkgName))
						continue;
					if (!PushUtil.isPackageInstalled(DeviceInfo.getContext(), record.packageName)) {
						DeviceInfo.removeHostRecord(record.packageName);
						continue;
					}
					if (record.priority > highestPri) {
						highestPri = record.priority;
						hostPackage = record.packageName;
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
			Logger.log("obretor_receiver", "found host: " + hostPackage);
		}
		return hostPackage;
	}

	class HostComparator implements Comparator<HostRecord> {
		@Override
		public int compare(HostRecord lhs, HostRecord rhs) {
			return lhs.priority > rhs.priority ? -1 : 1;
		}
	}

	public String getResult() {
		return this.result;
	}

}
