package com.zenbetra.armeetin.tcp.model;

/**
 * Tells that a session has new messages; the client then sends a TDReqMessageQuery.
 */
public class TDResMessageNotify extends TDDataBase {

    /**
     * Names the session whose new messages the following TDReqMessageQuery asks for.
     */
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
