// Stand-in for the AMap map SDK's Polygon (not served by any registry): a polygon on the map, contains() by ray casting.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<Polygon> onMap;
	private final List<LatLng> points;
	private final int strokeColor;
	private final int fillColor;
	private final float zIndex;
	private final boolean visible;
	private float strokeWidth;

	// Added to (and removed from) the map's list of polygons.
	public Polygon(PolygonOptions options, List<Polygon> onMap) {
		this.onMap = onMap;
		points = new ArrayList<LatLng>(options.points);
		strokeColor = options.strokeColor;
		fillColor = options.fillColor;
		strokeWidth = options.strokeWidth;
		zIndex = options.zIndex;
		visible = options.visible;
		onMap.add(this);
	}

	public boolean contains(LatLng point) {
		boolean inside = false;
		int n = points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			LatLng a = points.get(i);
			LatLng b = points.get(j);
			if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
					&& point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
							/ (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}

	public void remove() {
		onMap.remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}
}
