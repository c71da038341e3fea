/*
 * Ad or activity card passed between screens as a Parcelable. createFromParcel reads the fields
 * back in exactly the order writeToParcel writes them, so adding or moving a field means changing
 * both.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ad/activity card: picture, page to open, and whether the user may close it.
 */
public class HDActivity implements Parcelable {

	public static final Parcelable.Creator<HDActivity> CREATOR = new Parcelable.Creator<HDActivity>() {
		@Override
		public HDActivity createFromParcel(Parcel source) {
			HDActivity item = new HDActivity();
			item.id = source.readString();
			item.title = source.readString();
			item.url = source.readString();
			item.cardImgURL = source.readString();
			// closeable travels as an int: 1 means true, and any other value reads back as false.
			item.closeable = source.readInt() == 1;
			return item;
		}

		@Override
		public HDActivity[] newArray(int size) {
			return new HDActivity[size];
		}
	};

	private String id;
	private String title;
	private String url;
	private String cardImgURL;
	private boolean closeable;

	@Override
	public int describeContents() {
		// No file descriptors are inside, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(cardImgURL);
		dest.writeInt(closeable ? 1 : 0);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getCardImgURL() {
		return cardImgURL;
	}

	public boolean isCloseable() {
		return closeable;
	}
}
