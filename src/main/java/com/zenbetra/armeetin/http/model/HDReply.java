/*
 * One reply as returned by the server, passed between screens as a Parcelable. createFromParcel
 * reads its eleven fields in exactly the order writeToParcel writes them, with the booleans as
 * ints 1 or 0, so both must change together. floor starts at -1 for a reply made with the no-arg
 * constructor. The setters let a screen change content, floor, status and vote locally.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reply to a post. replyID is the reply it answers ("" for the post itself); floor -1 is
 * unknown; status 0 ok, 1 grey, 2 deleted; vote "up" when I liked it. createTime is in ms.
 */
public class HDReply implements Parcelable {

	public static final Parcelable.Creator<HDReply> CREATOR = new Parcelable.Creator<HDReply>() {
		@Override
		public HDReply createFromParcel(Parcel source) {
			HDReply item = new HDReply();
			item.id = source.readString();
			item.postID = source.readString();
			item.userID = source.readString();
			item.replyID = source.readString();
			item.content = source.readString();
			item.vote = source.readString();
			// The parceled floor overwrites the -1 default, so a reply still at -1 keeps -1 after
			// the trip.
			item.floor = source.readInt();
			item.status = source.readInt();
			// Any int other than 1 reads back as false, for both anms and owner.
			item.anms = source.readInt() == 1;
			item.owner = source.readInt() == 1;
			item.createTime = source.readLong();
			return item;
		}

		@Override
		public HDReply[] newArray(int size) {
			return new HDReply[size];
		}
	};

	private String id;
	private String postID;
	private String userID;
	private String replyID;
	private String content;
	private String vote;
	private int floor = -1;
	private int status;
	private boolean anms;
	private boolean owner;
	private long createTime;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(postID);
		dest.writeString(userID);
		dest.writeString(replyID);
		dest.writeString(content);
		dest.writeString(vote);
		dest.writeInt(floor);
		dest.writeInt(status);
		dest.writeInt(anms ? 1 : 0);
		dest.writeInt(owner ? 1 : 0);
		dest.writeLong(createTime);
	}

	public String getId() {
		return id;
	}

	public String getPostID() {
		return postID;
	}

	public String getUserID() {
		return userID;
	}

	public String getReplyID() {
		return replyID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isOwner() {
		return owner;
	}

	public boolean isAnms() {
		return anms;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	/**
	 * A null vote gives false, since the comparison starts from the literal.
	 */
	public boolean hasUpIt() {
		return "up".equals(vote);
	}

	public long getCreateTime() {
		return createTime;
	}
}
