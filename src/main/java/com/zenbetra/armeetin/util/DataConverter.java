/*
 * Converts lists of users and messages into their database model types, and turns one stored
 * message back into a TDMessage. The list methods return null for null input and an empty list for
 * an empty one, and they keep the input order.
 */
package com.zenbetra.armeetin.util;

import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.tcp.model.TDMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts data between types
 *
 */
public class DataConverter {

	/**
	 * MUser to FriendsModel
	 */
	public static List<FriendsModel> MUser2FriendsModel(List<MUser> listUser) {
		List<FriendsModel> list = null;
		if (listUser != null) {
			list = new ArrayList<FriendsModel>();

			for (MUser user : listUser) {
				FriendsModel friendModel = new FriendsModel(user);
				list.add(friendModel);
			}
		}
		return list;
	}
	
	/**
	 * TDMessage to MessageModel
	 */
	public static List<MessageModel> TDMessage2MessageModel(List<TDMessage> listMessage) {
		List<MessageModel> list = null;
		if (listMessage != null) {
			list = new ArrayList<MessageModel>();

			for (TDMessage tdMessage : listMessage) {
				MessageModel messageModel = new MessageModel(tdMessage);
				// Every converted message gets status 1 before it is added.
				messageModel.setStatus(1);
				list.add(messageModel);
			}
		}
		return list;
	}
	 
	/**
	 * MessageModel to TDMessage
	 */
	public static TDMessage MessageModel2TDMessage(MessageModel messageModel) {
		// Only body, creation time, sender, ID, recipient and type are copied; status and any
		// other field keep their TDMessage defaults.
		TDMessage tdMessage = new TDMessage();
		tdMessage.setBody(messageModel.getBody());
		tdMessage.setCreateTime(messageModel.getCreateTime());
		// from and to go through String.valueOf, so the model values become their string form.
		tdMessage.setFrom(String.valueOf(messageModel.getFrom()));
		tdMessage.setId(messageModel.getId());
		tdMessage.setTo(String.valueOf(messageModel.getTo()));
		tdMessage.setType(messageModel.getType());
		return tdMessage;
	}
	
}
