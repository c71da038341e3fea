/*
 * Marker event with no fields, so receivers can tell it only by type.
 */
package com.zenbetra.armeetin.event;

public class NewNotifyEvent {

	public NewNotifyEvent() {
		
	}
}
