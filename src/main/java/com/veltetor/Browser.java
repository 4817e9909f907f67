/*
 * Process-wide application object: it keeps a static reference to itself, and in onCreate it sets
 * up cookie sync, app settings, storage, statistics, the core library and the Rebound spring
 * defaults. It can start and stop AMap location updates, keeping the last fix that has a city in
 * loc and announcing it with a broadcast. It also holds flags for the default-browser state and
 * for first launches.
 */
package com.veltetor;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.veltetor.util.AppBootstrap;
import com.veltetor.util.DevStatsConfig;
import com.veltetor.util.ServiceBootstrap;
import com.facebook.rebound.OrigamiValueConverter;
import com.facebook.rebound.SpringConfig;
import com.lib.core.CoreInitializer;
import com.pelvivia.log.Statistics;
import com.norrario.player.PlayerApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public class Browser extends PlayerApplication implements AMapLocationListener{

	/**
	 * Stays null until onCreate runs, so getApplication returns null before that.
	 */
	private static Browser instance = null;
	public static final String LOCATIONACTION = "com.veltetor.Browser.LOACTION_ACTION";
	private String shareImageUrl;
	
	private boolean defaultBrowser;
	private boolean otherAppSetAsDefaultBrowser;
	/* 经纬度缓存 */
	public AMapLocation loc;
	/**
	 * Passed as the distance argument of requestLocationData in getLocation.
	 */
	public static final float LOC_PRECISION = 100f;
	/**
	 * Both launch flags start true and can be read and written from any thread.
	 */
	private AtomicBoolean firstLaunch = new AtomicBoolean(true);
	private AtomicBoolean firstLaunchSinceUpdate = new AtomicBoolean(true);
	private int defaultIndex = -1;

	private LocationManagerProxy locationManager;
	
	public static Browser getApplication() {
		return instance;
	}
	
	
	@Override
    public void onCreate() {
    	super.onCreate();
        instance = this;
        CookieSyncManager.createInstance(this);
        AppSettings.init(getApplicationContext());
        StorageInitializer.init(getApplicationContext());
        // A versionName ending in "dev" selects DevStatsConfig for statistics; any other version
        // uses the default setup.
        String version = null;
        try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
        	e.printStackTrace();
		}
     // 开发版本使用单独的统计配置
        if(version.endsWith("dev")) Statistics.init(this, new DevStatsConfig());  
        else Statistics.init(this);
		CoreInitializer.init(getApplicationContext());
        Statistics.setAppStartInterval(this, 10);
        Statistics.setAppActivateInterval(this, 30);
        Statistics.setAPPArriveInterval(this, 2);
        // This changes fields of the shared SpringConfig.defaultConfig object in place, so springs
        // using the default config get tension 200 and friction 17 in Origami values.
        SpringConfig.defaultConfig.tension = OrigamiValueConverter.tensionFromOrigamiValue(200);
        SpringConfig.defaultConfig.friction = OrigamiValueConverter.frictionFromOrigamiValue(17);
        
        AppBootstrap.init(this);
        ServiceBootstrap.init(this);
        
	}
	

	/*启动定位*/
	public void getLocation(){
		// Each call fetches the proxy again and replaces the stored reference that stopLoction
		// later removes and destroys.
		locationManager = LocationManagerProxy.getInstance(getApplicationContext());
		locationManager.requestLocationData("lbs", -1, LOC_PRECISION, this);
	}
	
	/*关闭定位*/
	public void stopLoction() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
	}
	
	/**
	 * The framework Location callbacks do nothing; fixes are handled only in the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes that are null or have an empty city are dropped, so loc keeps the last fix that
		// had a city, and receivers of LOCATIONACTION read it from there.
		if(aMapLocation !=null && !TextUtils.isEmpty(aMapLocation.getCity())){
			loc = aMapLocation;
			sendBroadcast(new Intent(LOCATIONACTION));
		}
	}

	/**
	 * Plain getter and setter over one field, with no further use in this class.
	 */
	@Deprecated
	public String getUrlForFreeCallbacksShareImage() {
		return shareImageUrl;
	}

	@Deprecated
	public void setUrlForFreeCallbacksShareImage(String url) {
		this.shareImageUrl = url;
	}


	public boolean isDefaultBrowser() {
		return defaultBrowser;
	}

	public void setDefaultBrowser(boolean defaultBrowser) {
		this.defaultBrowser = defaultBrowser;
	}

	public boolean isOtherAppSetAsDefaultBrowser() {
		return otherAppSetAsDefaultBrowser;
	}

	public void setOtherAppSetAsDefaultBrowser(boolean otherAppSetAsDefaultBrowser) {
		this.otherAppSetAsDefaultBrowser = otherAppSetAsDefaultBrowser;
	}

	/**
	 * Thin wrappers over the AtomicBooleans, which report true until something sets them false.
	 */
	public boolean isFirstLaunch() {
		return firstLaunch.get();
	}

	public void setFirstLaunch(boolean b) {
		firstLaunch.set(b);
	}

	public boolean isFirstLaunchSinceUpdate() {
		return firstLaunchSinceUpdate.get();
	}

	public void setFirstLaunchSinceUpdate(boolean b) {
		firstLaunchSinceUpdate.set(b);
	}


}
