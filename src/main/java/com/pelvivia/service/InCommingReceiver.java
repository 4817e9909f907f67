/*
 * Counts how long the device stays online and, once the total passes a configured number of hours,
 * uploads that total to a stats endpoint, retrying through alarms. onReceive handles boot by
 * scheduling an alarm. A connectivity change updates the timer in shared preferences and then
 * calls sendArriveData, and its own alarm action calls sendArriveData directly. sendArriveData
 * folds the time since open_network_time into send_time_sum, then either uploads over Wi-Fi or
 * schedules the next alarm. The sys_data_issended preference, once true, stops all three paths.
 */
package com.pelvivia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvivia.log.LaunchDataManager;
import com.pelvivia.log.Statistics;
import com.pelvivia.net.HttpClient;
import com.pelvivia.util.CommonUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.UrlConstants;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计数据到达的接收器，在开机、网络状态改变的时候响应
 */
public class InCommingReceiver extends BroadcastReceiver {
	public static final int ONE_MINUT = 30 * 1000;
	/**
	 * Not final: onReceive overwrites it with the configured interval converted from hours to
	 * milliseconds, and sendArriveData compares the online total against it.
	 */
	public static int HOUR_LATER = 60 * 60 * 1000;
	public static final int SEND_DATA_TIME = 30 * 1000;
	/**
	 * Retry delay after a failed upload, and the fallback when the remaining wait is not positive.
	 */
	public static final int ONE_HOUR_LATER = 60 * 60 * 1000;
	public static final String IS_SYS_DATA_SENDED_STRING = "sys_data_issended";// 数据到达是否被发送
	public static final int second_30 = 30 * 1000;
	public static final int second_120 = 120 * 1000;
	public static final int second_180 = 180 * 1000;
	/**
	 * Set from the server's status field by the upload thread and returned by uploadArriveData.
	 */
	private boolean dataSent = false;
	private Intent alarmIntent;
	private AlarmManager alarmManager;
	private PendingIntent alarmPendingIntent;
	public static final String TAG = "InCommingReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			// Recomputed on every broadcast; for example, an interval of 2 gives 2 * 3,600,000 =
			// 7,200,000 ms.
			HOUR_LATER = 1000 * 60 * 60*Statistics.getAppArriveInterval(context);
			final SharedPreferences sp = PrefsUtil.getPreferences(context);
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				// 开机运行，同时判断数据是否已被发送，如果被发送，则不设置闹钟
				final boolean isSended = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
				if(!isSended){
					// Boot only schedules an alarm HOUR_LATER ms ahead; the online timer is not
					// touched here.
					setAlarm(context, HOUR_LATER);
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				final boolean isSended = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
				if(!isSended){
					// 网络改变时，记录联网开始时间或更新累计联网时间
					final SharedPreferences sp_network = PrefsUtil.getPreferences(context);
					final SharedPreferences.Editor editor = sp_network.edit();
					final long now = System.currentTimeMillis();
					final long sendTimeSum = sp_network.getLong("send_time_sum", 0);
					// When no start has been stored yet the default is now, so the first elapsed
					// span is zero.
					final long openNetworkTime = sp_network.getLong("open_network_time", now);
					// Wi-Fi restarts the connection clock; any other available network adds the
					// time since the last start to the running sum, and the clock starts again.
					if (CommonUtil.isWifi(context) && CommonUtil.isNetworkAvailable(context)) {
						editor.putLong("open_network_time", now);
					} else if (CommonUtil.isNetworkAvailable(context)) {
						// 更新累计时间
						editor.putLong("send_time_sum", sendTimeSum + (now - openNetworkTime)).putLong("open_network_time", now);
					}
					// The logged value is built from the values read before the edit, whichever
					// branch ran, and is shown in seconds.
					LaunchDataManager.logError(TAG, "更新累计联网时间" + (sendTimeSum + (now - openNetworkTime)) / 1000);
					editor.commit();

					// The commit above is synchronous, so sendArriveData reads the updated clock.
					sendArriveData(context);
				}
			} else if(action.equals("com.pelvivia." + context.getPackageName())){
				// 闹钟唤醒后发送数据
				final boolean isSended = sp.getBoolean(IS_SYS_DATA_SENDED_STRING, false);
				if(!isSended){
					sendArriveData(context);
				}
			}
		}
	}
	/**
	 * 设置闹钟，在时间到时，将唤醒休眠 可用于累计发送数据
	 * 
	 * @param context
	 * @param time
	 *            延后时间，以毫秒为单位。
	 */
	private void setAlarm(Context context, int time) {
		// 启动休眠
		final long now = System.currentTimeMillis();
		LaunchDataManager.logError("InCommingReceiver", "设置闹钟："+LaunchDataManager.formatTimestamp(now, "yyyy-MM-dd HH:mm")+"延后："+time);
		// The action matches the one handled by the third branch of onReceive.
		alarmIntent = new Intent("com.pelvivia."+context.getPackageName());
		// Request code 0 with the same action yields a matching PendingIntent, so each new set
		// replaces the alarm already pending.
		alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock now + time and wakes the device when due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time + now, alarmPendingIntent);
	}
	/**
	 * 判断时是否发送数据
	 */
	private void sendArriveData(Context mContext) {
		LaunchDataManager.logDebug(TAG, "sendArriveData");
		final SharedPreferences sp_network = PrefsUtil.getPreferences(mContext);
		long sendTimeSum = sp_network.getLong("send_time_sum", 0);
		final long now = System.currentTimeMillis();
		final long openNetworkTime = PrefsUtil.getPreferences(mContext).getLong("open_network_time", now);
		// The span since open_network_time is added once: the clock starts again from now.
		sendTimeSum += now - openNetworkTime;
		// Committed before the decision so later broadcasts continue from now instead of counting
		// this span again.
		PrefsUtil.getPreferences(mContext).edit().putLong("send_time_sum", sendTimeSum).putLong("open_network_time", now).commit();
			// Example: with HOUR_LATER at 3,600,000 and a total of 4,000,000 on Wi-Fi, the upload
			// runs; on another network the else branch computes -400,000 and falls back to
			// ONE_HOUR_LATER.
			if (sendTimeSum > HOUR_LATER && CommonUtil.isNetworkAvailable(mContext)
					&&  CommonUtil.isWifi(mContext)) {
				// 联网时间，网络可用，且是wifi
				// 发送数据
				final boolean isSended = uploadArriveData(mContext);
				//发送成功，不设置闹钟
				if (!isSended) {
					// 设置一小时后的闹钟
					setAlarm(mContext, ONE_HOUR_LATER);
				}
			} else {
				// 保存应发送闹钟的时间，如未到时间，只保存时间，休眠唤醒后，累计时间仍未到
				// 需要再次发送，再次保存时间
				final int lastSendTime = (int) (HOUR_LATER - sendTimeSum);
				setAlarm(mContext, lastSendTime > 0 ? lastSendTime : ONE_HOUR_LATER);
			}
	}
	/**
	 * 上传到达数据时调用 发送到达的数据
	 */
	private boolean uploadArriveData(final Context context) {
		System.out.println("发送到达数据");
		// The payload has the shape {header, other: {sys_arrive: [{sys_arrive, date}]}}, where
		// sys_arrive is the stored online total in ms as a string.
		final JSONObject header = LaunchDataManager.buildHeaderJson(context);
		final String sys_arrive = String.valueOf(PrefsUtil.getPreferences(context).getLong("send_time_sum", 0));
		final JSONObject sys_arrive_json = new JSONObject();
		
		final JSONObject other_json = new JSONObject();
		final JSONObject postJsonObject = new JSONObject();
		
		try {
			sys_arrive_json.put("sys_arrive", sys_arrive);
			sys_arrive_json.put("date", LaunchDataManager.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
			final JSONArray other_data_arr = new JSONArray();
			other_data_arr.put(sys_arrive_json);
			other_json.put("sys_arrive", other_data_arr);
			
			postJsonObject.put("header", header);
			postJsonObject.put("other", other_json);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		//准备统计内容
		try {
			final String key = Statistics.getAppTJParam(context, "app_key");
			final String project = Statistics.getAppTJParam(context, "project_name");
			
			// sendData is the JSON text followed directly by the project name.
			final String sendData = new StringBuilder(postJsonObject.toString()).append(project).toString();
			
			if (sendData != null) {
				LaunchDataManager.logDebug(TAG, "发送到达统计数据内容：" + sendData);
				// 发送到服务器
				final ArrayList<BasicNameValuePair> paramAtList = new ArrayList<BasicNameValuePair>();
				paramAtList.add(new BasicNameValuePair("project", project));
				// This app_key-encoded string is what the worker thread posts.
				final String encrypted = LaunchDataManager.xorEncode(key, sendData);
				
					paramAtList.add(new BasicNameValuePair("data", sendData));
					final InCommingReceiver receiver = this;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Looper.prepare();
							String ret = null;
							try {
								// Network I/O runs off the receiver's thread; the reply must parse
								// as JSON with a boolean status, or the catch below swallows the
								// failure.
								ret = HttpClient.getInstance().post("http://stats.example/index.php?action=session", UrlConstants.DEFAULT_URL, encrypted, context);
								LaunchDataManager.logDebug(TAG, "发送到达统计 返回结果:" + ret);
								final JSONObject jsonObj = new JSONObject(ret);
								final boolean result_status = jsonObj.getBoolean("status");
								LaunchDataManager.logDebug(TAG, "解析后状态：status:" + result_status);
								// A true status stores sys_data_issended, which stops every
								// sending path in onReceive; a false status stores false, so
								// retries stay possible.
								receiver.dataSent = result_status;
								// 设置为已发送
								PrefsUtil.getPreferences(context).edit().putBoolean(IS_SYS_DATA_SENDED_STRING, result_status)
										.commit();
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		return dataSent;
	}
}
