package com.obretor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretor.plugin.IPushReceiver;

/** The SDK's manifest receiver: its broadcasts, alarms and the system's, run by PushReceiverImpl. */
public class Receiver extends BroadcastReceiver {
	private final IPushReceiver impl = new PushReceiverImpl();

	@Override
	public void onReceive(Context context, Intent intent) {
		impl.onReceive(context, intent);
		if (isOrderedBroadcast()) {
			setResultData(impl.getResult());
		}
	}
}
