package com.zenbetra.armeetin.tcp.model;

/**
 * Answer to TDReqAuth: whether I am accepted, and the server clock in ms.
 */
public class TDResAuth extends TDDataBase {

    /**
     * Like any unset boolean field, this starts as false.
     */
    private boolean auth;
    private long time;

    public boolean isAuth() {
        return auth;
    }

    public long getTime() {
        return time;
    }
}
