/*
 * Names one step in a connection's life; TCPConnectionManager posts a new instance to the event
 * bus at each step.
 */
package com.zenbetra.armeetin.tcp;

public class ConnectionState {
    public enum Type
    {
        CLOSED_NORMAL,
        CLOSED_ERROR,
        RECONN_IN,
        RECONN_FAILED,
        RECONN_SUCC,
        CONNECTED
    }
    private Type type;

    public ConnectionState(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
