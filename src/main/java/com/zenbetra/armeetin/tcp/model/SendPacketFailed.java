/*
 * Event posted by TCPConnectionOp when a send fails, holding the unsent request.
 */
package com.zenbetra.armeetin.tcp.model;

public class SendPacketFailed {
    private Object data;

    public SendPacketFailed(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

}
