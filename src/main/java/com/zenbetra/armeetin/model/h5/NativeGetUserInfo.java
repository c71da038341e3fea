/*
 * Groups a location, a user, that user's detail and a ticket string into one object. The location
 * uses the app's own LatLng model from the model package, not a map library type.
 */
package com.zenbetra.armeetin.model.h5;

import com.zenbetra.armeetin.model.LatLng;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;

public class NativeGetUserInfo {
    private LatLng latLng;
    private MUser user;
    private MUserDetail userDatail;
    /**
     * Stored exactly as passed; nothing here validates or formats it.
     */
    private String ticket;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public MUser getUser() {
        return user;
    }

    public void setUser(MUser user) {
        this.user = user;
    }

    public MUserDetail getUserDatail() {
        return userDatail;
    }

    public void setUserDatail(MUserDetail userDatail) {
        this.userDatail = userDatail;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public NativeGetUserInfo() {
    }

    /**
     * Assigns all four fields in the order given; the no-argument constructor instead leaves them
     * all null until the setters are used.
     */
    public NativeGetUserInfo(LatLng latLng, MUser user, MUserDetail userDatail,String ticket) {
        this.latLng = latLng;
        this.user = user;
        this.userDatail = userDatail;
        this.ticket = ticket;
    }
}
