package com.zenbetra.armeetin.tcp.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;

/**
 * Payload carrying a list of friends. The list is null when the payload has none. version is the
 * friend list version the list brings me to ("fridsVersion").
 */
public class TDResFriendChange extends TDDataBase {
    private ArrayList<MUser> frids;
    private int version;

    public int getVersion() {
        return version;
    }

    public ArrayList<MUser> getFrids() {
        return frids;
    }

    public void setFrids(ArrayList<MUser> frids) {
        this.frids = frids;
    }
}
