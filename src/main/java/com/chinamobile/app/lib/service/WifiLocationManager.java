/*
 * Tracks the device's latest location as a singleton created on first use. init must store a
 * Context before initLocation is called. initLocation registers one listener for GPS and network
 * updates (at most every 3 seconds or 1 metre) and seeds lastLocation from the providers' cached
 * fixes. Each update then overwrites lastLocation, which is read through getLastLocation or
 * getMyLocation. destoryLocationManager unregisters the listener. The static helpers check whether
 * GPS or network location is on, and send a broadcast to the settings widget.
 */
package com.chinamobile.app.lib.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.chinamobile.app.lib.common.util.L;

import java.util.List;

/**
 * 本地位置管理
 */
public class WifiLocationManager {
	
	/**
	 * Minimum movement in metres, and below it the minimum gap in milliseconds, passed to every
	 * requestLocationUpdates call.
	 */
	private static final float MINDISTANCE = 1.0f;
	private static final long MINTIME = 3000;
	/**
	 * getInstance creates this on the first call and returns the same object afterwards. The
	 * Context is static too, set only by init.
	 */
	private static WifiLocationManager instance;
	private static Context mContext;
	private LocationManager locationManager;
	
	private Location lastLocation = null;
	private static int ENOUGH_LONG = 1000 * 60;


	public Location getLastLocation() {
		return lastLocation;
	}
	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	/**
	 * 初始化上下文对象.
	 * @param c
	 */
	public static void init(Context  c){
		mContext = c;
	}

	/**
	 * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager 
		= (LocationManager) context
		.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = locationManager
		.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
		boolean network = locationManager
		.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
		if (gps || network) {
			return true;
		}
 
		return false;
	}
 
	/**
	 * 强制帮用户打开GPS
	 * @param context
	 */
	public static final void openGPS(Context context) {
		// Builds an explicit broadcast aimed at the settings app's widget provider and sends it
		// through a PendingIntent. A CanceledException is only printed.
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void initLocation(){
		
		// mContext comes from init, so calling this before init fails with a NullPointerException.
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lastLocation == null) {
			// The cached GPS fix is tried first, and only when nothing is stored yet, so a
			// location kept from an earlier call is not replaced.
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// GPS is registered whenever the device has that provider, even if it is disabled. The
		// block below may register it again with the same listener, which replaces the earlier
		// request.
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINTIME, MINDISTANCE, locationListener);
		}
		String locationProvider = null;
		List<String> providers = locationManager.getProviders(true);
		// locationProvider ends as the last enabled provider checked, network over GPS, and is
		// used for the fallback fix below.
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
			locationManager.requestLocationUpdates(locationProvider, MINTIME, MINDISTANCE, locationListener);
		}
		if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
			locationManager.requestLocationUpdates(locationProvider, MINTIME, MINDISTANCE, locationListener);
		}
		// Falls back to that provider's cached fix. lastLocation can still be null if no provider
		// has one.
		if (lastLocation == null && locationProvider != null) {
			lastLocation = locationManager.getLastKnownLocation(locationProvider);
		}
		
	}
	
	private void openGPSSettings(){
		boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER);
		  if (!gpsEnabled) {
			  try {
				Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
				    LocationManager.GPS_PROVIDER, true);}
			  catch(Exception e){
				  e.printStackTrace();
			  }
		  }
	}
	
	public static WifiLocationManager getInstance(){
		if(instance == null)
			instance = new WifiLocationManager();
		return instance;
	}
	
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			L.i(this, "onStatusChanged provider:::"+provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			L.i(this, "onProviderEnabled provider:::"+provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			L.i(this, "onProviderDisabled provider:::"+provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every callback from any registered provider replaces lastLocation, with no
			// comparison of accuracy or age.
			updateLocation(location);
		}
	};
	private void updateLocation(Location location) {

		lastLocation = location;
	}
	public Location getMyLocation(){
		return lastLocation;
	}
	/**
	 * Only removes the updates. locationManager stays set, so initLocation can register again.
	 */
	public synchronized void destoryLocationManager() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	public static abstract interface LocationCallBack {
		public abstract void onCurrentLocation(Location location);
	}
}
