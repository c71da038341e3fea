/*
 * Marker event with no fields, so receivers can tell it only by type.
 */
package com.zenbetra.armeetin.friends;

public class LocalFriendsStatusChange {

	public LocalFriendsStatusChange(){
		
	}
}
