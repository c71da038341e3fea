package com.zenbetra.armeetin.model;

import android.location.Location;

/**
 * A position handed to H5 pages as JSON ({"lat":..,"lng":..}); not the map SDK's LatLng.
 */
public class LatLng {

    /**
     * The field names are the JSON keys lat and lng.
     */
    private double lat;
    private double lng;

    public LatLng(Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }
}
