/*
 * Response message that declares no fields beyond those inherited from TDDataBase.
 */
package com.zenbetra.armeetin.tcp.model;

public class TDResNewSuggestFriend extends TDDataBase {
}
