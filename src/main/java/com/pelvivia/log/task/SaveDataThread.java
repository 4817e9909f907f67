/*
 * Runs on its own thread to persist one launch record and then try to send session data. run
 * inserts a row only when the session is non-empty and startTime is positive. It then always calls
 * sendSessionData and marks the start as sent only if that call returns true.
 */
package com.pelvivia.log.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.LaunchDataManager;

public final class SaveDataThread extends Thread {
	private long startTime;
	private long endTime;
	private long totalTime;
	private String session;
	private Context context;
	private String dataKey;
	private boolean forceSend;
	private int startSended = 0;//此启动是否已经被收集过
	public SaveDataThread(final Context context, final String session, final long startTime, final long endTime, final long totalTime, final int startSended, final String dataKey, final boolean forceSend) {
		this.session = session;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalTime = totalTime;
		this.startSended = startSended;
		this.context = context;
		this.dataKey = dataKey;
		this.forceSend = forceSend;
	}
	@Override
	public final void run() {
		// session有效且开始时间有效时，保存一份
		if (!TextUtils.isEmpty(session) && startTime > 0) {
			// A record with an empty session or a non-positive start time is skipped, but the send
			// below still runs.
			final ContentValues launch = new ContentValues();
			launch.put("tj_session", session);
			launch.put("tj_start", startTime);
			launch.put("tj_end", endTime);
			launch.put("tj_total_time", totalTime);
			launch.put("tj_start_sended", startSended);
			final long instertId = LaunchDataManager.insertLaunchInfo(context, launch);
			LaunchDataManager.logError("TJStatistics", "保存到数据中id："+ instertId);
		}
		// 发送成功，修改发送标识
		LaunchDataManager.logDebug("tj", "send data thread 发送数据");
		// markStartSent runs only after a successful send, so a failed send leaves the start
		// unmarked.
		if(LaunchDataManager.sendSessionData(context, dataKey, forceSend)){
			LaunchDataManager.markStartSent(context, dataKey);
		}
	}
}
