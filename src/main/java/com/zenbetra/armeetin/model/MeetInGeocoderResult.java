/*
 * Describes one address as six parts from province to building, carried between screens as a
 * Parcel together with the selection flag. equals, hashCode and toString all walk the same parts
 * array. So two results with equal parts match and hash alike whatever their selection, and a list
 * can still find an entry after its flag changes. getMinNotNullString gives the short label and
 * toString the full one.
 */
package com.zenbetra.armeetin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One address choice of the geocoder screen, from province down to building. isCheck is the
 * list selection and takes no part in equals.
 */
public class MeetInGeocoderResult implements Parcelable {

    public static final Parcelable.Creator<MeetInGeocoderResult> CREATOR = new Parcelable.Creator<MeetInGeocoderResult>() {
        @Override
        public MeetInGeocoderResult createFromParcel(Parcel source) {
            MeetInGeocoderResult item = new MeetInGeocoderResult();
            item.province = source.readString();
            item.city = source.readString();
            item.district = source.readString();
            item.township = source.readString();
            item.neighborhood = source.readString();
            item.building = source.readString();
            // isCheck travels as an int, 1 for true; any other value reads back as false.
            item.isCheck = source.readInt() == 1;
            return item;
        }

        @Override
        public MeetInGeocoderResult[] newArray(int size) {
            return new MeetInGeocoderResult[size];
        }
    };

    private String province;
    private String city;
    private String district;
    private String township;
    private String neighborhood;
    private String building;
    private boolean isCheck;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(township);
        dest.writeString(neighborhood);
        dest.writeString(building);
        dest.writeInt(isCheck ? 1 : 0);
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * The order, coarse to fine, is shared by every method below. A new part must be added here to
     * take part in equals, hashCode and the labels.
     */
    private String[] parts() {
        return new String[] { province, city, district, township, neighborhood, building };
    }

    /**
     * The finest part that is not empty (building first, province last); "" when all are empty.
     */
    public String getMinNotNullString() {
        String[] parts = parts();
        // Walks from building back to province; with building empty and neighborhood set, the
        // neighborhood is returned.
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(parts[i])) {
                return parts[i];
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MeetInGeocoderResult)) {
            return false;
        }
        String[] mine = parts();
        String[] other = ((MeetInGeocoderResult) o).parts();
        for (int i = 0; i < mine.length; i++) {
            // TextUtils.equals treats two nulls as equal but a null and an empty string as
            // different, so two results that differ only that way are unequal.
            if (!TextUtils.equals(mine[i], other[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (String part : parts()) {
            // Folds the parts with multiplier 31, starting from 0 and using 0 for a null part,
            // which matches equals part by part.
            h = 31 * h + (part == null ? 0 : part.hashCode());
        }
        return h;
    }

    /**
     * The whole address, coarse to fine, the non-empty parts joined.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : parts()) {
            // Empty parts are skipped and no separator is added: province A, city null and
            // district B give AB.
            if (!TextUtils.isEmpty(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
