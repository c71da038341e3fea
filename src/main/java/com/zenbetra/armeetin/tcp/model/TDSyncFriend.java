/*
 * Adds nothing to TDResFriendChange; serves as the type of TDResSync's frids part.
 */
package com.zenbetra.armeetin.tcp.model;

public class TDSyncFriend extends TDResFriendChange {
}
