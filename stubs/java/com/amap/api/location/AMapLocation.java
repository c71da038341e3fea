// Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a system Location with province, city and an error code.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;
	private String province;
	private String city;

	AMapLocation(Location location, AMapLocException exception) {
		super(location);
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}
}
