/*
 * Holds a user's public profile for passing between screens as a Parcel. It is built either empty
 * or from a stored chat session or friend row. The six fields are written and read back in one
 * fixed order, and the tag name is looked up in the configuration by tagID each time it is asked
 * for.
 */
package com.zenbetra.armeetin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.util.CommonMethod;

/**
 * A user as the server sends it. gender: -1 unset, 0 female, 1 male.
 */
public class MUser implements Parcelable {

    public static final Parcelable.Creator<MUser> CREATOR = new Parcelable.Creator<MUser>() {
        @Override
        public MUser createFromParcel(Parcel source) {
            // Reads the fields in the order writeToParcel writes them: id, nickName, headImgURL,
            // gender, signature, tagID. Changing one side without the other shifts every later
            // field.
            MUser user = new MUser();
            user.id = source.readString();
            user.nickName = source.readString();
            user.headImgURL = source.readString();
            user.gender = source.readInt();
            user.signature = source.readString();
            user.tagID = source.readString();
            return user;
        }

        @Override
        public MUser[] newArray(int size) {
            return new MUser[size];
        }
    };

    private String id;
    private String nickName;
    private String headImgURL;
    /**
     * Stays -1 (unset) until server data or a setter supplies a gender; an unset gender survives a
     * Parcel round trip as -1.
     */
    private int gender = -1;
    private String signature;
    private String tagID;

    public MUser() {
    }

    /**
     * The chat partner of a session; the id comes from the session id.
     */
    public MUser(SessionModel session) {
        // Session fields map onto the user; the session title becomes the nickname.
        id = CommonMethod.getOtherIdFromSessionId(session.getSessionId());
        nickName = session.getTitle();
        headImgURL = session.getHeadImgURL();
        gender = session.getGender();
        signature = session.getSignature();
        tagID = session.getTagID();
    }

    public MUser(FriendsModel friend) {
        id = friend.getId();
        nickName = friend.getNickName();
        headImgURL = friend.getHeadImgURL();
        gender = friend.getGender();
        signature = friend.getSignature();
        tagID = friend.getTagID();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickName);
        dest.writeString(headImgURL);
        // gender is the only int, so it is written with writeInt to match readInt in CREATOR.
        dest.writeInt(gender);
        dest.writeString(signature);
        dest.writeString(tagID);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgURL() {
        return headImgURL;
    }

    public void setHeadImgURL(String headImgURL) {
        this.headImgURL = headImgURL;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String tagName() {
        // Resolved on each call rather than stored, so it follows the current configuration.
        return ConfigManager.get().getUserTag(tagID);
    }
}
