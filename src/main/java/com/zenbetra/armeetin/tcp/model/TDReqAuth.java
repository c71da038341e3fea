package com.zenbetra.armeetin.tcp.model;

/**
 * First packet on a new connection: who I am (uid, token), the push device token, language,
 * and where I am (pr province, ct city, lat, lng).
 */
public class TDReqAuth extends TDDataBase {

    private String uid;
    private String token;
    private String deviceToken;
    private String lang;
    private String pr;
    private String ct;
    /**
     * Coordinates travel as strings, not numbers.
     */
    private String lat;
    private String lng;

    public TDReqAuth() {
        // Without this the type stays 0 and the packet does not carry the AUTH command.
        setType(TCPMessageCommand.AUTH);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
