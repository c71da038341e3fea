package com.zenbetra.armeetin.tcp.model;

/**
 * One chat message on the wire. type is the message kind: 0 text, 1 image (body is its URL),
 * 4 gif face, 6 activity (body is ActivityMessage JSON), 8 position. Times are in ms.
 */
public class TDMessage {

    private long id;
    private String from;
    private String to;
    /**
     * How body is read depends on type: a URL, ActivityMessage JSON or plain text.
     */
    private String body;
    /**
     * The kind of message, separate from TDDataBase.type, the command; TDMessage does not extend
     * TDDataBase.
     */
    private int type;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
