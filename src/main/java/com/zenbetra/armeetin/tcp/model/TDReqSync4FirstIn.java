/*
 * The TDReqSync constructor runs first and sets 999, then this one overwrites it with 998.
 */
package com.zenbetra.armeetin.tcp.model;

public class TDReqSync4FirstIn extends TDReqSync {

    public TDReqSync4FirstIn() {
        setType(998);
    }
}
