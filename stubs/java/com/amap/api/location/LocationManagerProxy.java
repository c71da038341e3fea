// Stand-in for the AMap location SDK's LocationManagerProxy (not served by any registry): hands on to the system LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	// Error code of the answer given when no provider has a last known fix (latitude and longitude 0).
	private static final int NO_FIX = 1;

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	// The "lbs" source is the system's network provider, plus gps while it is enabled here.
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener systemListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		requests.put(listener, systemListener);
		List<String> providers = locationManager.getAllProviders();
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, systemListener,
					Looper.getMainLooper());
		}
		if (gpsEnable && providers.contains(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, systemListener,
					Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener systemListener = requests.remove(listener);
		if (systemListener != null) {
			locationManager.removeUpdates(systemListener);
		}
	}

	public void destroy() {
		for (LocationListener systemListener : requests.values()) {
			locationManager.removeUpdates(systemListener);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	// The newest last known fix of any system provider; without one, a location at 0,0 with a non-zero error code.
	public AMapLocation getLastKnownLocation(String provider) {
		Location newest = null;
		for (String name : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(name);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest == null) {
			return new AMapLocation(new Location(provider), new AMapLocException(NO_FIX, "no location fix"));
		}
		return toAMapLocation(newest);
	}

	// Error code 0; province and city from the system Geocoder when it knows the place.
	private AMapLocation toAMapLocation(Location location) {
		AMapLocation result = new AMapLocation(location, new AMapLocException(0, "success"));
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					result.setProvince(addresses.get(0).getAdminArea());
					result.setCity(addresses.get(0).getLocality());
				}
			} catch (IOException e) {
				// no address for this fix: province and city stay null
			}
		}
		return result;
	}
}
