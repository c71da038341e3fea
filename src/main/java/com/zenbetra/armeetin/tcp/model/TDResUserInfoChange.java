/*
 * Payload with an MUser list frids, an int version and an addition flag. It extends TDDataBase
 * directly, not TDResFriendChange, though it shares that class's two fields.
 */
package com.zenbetra.armeetin.tcp.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;

public class TDResUserInfoChange extends TDDataBase {

    private ArrayList<MUser> frids;
    private int version;
    /**
     * Defaults to false when never set.
     */
    private boolean addition;

    public ArrayList<MUser> getFrids() {
        return frids;
    }

    public void setFrids(ArrayList<MUser> frids) {
        this.frids = frids;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }
}
