package com.zenbetra.armeetin.tcp.model;

/**
 * Asks for the friend changes since the version I hold.
 */
public class TDReqFriendQuery extends TDDataBase {

    /**
     * Left at 0 until setVersion is called; it is the only field besides the type.
     */
    private int version;

    public TDReqFriendQuery() {
        // Set in the constructor, so every new request carries the FriendsIQ type.
        setType(TCPMessageCommand.FriendsIQ);
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
