// Stand-in for the AMap map SDK's Projection (not served by any registry): Web Mercator, 256-px tiles, camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Uses only the camera target, zoom and view size, so unlike the SDK's Projection, map rotation
 * and tilt never change the results.
 */
public class Projection {
	private static final double MAX_LATITUDE = 85.05112878;

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		worldSize = 256 * Math.pow(2, camera.zoom);
		centerX = worldX(camera.target.longitude);
		centerY = worldY(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
				(int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(double x, double y) {
		double wx = x - width / 2.0 + centerX;
		double wy = y - height / 2.0 + centerY;
		double longitude = wx / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new LatLng(latitude, longitude);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
