/*
 * Keeps a static reference to the running Application so other code can reach its context and
 * resources. It also starts Vitamio core initialization whenever Wi-Fi is available. onCreate
 * stores the instance and adds it to NetBroadcastReceiver's shared listener list. Each network
 * change that reports Wi-Fi then calls initVitamioCore, which checks connectivity again before
 * starting the init task. The static getters need onCreate to have run first, since instance is
 * null until then.
 */
package com.norrario.player;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.norrario.player.NetBroadcastReceiver.NetChangeListener;
import com.norrario.player.download.NetworkUtils;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.Vitamio.InitPlayerCallback;

public class PlayerApplication extends Application implements NetChangeListener, InitPlayerCallback {

	private static PlayerApplication instance; // 单例Application实例
	public static final String TAG = "PlayerApplication";
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerNetEventListener(this);
	}
	/**
	 * 获取应用的Context
	 * @return 返回应用的Context
	 */
	public static Context getAppContext() {
		return instance.getApplicationContext();
	}
	public static PlayerApplication getInstance() {
		return instance;
	}
	public static Resources getAppResources() {
		return instance.getResources();
	}

	public static void initVitamioCore(InitPlayerCallback initPlayerCallback) {
		// Initialization starts only when a network is available and its type is Wi-Fi; otherwise
		// nothing happens and the callback is never invoked.
		if( NetworkUtils.isNetworkAvailable( PlayerApplication.getInstance() ) && NetworkUtils.getNetworkType( PlayerApplication.getInstance() )== ConnectivityManager.TYPE_WIFI )
		{
			Vitamio.initVitamioCoreTask( PlayerApplication.getInstance() , initPlayerCallback);
		}
	}

	@Override
	public void onNetChange(int lastNetType, int currentNetType) {

		// The previous type is ignored, so every switch to Wi-Fi, including Wi-Fi to Wi-Fi, starts
		// another init task.
		if (currentNetType == ConnectivityManager.TYPE_WIFI) {

			initVitamioCore(this);
		}
	}

	public static void registerNetEventListener(NetChangeListener listener) {

		NetBroadcastReceiver.mListeners.add(listener);
	}

	/**
	 * 移除指定的监听
	 * @param listener
	 */
	public static void unregisterNetEvent(NetChangeListener listener) {
		// Removing a listener that was never registered is a no-op.
		if (NetBroadcastReceiver.mListeners.contains(listener))
			NetBroadcastReceiver.mListeners.remove(listener);
	}

	@Override
	public void onResult(boolean initSuccess) {

	}
}
