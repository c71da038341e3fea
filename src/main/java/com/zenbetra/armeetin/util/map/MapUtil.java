/*
 * Geometry helpers on latitude/longitude points: parsing points and polygons from text, a rough
 * planar distance, a bounding box, a ray-crossing point-in-polygon test, splitting a ring into top
 * and bottom chains, and deciding when a moved map camera needs a refresh. Distances treat degrees
 * as flat coordinates scaled by 110,000, so they fit comparisons better than measurement. The
 * parse methods return null on unusable input, and the polygon parsers drop points that fail to
 * parse without reporting them.
 */
package com.zenbetra.armeetin.util.map;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.zenbetra.armeetin.model.PolygonOuter;
import com.zenbetra.armeetin.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapUtil {

	/**
	 * Fixed reference coordinates used by distance2zhongguancun, distance2gugong and main.
	 */
	public static final class Location {
		public static final double ZHONGGUANCUN_LAT = 39.98294;
		public static final double ZHONGGUANCUN_LNG = 116.319802;
		
		public static final double GUGONG_LAT = 39.917826;
		public static final double GUGONG_LNG = 116.397668;
	}
	
	public static int distance2zhongguancun(double lat, double lng) {
		return getDistance(Location.ZHONGGUANCUN_LAT, Location.ZHONGGUANCUN_LNG, lat, lng);
	}
	
	public static int distance2gugong(double lat, double lng) {
		return getDistance(Location.GUGONG_LAT, Location.GUGONG_LNG, lat, lng);
	}
	
	public static void main(String[] args) {
		// Prints 11165 for the two reference points.
		System.out.println(getDistance(Location.GUGONG_LAT, Location.GUGONG_LNG, Location.ZHONGGUANCUN_LAT, Location.ZHONGGUANCUN_LNG));
	}

	/**
	 * 仅用于判断两点的距离大小
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return int 
	 */
	public static int getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double lat = Math.pow((lat2 - lat1), 2);
		double lng = Math.pow((lng2 - lng1), 2);
		// Euclidean distance in degrees times 110 * 1000, truncated by intValue, with longitude
		// degrees scaled the same as latitude. E.g. deltas of 0.065114 and 0.077866 give
		// sqrt(0.010303) ≈ 0.1015, hence 11165.
		double d = Math.sqrt(lat + lng) * 110 * 1000;
		return Double.valueOf(d).intValue();
	}

	public static LatLng parse(String latlng) {
		if (StringUtils.isNotBlank(latlng)) {
			String[] ll = latlng.split(",");
			if (ll.length == 2) {
				// Double.MAX_VALUE marks a failed parse; unboxing makes the != below a numeric
				// comparison.
				Double lat = StringUtils.toDouble(ll[0], Double.MAX_VALUE);
				Double lng = StringUtils.toDouble(ll[1], Double.MAX_VALUE);
				if (lat != Double.MAX_VALUE && lng != Double.MAX_VALUE) {
					return new LatLng(lat, lng);
				}
			}
		}
		return null;
	}

	public static List<LatLng> parsePolygon(String polygon) {
		if (StringUtils.isNotBlank(polygon)) {
			String[] ll = polygon.split(";");
			// Requires at least three ';'-separated entries, but entries that fail parse are then
			// dropped, so the returned list can be shorter.
			if (ll.length > 2) {
				List<LatLng> list = new ArrayList<LatLng>(ll.length);
				for (String lls : ll) {
					LatLng l = parse(lls);
					if (l != null) {
						list.add(l);
					}
				}
				return list;
			}
		}
		return null;
	}

	public static Rect parsePolygonOuterRect(List<LatLng> polygon) {
		// Double.MIN_VALUE is the smallest positive double, used as an unset marker so the first
		// point seeds all four bounds; an empty list leaves all four at that marker.
		double top = Double.MIN_VALUE;
		double left = Double.MIN_VALUE;
		double bottom = Double.MIN_VALUE;
		double right = Double.MIN_VALUE;
		for (LatLng latlng : polygon) {
			if (top < latlng.latitude || top == Double.MIN_VALUE) {
				top = latlng.latitude;
			}
			if (left > latlng.longitude || left == Double.MIN_VALUE) {
				left = latlng.longitude;
			}
			if (bottom > latlng.latitude || bottom == Double.MIN_VALUE) {
				bottom = latlng.latitude;
			}
			if (right < latlng.longitude || right == Double.MIN_VALUE) {
				right = latlng.longitude;
			}
		}
		// Rect receives (max latitude, min longitude) as leftTop and (min latitude, max longitude)
		// as rightBottom.
		return new Rect(top, left, bottom, right);
	}

	/**
	 * Counts how many edges cross a ray cast from the point toward increasing latitude; an odd
	 * count means inside.
	 */
	public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
		int nCross = 0;
		int nCount = polygon.size();
		for (int i = 0; i < nCount; i++) {
			LatLng p1 = polygon.get(i);
			LatLng p2 = polygon.get((i + 1) % nCount);
			// Edges of constant longitude cannot cross the ray and would divide by zero below.
			if (p1.longitude == p2.longitude) {
				continue;
			}
			// The half-open range [min, max) counts a vertex shared by two edges only once.
			if (point.longitude < Math.min(p1.longitude, p2.longitude)) {
				continue;
			}
			if (point.longitude >= Math.max(p1.longitude, p2.longitude)) {
				continue;
			}
			// Latitude of the edge at the point's longitude; a value above the point is a
			// crossing.
			double x = (point.longitude - p1.longitude)
					* (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;
			if (x > point.latitude) {
				nCross++;
			}
		}
		// 单边交点为奇数，点在多边形之内
		return (nCross % 2 == 1);
	}

	/**
	 * Same as parse, but the text holds longitude first.
	 */
	public static LatLng parseGD(String lnglat) {
		if (StringUtils.isNotBlank(lnglat)) {
			String[] ll = lnglat.split(",");
			if (ll.length == 2) {
				Double lng = StringUtils.toDouble(ll[0], Double.MAX_VALUE);
				Double lat = StringUtils.toDouble(ll[1], Double.MAX_VALUE);
				if (lng != Double.MAX_VALUE && lat != Double.MAX_VALUE) {
					return new LatLng(lat, lng);
				}
			}
		}
		return null;
	}

	public static List<LatLng> parsePolygonGD(String polygonGD) {
		if (StringUtils.isNotBlank(polygonGD)) {
			String[] ll = polygonGD.split(",");
			// A flat lng,lat,lng,lat list: an even count above two means at least two points.
			if (ll.length > 2 && ll.length % 2 == 0) {
				List<LatLng> list = new ArrayList<LatLng>(ll.length / 2);
				for (int i = 0; i < ll.length; i+=2) {
					Double lng = StringUtils.toDouble(ll[i], Double.MAX_VALUE);
					Double lat = StringUtils.toDouble(ll[i + 1], Double.MAX_VALUE);
					if (lng != Double.MAX_VALUE && lat != Double.MAX_VALUE) {
						LatLng l = new LatLng(lat, lng);
						if (l != null) {
							list.add(l);
						}
					}
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Splits the ring at its least and greatest longitude into two chains, each running from the
	 * minimum to the maximum longitude, and names the one below the other the bottom list.
	 */
	public static PolygonOuter getPolygonOuterTwo(List<LatLng> polygon) {
		if (polygon == null) {
			return null;
		}
		LatLng minLng = new LatLng(0, 179);
		LatLng maxLng = new LatLng(0, 0);
		int minLngIdx = 0;
		int maxLngIdx = 0;
		int curIdx = 0;
		for (LatLng cur : polygon) {
			// Strict comparisons keep the earliest index when several points share the extreme
			// longitude.
			if (cur.longitude < minLng.longitude) {
				minLng = cur;
				minLngIdx = curIdx;
			}
			if (cur.longitude > maxLng.longitude) {
				maxLng = cur;
				maxLngIdx = curIdx;
			}
			curIdx ++;
		}
		PolygonOuter outer = new PolygonOuter();
		List<LatLng> list1st = new ArrayList<LatLng>();
		List<LatLng> list2nd = new ArrayList<LatLng>();
		if (minLngIdx < maxLngIdx) {
			//    1st         2rd
			// minLngIdx---------->maxLngIdx
			list2nd.addAll(polygon.subList(maxLngIdx, polygon.size()));
			// E.g. five points with min at 1 and max at 3: list1st is [1,2,3], and list2nd is
			// [3,4,0,1], reversed to [1,0,4,3], so both run west to east.
			list2nd.addAll(polygon.subList(0, minLngIdx + 1));
			list1st.addAll(polygon.subList(minLngIdx, maxLngIdx + 1));
			Collections.reverse(list2nd);
		} else {
			//    1st         2nd
			// maxLngIdx--------->minLngIdx
			list1st.addAll(polygon.subList(maxLngIdx, minLngIdx + 1));
			Collections.reverse(list1st);
			list2nd.addAll(polygon.subList(minLngIdx, polygon.size()));
			list2nd.addAll(polygon.subList(0, maxLngIdx + 1));
		}
		outer.setMinLatLng(minLng);
		outer.setMaxLatLng(maxLng);
		// Twice the signed area (x = longitude, y = latitude): positive for a counter-clockwise ring,
		// whose forward run from the west end to the east end is the bottom chain.
		double area = 0;
		for (int i = 0; i < polygon.size(); i++) {
			LatLng a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
			area += a.longitude * b.latitude - b.longitude * a.latitude;
		}
		// When minLngIdx < maxLngIdx, list1st follows ring order from west to east; otherwise
		// list2nd does. The chain that follows ring order is the bottom one exactly when the ring
		// is counter-clockwise.
		boolean firstIsBottom = (area > 0) == (minLngIdx < maxLngIdx);
		if (firstIsBottom) {
			outer.setTopList(list2nd);
			outer.setBottomList(list1st);
		} else {
			outer.setTopList(list1st);
			outer.setBottomList(list2nd);
		}
		return outer;
	}
	
	/**
	 * 根据最新的地理中心，和上一次刷新地图时的地理中心对比，超过一定范围，刷新地图
	 * @param lastCameraPosition
	 * @param curCameraPosition
	 * @return
	 */
	public static boolean isNeedToRefreshMap(CameraPosition lastCameraPosition, CameraPosition curCameraPosition) {
		LatLng lastTarget = lastCameraPosition.target;
		LatLng curTarget = curCameraPosition.target;
		int distance = getDistance(
				lastTarget.latitude, lastTarget.longitude, 
				curTarget.latitude, curTarget.longitude);
		// Refresh once the camera target moves more than 2000 getDistance units, about 0.018
		// degrees.
		return distance > 2000;
	}
}
