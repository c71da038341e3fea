package com.zenbetra.armeetin.tcp.model;

/**
 * Keep-alive; sent as "P_" + id, the id being the time it was made in ms.
 */
public class TDPing {

    /**
     * Fixed when the object is made, so a reused ping resends the same id.
     */
    private final String id = String.valueOf(System.currentTimeMillis());

    public String getId() {
        return id;
    }
}
