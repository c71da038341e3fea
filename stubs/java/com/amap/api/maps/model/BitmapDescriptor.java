// Stand-in for the AMap map SDK's BitmapDescriptor (not served by any registry): names the image of a map icon.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
