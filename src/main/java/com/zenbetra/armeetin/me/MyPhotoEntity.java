/*
 * A Parcelable item for the photo lists, holding a type (Type.ADD or Type.PIC), an optional
 * picture and a head image url. Equality and hashing use only the picture id, so entries match
 * even across parcelled copies. writeToParcel writes the type, a presence flag with the picture id
 * and url, then headUrl. CREATOR reads them back in that order.
 */
package com.zenbetra.armeetin.me;

import android.os.Parcel;
import android.os.Parcelable;

public class MyPhotoEntity implements Parcelable {
	public static class  Type {
		public static int ADD = 0;
		public static int PIC = 1;
	}
	
	private int type;
	private MPicture picture;
	private String headUrl;
	

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MPicture getPicture() {
		return picture;
	}

	public void setPicture(MPicture picture) {
		this.picture = picture;
	}

	@Override
	public boolean equals(Object o) {
		boolean r = this == o;
        if (!r) {
            if (o instanceof MyPhotoEntity) {
            	MyPhotoEntity item = (MyPhotoEntity)o;
                // Two entries without pictures are equal only when they are the same object; with
                // pictures, equal ids make them equal whatever their type or headUrl.
                r = item.getPicture() != null && picture != null && item.getPicture().getId().equals(picture.getId());
            }
        }
        return r;
	}
	
	@Override
    public int hashCode() {
        // Equal entries share a picture id, so they hash alike; every entry without a picture
        // hashes to 0.
        return picture == null ? 0 : picture.getId().hashCode();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		// The type, then 1 and the picture id and url (0 for no picture, as the add tile has),
		// then headUrl.
		dest.writeInt(picture == null ? 0 : 1);
		if (picture != null) {
			dest.writeString(picture.getId());
			dest.writeString(picture.getUrl());
		}
		dest.writeString(headUrl);
	}
	
	 public static final Parcelable.Creator<MyPhotoEntity> CREATOR = new Parcelable.Creator<MyPhotoEntity>() {
		 @Override
		public MyPhotoEntity createFromParcel(Parcel source) {
			 // Reads in the same order as writeToParcel: type, then the picture if there is one,
			 // then headUrl.
			 MyPhotoEntity entity = new MyPhotoEntity();
			entity.setType(source.readInt());
			// Any value but 1 leaves picture null; the rebuilt picture is set only from the id and
			// url read here.
			if (source.readInt() == 1) {
				MPicture pic = new MPicture();
				pic.setId(source.readString());
				pic.setUrl(source.readString());
				entity.setPicture(pic);
			}
			entity.setHeadUrl(source.readString());
			return entity;
		}
		@Override
		public MyPhotoEntity[] newArray(int size) {
			return new MyPhotoEntity[size];
		}
		 
	 };
}
