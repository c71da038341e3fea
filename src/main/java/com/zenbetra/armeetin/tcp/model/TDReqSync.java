/*
 * Sync request whose constructor sets type SyncAll, 999, for TCPConnectionOp.sendSync.
 */
package com.zenbetra.armeetin.tcp.model;

/**
 * 同步所有数据IQ
 */
public class TDReqSync extends TDDataBase {

    public TDReqSync() {
        setType(TCPMessageCommand.SyncAll);
    }
}
