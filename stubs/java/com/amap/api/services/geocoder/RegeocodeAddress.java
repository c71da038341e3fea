// Stand-in for the AMap search SDK's RegeocodeAddress (not served by any registry): the parts of a found address and the places around it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
	String formatAddress;
	String province;
	String city;
	String district;
	String township;
	String neighborhood;
	String building;
	final List<PoiItem> pois = new ArrayList<PoiItem>();

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getBuilding() {
		return building;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
