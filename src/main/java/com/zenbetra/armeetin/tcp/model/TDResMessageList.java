/*
 * Response payload holding a sessionid, its list of TDMessage msgs, from and to ints, and an MUser
 * frid. TDResSync carries one of these as its session part. Setters store values unchecked, so
 * nothing keeps from at or below to, and msgs may be null.
 */
package com.zenbetra.armeetin.tcp.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.List;

public class TDResMessageList extends TDDataBase{
    private String sessionid;
    private List<TDMessage> msgs;
    private int from;
    private int to;
    private MUser frid;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public List<TDMessage> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<TDMessage> msgs) {
        this.msgs = msgs;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public MUser getFrid() {
        return frid;
    }

    public void setFrid(MUser frid) {
        this.frid = frid;
    }
}
