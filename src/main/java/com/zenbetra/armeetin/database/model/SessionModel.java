/*
 * Maps one chat session row in the Session table and carries sessions between Android components
 * as a Parcelable. The two createUnSerializableSession factories build a session from a
 * FriendsModel or an MUser. They derive the session id from that user's id and mark the object as
 * not serializable. Only fields annotated with DatabaseField are stored. serializable, signature
 * and listMessage live in memory only, and of those only serializable and signature go into a
 * Parcel.
 */
package com.zenbetra.armeetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.util.CommonMethod;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Session")
public class SessionModel implements Parcelable {

	/**
	 * sessionId is the primary key; FriendsModel gets the other user's id back out of it through
	 * CommonMethod.getOtherIdFromSessionId.
	 */
	@DatabaseField(columnName = "sessionId", id = true)
	private String sessionId;
	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "describe")
	private String describe;
	@DatabaseField(columnName = "headImgURL")
	private String headImgURL;
	@DatabaseField(columnName = "version")
	private int version;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField(columnName = "createTime")
	private long createTime;
	@DatabaseField(columnName = "lastMessageId")
	private long lastMessageId;
	/**
	 * A row inserted without a value for this column reads back as false.
	 */
	@DatabaseField(columnName = "hasNew", defaultValue = "false")
	private boolean hasNew;
	@DatabaseField(columnName = "gender")
	private int gender = FriendsModel.Gender.UNKNOWN;

	/**
	 * Not a table column. It starts true, and only the factory methods set it to false, so a
	 * session built by OrmLite from a database row reads as serializable.
	 */
	private boolean serializable = true;
	@DatabaseField(columnName = "tagID")
	private String tagID;
	/**
	 * Kept in memory and in Parcels but not stored, so a session read back from the database has a
	 * null signature.
	 */
	private String signature;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Neither stored nor parcelled, so any list set here is lost after a database round trip and
	 * after a Parcel round trip.
	 */
	private List<MessageModel> listMessage = null;

	public SessionModel() {

	}

	public SessionModel(String sessionId, String title, String describe,
			String headImgURL) {
		super();
		this.sessionId = sessionId;
		this.title = title;
		this.describe = describe;
		this.headImgURL = headImgURL;
		// createTime gets the current time in milliseconds; version, time and lastMessageId stay 0
		// and hasNew stays false.
		this.createTime = (new Date()).getTime();
	}

	public static SessionModel createUnSerializableSession(FriendsModel friend) {
		SessionModel sessionModel = new SessionModel();
		sessionModel.sessionId = CommonMethod.getSessionId(friend.getId());
		sessionModel.headImgURL = friend.getHeadImgURL();
		// time and createTime come from the same clock reading, so a freshly built session reports
		// equal values for both.
		sessionModel.time = System.currentTimeMillis();
		sessionModel.title = friend.getNickName();
		sessionModel.createTime = sessionModel.time;
		sessionModel.serializable = false;
		sessionModel.gender = friend.getGender();
		sessionModel.tagID = friend.getTagID();
		return sessionModel;
	}

	public static SessionModel createUnSerializableSession(MUser user) {
		SessionModel sessionModel = new SessionModel();
		sessionModel.sessionId = CommonMethod.getSessionId(user.getId());
		sessionModel.headImgURL = user.getHeadImgURL();
		sessionModel.time = System.currentTimeMillis();
		sessionModel.title = user.getNickName();
		sessionModel.createTime = sessionModel.time;
		sessionModel.serializable = false;
		sessionModel.gender = user.getGender();
		sessionModel.tagID = user.getTagID();
		// This factory also copies the user's signature; the FriendsModel factory leaves the
		// signature null.
		sessionModel.signature = user.getSignature();
		return sessionModel;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(long lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getHeadImgURL() {
		return headImgURL;
	}

	public void setHeadImgURL(String headImgURL) {
		this.headImgURL = headImgURL;
	}

	public List<MessageModel> getListMessage() {
		return listMessage;
	}

	public void setListMessage(List<MessageModel> listMessage) {
		this.listMessage = listMessage;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public boolean isSerializable() {
		return serializable;
	}

	public void setSerializable(boolean serializable) {
		this.serializable = serializable;
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Reads 13 values in the same order writeToParcel writes them. Booleans travel as the ints 1
	 * and 0, and any value other than 1 reads back as false.
	 */
	public static final Parcelable.Creator<SessionModel> CREATOR = new Parcelable.Creator<SessionModel>() {

		@Override
		public SessionModel createFromParcel(Parcel source) {
			SessionModel entity = new SessionModel();
			entity.setSessionId(source.readString());
			entity.setTitle(source.readString());
			entity.setDescribe(source.readString());
			entity.setHeadImgURL(source.readString());
			entity.setVersion(source.readInt());
			entity.setTime(source.readLong());
			entity.setHasNew((source.readInt() == 1) ? true : false);
			entity.setCreateTime(source.readLong());
			entity.setLastMessageId(source.readLong());
			entity.setSerializable((source.readInt() == 1) ? true : false);
			entity.setTagID(source.readString());
			entity.setGender(source.readInt());
			entity.setSignature(source.readString());
			return entity;
		}

		@Override
		public SessionModel[] newArray(int size) {
			return new SessionModel[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sessionId);
		dest.writeString(title);
		dest.writeString(describe);
		dest.writeString(headImgURL);
		dest.writeInt(version);
		dest.writeLong(time);
		dest.writeInt((hasNew) ? 1 : 0);
		dest.writeLong(createTime);
		dest.writeLong(lastMessageId);
		dest.writeInt((serializable) ? 1 : 0);
		// A null tagID is written as an empty string, so a session rebuilt from a Parcel never has
		// a null tagID.
		dest.writeString((tagID == null) ? "" : tagID);
		dest.writeInt(gender);
		dest.writeString(signature);
	}
}
