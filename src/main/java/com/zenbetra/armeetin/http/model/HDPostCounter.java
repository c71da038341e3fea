/*
 * Counters of a post that travel with it between screens. createFromParcel reads up, reply and
 * feedReplies in the order writeToParcel writes them, so the two must change together.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of a post: likes (up), replies, and feedReplies, the comma list of reply ids shown
 * under the post in the lists.
 */
public class HDPostCounter implements Parcelable {

	public static final Parcelable.Creator<HDPostCounter> CREATOR = new Parcelable.Creator<HDPostCounter>() {
		@Override
		public HDPostCounter createFromParcel(Parcel source) {
			HDPostCounter item = new HDPostCounter();
			item.up = source.readInt();
			item.reply = source.readInt();
			item.feedReplies = source.readString();
			return item;
		}

		@Override
		public HDPostCounter[] newArray(int size) {
			return new HDPostCounter[size];
		}
	};

	private int up;
	private int reply;
	private String feedReplies;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(up);
		dest.writeInt(reply);
		dest.writeString(feedReplies);
	}

	public int getUp() {
		return up;
	}

	/**
	 * Lets a screen adjust the counts locally; for example, setUp(getUp() + 1) turns 4 into 5.
	 */
	public void setUp(int up) {
		this.up = up;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public String getFeedReplies() {
		return feedReplies;
	}
}
