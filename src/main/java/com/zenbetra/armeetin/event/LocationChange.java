/*
 * Event wrapping one AMapLocation fix from the AMap location SDK; the constructor stores it and
 * the setter may replace it.
 */
package com.zenbetra.armeetin.event;

import com.amap.api.location.AMapLocation;

public class LocationChange {
	private AMapLocation amapLocation;
	public LocationChange(AMapLocation amapLocation) {
		this.amapLocation = amapLocation;
	}
	public AMapLocation getAmapLocation() {
		return amapLocation;
	}
	public void setAmapLocation(AMapLocation amapLocation) {
		this.amapLocation = amapLocation;
	}
}
