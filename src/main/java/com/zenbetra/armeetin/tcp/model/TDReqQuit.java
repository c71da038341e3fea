/*
 * Quit request whose constructor sets type 1, sent by TCPConnectionOp.sendQuit.
 */
package com.zenbetra.armeetin.tcp.model;

/**
 * 用户准备退出事件通知
 */
public class TDReqQuit extends TDDataBase {
    public TDReqQuit() {
        setType(1);
    }
}
