/*
 * Maps one row of the Friends table and also lets a friend travel between Android components as a
 * Parcelable. Objects are filled through setters or through constructors that copy fields from a
 * SessionModel, an MUser, or a UserInfo holding a user and a detail record. writeToParcel and
 * CREATOR must keep the same field order, because a Parcel carries values by position only. The
 * nested Type and Gender holders define the int codes stored in the type and gender columns.
 */
package com.zenbetra.armeetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;
import com.zenbetra.armeetin.model.UserInfo;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DateUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Friends")
public class FriendsModel implements Parcelable {

	public final static String FLYING_BOY_ID = "9999";
	public final static String FLYING_BOY_NAME = "点儿哥";

	/**
	 * The id column is the primary key, which OrmLite DAO calls such as update use to find the
	 * row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String id;
	@DatabaseField(columnName = "nickName")
	private String nickName;
	@DatabaseField(columnName = "gender")
	private int gender = Gender.UNKNOWN;
	@DatabaseField(columnName = "headImgURL")
	private String headImgURL;
	@DatabaseField(columnName = "signature")
	private String signature;
	@DatabaseField(columnName = "schwork")
	private String schwork;
	@DatabaseField(columnName = "constellation")
	private String constellation;
	@DatabaseField(columnName = "birthday")
	private long birthday;
	@DatabaseField(columnName = "height")
	private int height;
	@DatabaseField(columnName = "createTime")
	private long createTime;
	@DatabaseField(columnName = "province")
	private String province;
	@DatabaseField(columnName = "city")
	private String city;
	/**
	 * This class never derives sortKey itself; DataBaseHelper fills it from the nickname when it
	 * is null or empty.
	 */
	@DatabaseField(columnName = "sortKey")
	private String sortKey;
	/**
	 * Indexed, so queries that filter friends by type can use the index.
	 */
	@DatabaseField(columnName = "type", index = true)
	private int type = Type.CONTACT;

	@DatabaseField(columnName = "tagID")
	private String tagID;

	public static class Type {
		public static final int FRIEND = 0;
		public static final int CONTACT = 1;
		public static final int NONE = 2;
	}

	public static class Gender {
		public static final int FEMALE = 0;
		public static final int MALE = 1;
		public static final int UNKNOWN = 2;
	}

	/**
	 * Builds a new friend object on each call, with id FLYING_BOY_ID, a fixed nickname and
	 * constellation, gender MALE and a fixed non-null head image text.
	 */
	public static final FriendsModel getFlyingBoy() {
		FriendsModel friendsModel = new FriendsModel();
		friendsModel.setId(FLYING_BOY_ID);
		friendsModel.setNickName(FLYING_BOY_NAME);
		friendsModel.setGender(Gender.MALE);
		friendsModel.setConstellation("处女座");
		friendsModel.setHeadImgURL("must not null");
		return friendsModel;
	}

	public FriendsModel() {

	}

	public FriendsModel(SessionModel sessionModel) {
		// The friend's id is taken out of the session id by CommonMethod.getOtherIdFromSessionId.
		// Type, birthday, height and the location fields keep their defaults.
		id = CommonMethod.getOtherIdFromSessionId(sessionModel.getSessionId());
		nickName = sessionModel.getTitle();
		headImgURL = sessionModel.getHeadImgURL();
		gender = sessionModel.getGender();
		tagID = sessionModel.getTagID();
		createTime = sessionModel.getCreateTime();
		signature = sessionModel.getSignature();
	}

	/**
	 * createTime stays 0 here, whereas the UserInfo and four-argument constructors stamp it with
	 * the current time.
	 */
	public FriendsModel(MUser user) {
		id = user.getId();
		nickName = user.getNickName();
		headImgURL = user.getHeadImgURL();
		signature = user.getSignature();
		gender = user.getGender();
		tagID = user.getTagID();
	}

	/**
	 * Combines the basic user and the detail record. Both must be non-null, since their getters
	 * are called without any check.
	 */
	public FriendsModel(UserInfo userInfo) {
		MUser muser = userInfo.getmUser();
		MUserDetail muserDetail = userInfo.getmDetil();
		id = muser.getId();
		nickName = muser.getNickName();
		signature = muser.getSignature();
		headImgURL = muser.getHeadImgURL();
		createTime = System.currentTimeMillis();
		birthday = muserDetail.getBirthday();
		height = muserDetail.getHeight();
		// Appending the empty string turns whatever getConstellation returns into text; a null
		// reference would become the four letters null.
		constellation = muserDetail.getConstellation() + "";
		schwork = muserDetail.getSchwork();
		tagID = muser.getTagID();
		gender = muser.getGender();
		city = muserDetail.getCity();
		province = muserDetail.getProvince();
	}

	public FriendsModel(String id, String nickName, String signature,
			String headImgURL) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.signature = signature;
		this.headImgURL = headImgURL;
		this.createTime = System.currentTimeMillis();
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadImgURL() {
		return headImgURL;
	}

	public void setHeadImgURL(String headImgURL) {
		this.headImgURL = headImgURL;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSchwork() {
		return schwork;
	}

	public void setSchwork(String schwork) {
		this.schwork = schwork;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Reads the 15 values in exactly the order writeToParcel writes them. A new field has to be
	 * added at the same position in both methods, or every later value is read into the wrong
	 * field.
	 */
	public static final Parcelable.Creator<FriendsModel> CREATOR = new Parcelable.Creator<FriendsModel>() {

		public FriendsModel createFromParcel(Parcel in) {
			FriendsModel friendsModel = new FriendsModel();
			friendsModel.setId(in.readString());
			friendsModel.setNickName(in.readString());
			friendsModel.setGender(in.readInt());
			friendsModel.setHeadImgURL(in.readString());
			friendsModel.setSignature(in.readString());
			friendsModel.setSchwork(in.readString());
			friendsModel.setConstellation(in.readString());
			friendsModel.setBirthday(in.readLong());
			friendsModel.setHeight(in.readInt());
			friendsModel.setProvince(in.readString());
			friendsModel.setCity(in.readString());
			friendsModel.setCreateTime(in.readLong());
			friendsModel.setSortKey(in.readString());
			friendsModel.setType(in.readInt());
			friendsModel.setTagID(in.readString());
			return friendsModel;
		}

		public FriendsModel[] newArray(int size) {
			return new FriendsModel[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.nickName);
		dest.writeInt(this.gender);
		dest.writeString(this.headImgURL);
		dest.writeString(this.signature);
		dest.writeString(this.schwork);
		dest.writeString(this.constellation);
		dest.writeLong(this.birthday);
		dest.writeInt(this.height);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeLong(this.createTime);
		dest.writeString(this.sortKey);
		dest.writeInt(this.type);
		dest.writeString(this.tagID);
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns createTime formatted by DateUtils.dateDescribe, unlike getCreateTime, which returns
	 * the raw milliseconds.
	 */
	public String createTime() {
		return DateUtils.dateDescribe(createTime);
	}

}
