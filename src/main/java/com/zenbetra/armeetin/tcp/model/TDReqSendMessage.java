package com.zenbetra.armeetin.tcp.model;

/**
 * Sends one chat message; id is the local id (send time in ms) that the answer echoes.
 */
public class TDReqSendMessage extends TDDataBase {

    /**
     * Kept so the answer, which echoes this local id, can be matched to this send.
     */
    private String id;
    private TDMessage msg;

    public TDReqSendMessage() {
        // Set in the constructor, so every new request carries the MessageSend type.
        setType(TCPMessageCommand.MessageSend);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TDMessage getMsg() {
        return msg;
    }

    public void setMsg(TDMessage msg) {
        this.msg = msg;
    }
}
