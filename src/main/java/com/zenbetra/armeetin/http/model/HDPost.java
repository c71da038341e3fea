/*
 * Holds one post as returned by the server and passes it between screens as a Parcelable.
 * createFromParcel reads the twelve fields in the order writeToParcel writes them, with the two
 * booleans as ints 1 or 0, so both lists must change together. The display helpers turn tagID into
 * a tag name through the config and turn the raw createTime into text.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.util.DateUtils;

/**
 * One post. imgURL is a comma list; vote is "up" when I liked it ("" or "down" otherwise);
 * status 0 normal, 1 and 2 can't be opened. createTime is in ms.
 */
public class HDPost implements Parcelable {

	public static final Parcelable.Creator<HDPost> CREATOR = new Parcelable.Creator<HDPost>() {
		@Override
		public HDPost createFromParcel(Parcel source) {
			HDPost item = new HDPost();
			item.id = source.readString();
			item.userID = source.readString();
			item.areaID = source.readString();
			item.content = source.readString();
			item.imgURL = source.readString();
			item.addr = source.readString();
			item.tagID = source.readString();
			item.vote = source.readString();
			item.status = source.readInt();
			// Any int other than 1 reads back as false, for both anms and owner.
			item.anms = source.readInt() == 1;
			item.owner = source.readInt() == 1;
			item.createTime = source.readLong();
			return item;
		}

		@Override
		public HDPost[] newArray(int size) {
			return new HDPost[size];
		}
	};

	private String id;
	private String userID;
	private String areaID;
	private String content;
	private String imgURL;
	private String addr;
	private String tagID;
	private String vote;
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
		dest.writeString(userID);
		dest.writeString(areaID);
		dest.writeString(content);
		dest.writeString(imgURL);
		dest.writeString(addr);
		dest.writeString(tagID);
		dest.writeString(vote);
		dest.writeInt(status);
		dest.writeInt(anms ? 1 : 0);
		dest.writeInt(owner ? 1 : 0);
		dest.writeLong(createTime);
	}

	public String getId() {
		return id;
	}

	public String getUserID() {
		return userID;
	}

	public String getAreaID() {
		return areaID;
	}

	public String getContent() {
		return content;
	}

	public String getImgURL() {
		return imgURL;
	}

	public String getAddr() {
		return addr;
	}

	public int getStatus() {
		return status;
	}

	public boolean isAnms() {
		return anms;
	}

	public boolean isOwner() {
		return owner;
	}

	/**
	 * Changes the like state locally; hasUpIt reflects it straight away without reloading the
	 * post.
	 */
	public void setVote(String vote) {
		this.vote = vote;
	}

	public boolean hasUpIt() {
		// Comparing from the literal side makes a null vote give false instead of throwing.
		return "up".equals(vote);
	}

	public String tagName() {
		// Looks up tagID among the post tags from ConfigManager. What a null or unknown id gives
		// depends on that lookup.
		return ConfigManager.get().getPostTag(tagID);
	}

	/**
	 * Time of posting for the lists: empty once older than a day.
	 */
	public String dateDescribeForNewStrategy() {
		return DateUtils.dateDescribeForNewStrategy(createTime);
	}

	/**
	 * Time of posting for display, unlike getCreateTime(), which returns raw milliseconds.
	 */
	public String createTime() {
		return DateUtils.dateDescribe(createTime);
	}
}
