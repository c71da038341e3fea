/*
 * Wraps the AMap location SDK in a lazily created singleton. Once start() is called, it requests
 * network-only ("lbs") fixes and passes each successful fix to a shared-preferences cache and to
 * the app event bus as a LocationChange. stop() tears down the proxy, so a later start() builds
 * and registers a fresh one. Two static helpers stand apart from that lifecycle: one reads the
 * SDK's last known fix and falls back to the cached coordinates when the fix reports 0,0, and the
 * other computes great-circle distance in kilometres.
 */
package com.zenbetra.armeetin;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zenbetra.armeetin.event.LocationChange;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.Logger;

/**
 * 
 * 本地定位管理类
 * 
 * 
 */
public class MeetInLocationManager {

	private String TAG = MeetInLocationManager.class.getSimpleName();

	private LocationManagerProxy mLocationManagerProxy;
	private static long minTime = 60 * 1000;// 60秒更新一次
	private Context context;
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Holder idiom: the JVM initializes this nested class only on the first getInstance() call, so
	 * the singleton and its application context are created lazily and exactly once, with no
	 * explicit locking.
	 */
	private static class MeetInLocationManagerHolder {
		static MeetInLocationManager locationManager = new MeetInLocationManager(
				MeetInApplication.getContext());
	}

	public static MeetInLocationManager getInstance() {
		return MeetInLocationManagerHolder.locationManager;
	}

	/**
	 * 私有的构造器
	 * 
	 * @param context
	 */
	private MeetInLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// The null check turns a repeated start() into a no-op while updates are registered;
		// stop() resets the field so the next start() registers again.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);

			// GPS is switched off, so only the network provider named below supplies fixes.
			mLocationManagerProxy.setGpsEnable(false);

			// 网络定位，每 minTime 毫秒或移动 15 米更新一次
			mLocationManagerProxy.requestLocationData(
					"lbs", minTime, 15, listener);
		}
	}

	/**
	 * 销毁定位服务
	 */
	public void stop() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(listener);
			mLocationManagerProxy.destroy();
		}
		// The field is cleared even when it was already null, which keeps start() able to recreate
		// the proxy.
		mLocationManagerProxy = null;
	}

	/**
	 * 高德地图定位逻辑
	 */
	AMapLocationListener listener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			Log.d(TAG, "onLocationChanged:"
					+ location.getAMapException().getErrorCode());

			// Error code 22 shows the net_error toast, and that update goes no further because
			// only code 0 passes the next check.
			if (location.getAMapException().getErrorCode() == 22) {
				CommonMethod.showToast(R.string.net_error);
			}

			// Only code 0 counts as a usable fix; it is cached before it is broadcast, so
			// getLastLocation can fall back to it later.
			if (location != null
					&& location.getAMapException().getErrorCode() == 0) {
				Logger.d(TAG, "update lastLocation.getLatitude():"
						+ location.getLatitude()
						+ "  lastLocation.getLongitude():"
						+ location.getLongitude() + " lastLocation.getAccuracy():"
						+ location.getAccuracy() );

				// 本地位置缓存
				MeetInSharedPreferences.saveLocation(location);
				MeetInApplication.getEventBus().post(
						new LocationChange(location));

			}
		}

	};

	public static Location getLastLocation(Context context) {
		AMapLocation location = LocationManagerProxy.getInstance(context)
				.getLastKnownLocation("lbs");
		// A fix at exactly 0,0 is treated as having no position; only latitude and longitude are
		// replaced from the cache, while fields such as province and city keep the values the SDK
		// returned.
		if (location.getLatitude() == 0 && location.getLongitude() == 0) {
			Location localLocation = MeetInSharedPreferences.getLocation();
			if (localLocation != null) {
				location.setLatitude(localLocation.getLatitude());
				location.setLongitude(localLocation.getLongitude());
			}
		}
		return location;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Haversine formula with longitude first: s = 2·asin(√(sin²(Δlat/2) + cos lat1·cos
	 * lat2·sin²(Δlng/2))), scaled by the radius in metres and divided by 1000. Example: (0,0) to
	 * (1,0) gives b = 0.0174533, s = 0.0174533 rad, times 6378137 is 111319 m, so it returns about
	 * 111.32 km.
	 */
	public static double getDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = s / 1000;
		return s;
	}
}
