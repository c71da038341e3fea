package com.zenbetra.armeetin.database.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.tcp.model.TDMessage;
import com.zenbetra.armeetin.util.CommonMethod;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for a chat message in the Message table. id is the server id, or the local send
 * time until the server confirms. status: -1 failed, 0 sending, 1 sent. bitmap, progress and
 * thumbnail are screen state only and are not stored.
 */
@DatabaseTable(tableName = "Message")
public class MessageModel {

	/**
	 * The primary key. Moving from the local send time to the server id gives a different key.
	 */
	@DatabaseField(columnName = "id", id = true)
	private long id;
	@DatabaseField(columnName = "from")
	private String from;
	@DatabaseField(columnName = "to")
	private String to;
	@DatabaseField(columnName = "body")
	private String body;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "createTime")
	private long createTime;
	@DatabaseField(columnName = "status")
	private int status;
	@DatabaseField(columnName = "sessionId")
	private String sessionId;

	private Bitmap bitmap;
	private int progress;
	private String thumbnail;

	/**
	 * ORMLite needs a no-argument constructor to build rows from queries.
	 */
	public MessageModel() {

	}

	/**
	 * The session is the one with the other party: the receiver when I sent it, else the sender.
	 */
	public MessageModel(TDMessage message) {
		id = message.getId();
		from = message.getFrom();
		to = message.getTo();
		body = message.getBody();
		type = message.getType();
		createTime = message.getCreateTime();
		// Every message built from a TDMessage starts at 0 (sending), received ones too.
		status = 0;
		// TextUtils.equals accepts nulls. For example, from "u1", my id "u1" and to "u2" give the
		// session of "u2".
		String other = TextUtils.equals(from, MeetInApplication.getuId()) ? to : from;
		sessionId = CommonMethod.getSessionId(other);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * There is no setter. sessionId is set only by the TDMessage constructor or by ORMLite reading
	 * the column.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
