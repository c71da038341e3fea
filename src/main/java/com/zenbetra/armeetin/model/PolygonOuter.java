/*
 * Stores two LatLng points and two LatLng lists for a polygon; nothing here computes or checks
 * them.
 */
package com.zenbetra.armeetin.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class PolygonOuter {

    /**
     * Both points are null until set, and no check keeps min below max.
     */
    private LatLng minLatLng,maxLatLng;
    /**
     * The setters keep the list references passed in, so later changes to such a list show through
     * the getter.
     */
    private List<LatLng> topList,bottomList;

    public LatLng getMinLatLng() {
        return minLatLng;
    }

    public void setMinLatLng(LatLng minLatLng) {
        this.minLatLng = minLatLng;
    }

    public LatLng getMaxLatLng() {
        return maxLatLng;
    }

    public void setMaxLatLng(LatLng maxLatLng) {
        this.maxLatLng = maxLatLng;
    }

    public List<LatLng> getTopList() {
        return topList;
    }

    public void setTopList(List<LatLng> topList) {
        this.topList = topList;
    }

    public List<LatLng> getBottomList() {
        return bottomList;
    }

    public void setBottomList(List<LatLng> bottomList) {
        this.bottomList = bottomList;
    }
}
