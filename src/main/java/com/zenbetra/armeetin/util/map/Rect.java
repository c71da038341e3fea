/*
 * Two corner points of a latitude/longitude box; MapUtil.parsePolygonOuterRect fills it with the
 * maximum-latitude, minimum-longitude corner and its opposite.
 */
package com.zenbetra.armeetin.util.map;

import com.amap.api.maps.model.LatLng;

public class Rect {

	public LatLng leftTop;
	public LatLng rightBottom;
	
	public Rect() {}
	
	/**
	 * 直接用经纬度实例化左上，右下点
	 * @param topX
	 * @param topY
	 * @param bottomX
	 * @param bottomY
	 */
	public Rect(double topX, double topY, double bottomX, double bottomY) {
		// Despite the X/Y names, the first value of each pair is latitude, because LatLng takes
		// latitude first.
		this.leftTop = new LatLng(topX, topY);
		this.rightBottom = new LatLng(bottomX, bottomY);
	}
	
	public LatLng getLeftTop() {
		return leftTop;
	}
	
	public void setLeftTop(LatLng leftTop) {
		this.leftTop = leftTop;
	}
	
	public LatLng getRightBottom() {
		return rightBottom;
	}
	
	public void setRightBottom(LatLng rightBottom) {
		this.rightBottom = rightBottom;
	}
}
