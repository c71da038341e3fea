package com.zenbetra.armeetin.tcp.model;

/**
 * Body of a position chat message (type 8), as JSON: a point and its address.
 */
public class PositionMessage {

    /**
     * No setters; a coordinate the body omits reads as 0.
     */
    private double lat;
    private double lng;
    private String addr;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddr() {
        return addr;
    }
}
