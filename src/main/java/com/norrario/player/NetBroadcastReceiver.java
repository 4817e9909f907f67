/*
 * Turns connectivity broadcasts into callbacks on the main thread for each registered
 * NetChangeListener. Each CONNECTIVITY_ACTION reads the active network and posts a message. Its
 * arg1 is the previously seen type and its arg2 is the current type, or -1 when no network is
 * available. The current type is then remembered for the next broadcast. An empty listener list
 * means the message is dropped.
 */
package com.norrario.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * -100 means this receiver instance has recorded no type yet, so the first callback reports
	 * -100 as the previous type.
	 */
	private int lastNetType = -100;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mListeners.size() > 0)// 通知
			{
				for (NetChangeListener listener : mListeners) {
					listener.onNetChange(msg.arg1, msg.arg2);
				}
			}

		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {

				Log.e("NetBroadcastReceiver - %s", "onReceive - " + info.getTypeName());
				// The message takes the old type before lastNetType is overwritten on the next
				// line; assigning first would report the new type as both values.
				this.handler.sendMessage(handler.obtainMessage(0, lastNetType, info.getType()));
				lastNetType = info.getType();
			} else {

				Log.e("NetBroadcastReceiver - %s", "onReceive - 网络不可用");
				this.handler.sendMessage(handler.obtainMessage(0, lastNetType, -1));
				lastNetType = -1;
			}
		}

	}

	public interface NetChangeListener {

		void onNetChange(int lastNetType, int currentNetType);

	}

	/**
	 * Static, so every receiver instance notifies the same listeners; handleMessage iterates it on
	 * the main thread.
	 */
	public static ArrayList<NetChangeListener> mListeners = new ArrayList<NetChangeListener>();

}
