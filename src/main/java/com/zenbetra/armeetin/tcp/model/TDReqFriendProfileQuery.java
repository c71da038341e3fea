package com.zenbetra.armeetin.tcp.model;

/**
 * Asks for the friend profile changes since the version I hold.
 */
public class TDReqFriendProfileQuery extends TDDataBase {

    /**
     * Left at 0 until setVersion is called; it is the only field besides the type.
     */
    private int version;

    public TDReqFriendProfileQuery() {
        // Set in the constructor, so every new request carries the FriendProfileIQ type.
        setType(TCPMessageCommand.FriendProfileIQ);
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
