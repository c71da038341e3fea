package com.zenbetra.armeetin.tcp.model;

/**
 * Base of the TCP payloads: type is the command code (TCPMessageCommand) that selects the class
 * on both ends. Subclasses must not declare another field named type.
 */
public class TDDataBase {

    /**
     * Set in the subclass constructor, as TDReqAuth does, before sending.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
