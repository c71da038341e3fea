package com.zenbetra.armeetin.tcp.model;

/**
 * Answer to TDReqSendMessage: code 0 stored (msg holds the server id and time), 1 rejected
 * (desc says why); id echoes the local id.
 */
public class TDResSendMessage extends TDDataBase {

    private int code;
    private long id;
    /**
     * Meaningful only for code 0; for code 1, read desc instead.
     */
    private TDMessage msg;
    /**
     * Holds the reason when code is 1.
     */
    private String desc;

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public TDMessage getMsg() {
        return msg;
    }

    public String getDesc() {
        return desc;
    }
}
