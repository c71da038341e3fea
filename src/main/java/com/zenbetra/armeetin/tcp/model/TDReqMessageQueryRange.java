package com.zenbetra.armeetin.tcp.model;

/**
 * Asks for the messages of a session between two positions (from, to), for older history.
 */
public class TDReqMessageQueryRange extends TDDataBase {

    private String sessionid;
    /**
     * Both ends stay 0 until set, and the setters accept any values in any order.
     */
    private int from;
    private int to;

    public TDReqMessageQueryRange() {
        setType(TCPMessageCommand.MessageIQRange);
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
