package com.zenbetra.armeetin.tcp.model;

/**
 * Asks for the messages of a session newer than the version I hold.
 */
public class TDReqMessageQuery extends TDDataBase {

    private String sessionid;
    /**
     * Left at 0 unless setVersion is called; sessionid stays null unless set.
     */
    private int version;

    public TDReqMessageQuery() {
        setType(TCPMessageCommand.MessageIQ);
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
