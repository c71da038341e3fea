// Stand-in for the AMap search SDK's GeocodeSearch (not served by any registry): reverse lookups by the system Geocoder, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "amap";

	// rCode of a lookup that could not be made (no system geocoder, or it failed).
	private static final int ERROR = 1;
	private static final int MAX_RESULTS = 10;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	// Looked up on a background thread; the listener hears on the main thread, rCode 0 on success.
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int rCode = ERROR;
				if (Geocoder.isPresent()) {
					try {
						// query.radius and query.type are never read here, whereas the real search
						// uses the radius, in metres, to bound the lookup.
						List<Address> addresses = new Geocoder(context).getFromLocation(query.point.getLatitude(),
								query.point.getLongitude(), MAX_RESULTS);
						result = new RegeocodeResult(toRegeocodeAddress(addresses));
						rCode = 0;
					} catch (IOException e) {
						// the lookup failed: answered with ERROR
					}
				}
				final RegeocodeResult answer = result;
				final int code = rCode;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, code);
						}
					}
				});
			}
		}).start();
	}

	// The first address gives the parts; each further address with a name gives a place around it.
	private static RegeocodeAddress toRegeocodeAddress(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		Address first = addresses.get(0);
		RegeocodeAddress address = new RegeocodeAddress();
		address.formatAddress = first.getAddressLine(0);
		address.province = first.getAdminArea();
		address.city = first.getLocality();
		address.district = first.getSubLocality();
		address.township = first.getThoroughfare();
		address.neighborhood = first.getSubThoroughfare();
		address.building = first.getFeatureName();
		for (int i = 1; i < addresses.size(); i++) {
			String name = addresses.get(i).getFeatureName();
			if (name != null) {
				address.pois.add(new PoiItem(name));
			}
		}
		return address;
	}
}
