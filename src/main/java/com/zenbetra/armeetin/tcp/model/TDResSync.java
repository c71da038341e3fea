/*
 * Sync response made of three payloads: frids as TDSyncFriend, fridProfile as TDResUserInfoChange
 * and session as TDResMessageList. Each getter returns null until its part is set.
 */
package com.zenbetra.armeetin.tcp.model;

public class TDResSync extends TDDataBase{
    private TDSyncFriend frids;
    private TDResUserInfoChange fridProfile;
    private TDResMessageList session;

    public TDSyncFriend getFrids() {
        return frids;
    }

    public void setFrids(TDSyncFriend frids) {
        this.frids = frids;
    }

    public TDResUserInfoChange getFridProfile() {
        return fridProfile;
    }

    public void setFridProfile(TDResUserInfoChange fridProfile) {
        this.fridProfile = fridProfile;
    }

    public TDResMessageList getSession() {
        return session;
    }

    public void setSession(TDResMessageList session) {
        this.session = session;
    }
}
