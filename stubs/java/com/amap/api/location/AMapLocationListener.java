// Stand-in for the AMap location SDK's AMapLocationListener (not served by any registry): a LocationListener that also gets AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
