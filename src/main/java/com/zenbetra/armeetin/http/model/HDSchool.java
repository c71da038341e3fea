/*
 * Carries a school's id and name between screens in a Parcel: writeToParcel writes the two
 * strings, and CREATOR rebuilds the object by reading them back in the same order.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school from the nearby or search lists; returned to the profile editor as a Parcelable.
 */
public class HDSchool implements Parcelable {

	public static final Parcelable.Creator<HDSchool> CREATOR = new Parcelable.Creator<HDSchool>() {
		@Override
		public HDSchool createFromParcel(Parcel source) {
			HDSchool item = new HDSchool();
			item.id = source.readString();
			item.name = source.readString();
			return item;
		}

		@Override
		public HDSchool[] newArray(int size) {
			return new HDSchool[size];
		}
	};

	private String id;
	private String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order, id then name, must match the reads in CREATOR; a new field has to go in at
		// the same place on both sides.
		dest.writeString(id);
		dest.writeString(name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
