/*
 * Converts position and activity messages to and from JSON text with Gson, one static pair per
 * message type; each call builds a fresh Gson, so no state is shared and calls may come in any
 * order.
 */
package com.zenbetra.armeetin.chat;

import com.zenbetra.armeetin.tcp.model.ActivityMessage;
import com.zenbetra.armeetin.tcp.model.PositionMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ChatCommonMethod {
	public static PositionMessage getPositionMessage( String bodyString ) {

		// Gson returns null for a null or empty body and throws JsonSyntaxException on malformed
		// JSON, so callers must handle both.
		Gson gson = new Gson();
		Type locationType = new TypeToken<PositionMessage>(){}.getType();
		return gson.fromJson(bodyString, locationType);

	}

	public static String getPositionJson( PositionMessage chatRoomLocation ) {
		Gson gson = new Gson();
		Type locationType = new TypeToken<PositionMessage>(){}.getType();
		return gson.toJson(chatRoomLocation, locationType);
	}
	
	public static ActivityMessage getActivityMessage( String bodyString ) {

		Gson gson = new Gson();
		Type activityType = new TypeToken<ActivityMessage>(){}.getType();
		return gson.fromJson(bodyString, activityType);

	}

	public static String getActivityJson( ActivityMessage activity ) {
		Gson gson = new Gson();
		Type activityType = new TypeToken<ActivityMessage>(){}.getType();
		return gson.toJson(activity, activityType);
	}
}
