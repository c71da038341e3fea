// Stand-in for the AMap map SDK's Polyline (not served by any registry): a line on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<Polyline> onMap;
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private final float zIndex;
	private final boolean dottedLine;

	// Added to (and removed from) the map's list of polylines.
	public Polyline(PolylineOptions options, List<Polyline> onMap) {
		this.onMap = onMap;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
		zIndex = options.zIndex;
		dottedLine = options.dottedLine;
		onMap.add(this);
	}

	public void remove() {
		onMap.remove(this);
	}
}
