package com.obretor.push.protocol;

import com.obretor.util.PushUtil;

/**
 * Starts the wake-up alarm that brings the idle worker round every five minutes, so the heartbeat
 * goes out while the device sleeps (PushConnection.keepAlive).
 */
final class ResumeTask implements Runnable {
	@Override
	public void run() {
		PushUtil.scheduleAlarm(300000, 300000, "com.obretor.action.WAKEUP_ALARM");
	}
}
