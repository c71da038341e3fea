/*
 * Wraps Android SharedPreferences in static getters and setters over two named stores. FILE_NAME
 * holds the login tokens, profile fields, data version numbers, home area, notification flags and
 * per-area or per-activity seen flags. FILE_NAME_ACCOUNT_INDEPENDENT holds the first-install flag,
 * the last location, the current area and the last confirmed location. Each call opens its store
 * afresh from the passed Context or from MeetInApplication.getContext(), and each write ends in
 * commit(), which writes synchronously on the calling thread. Readers return a default or null
 * when a key is absent, and the two area savers also update the in-memory HomeArea or CurrentArea
 * before persisting.
 */
package com.zenbetra.armeetin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDAreaCounter;
import com.zenbetra.armeetin.model.CurrentArea;
import com.zenbetra.armeetin.model.HomeArea;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;
import com.zenbetra.armeetin.model.MyInfo;

/**
 * 本地信息存储
 * 
 */
public class MeetInSharedPreferences {
	
	/**
	 * Preference file used by most methods here: tokens, profile, versions, home area,
	 * notification and seen flags.
	 */
	public static final String FILE_NAME = "meetin";
	/**
	 * Second preference file, read and written only by the first-install, location, current-area
	 * and last-confirm methods.
	 */
	public static final String FILE_NAME_ACCOUNT_INDEPENDENT = "meetin.accountindependent";

	/**
	 * Returns 0 when nothing has been saved under the given key, so an unsaved version and a
	 * cleared one look the same.
	 */
	public static int getDataVersion(Context context,
			String props_dataversionname) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt(props_dataversionname, 0);
	}
	
	public static void setDataVersion(Context context,
			String props_dataversionname, int dataversion) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(props_dataversionname, dataversion)
				.commit();

	}
	
	/**
	 * Removes only these six fixed keys in one commit; a version saved through setDataVersion
	 * under any other name stays, while each of these six reads back as 0 afterwards.
	 */
	public static void clearDataVersion(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.remove("fridProfileVersion");
		editor.remove("fridsVersion");
		editor.remove("meetinVersion");
		editor.remove("suggestLikedVersion");
		editor.remove("suggestVersion");
		editor.remove("configVersion");
		editor.commit();
	}
	
	/**
	 * Returns null until setToken has stored a value.
	 */
	public static String getToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("token", null);
	}

	public static void setToken(Context context, String token) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("token", token).commit();

	}
	
	public static String getDToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("dToken", null);
	}
	
	public static void setDToken(Context context, String dToken) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("dToken", dToken).commit();
	}
	
	/**
	 * Falls back to MyInfo.NO_DATA_STR rather than null, the same default getMyInfo uses for the
	 * user id.
	 */
	public static String getUid(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("uid", MyInfo.NO_DATA_STR);
	}
	
	public static String getOpenId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("openId", null);
	}
	
	/**
	 * 个人信息
	 */
	public static MyInfo getMyInfo(Context context) {
		// Builds new MyInfo, MUser and MUserDetail objects on every call; absent keys give -1 for
		// gender, constellation and height, 0 for birthday and null for the strings, the same
		// markers setMyInfo treats as unset.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		MyInfo myInfo = new MyInfo();
		MUser mUser = new MUser();
		mUser.setId(sharedPreferences.getString("uid", MyInfo.NO_DATA_STR));
		mUser.setGender(sharedPreferences.getInt("gender", -1));
		mUser.setHeadImgURL(sharedPreferences.getString("headImgUrl", null));
		mUser.setNickName(sharedPreferences.getString("nickname", null));
		mUser.setSignature(sharedPreferences.getString("signature", null));
		mUser.setTagID(sharedPreferences.getString("tagID", null));
		MUserDetail mDetail = new MUserDetail();
		// The detail carries the same uid as the user, taken from the value just read rather than
		// a key of its own.
		mDetail.setId(mUser.getId());
		mDetail.setBirthday(sharedPreferences.getLong("birthday", 0));
		mDetail.setCity(sharedPreferences.getString("city", null));
		mDetail.setConstellation(sharedPreferences.getInt("constellation", -1));
		mDetail.setHeight(sharedPreferences.getInt("height", -1));
		mDetail.setProvince(sharedPreferences.getString("province", null));
		mDetail.setSchwork(sharedPreferences.getString("schwork", null));
		mDetail.setMobile(sharedPreferences.getString("mobile", null));
		// Reads the same "openId" key that getOpenId returns.
		mDetail.setOpenId(sharedPreferences.getString("openId", null));
		myInfo.setmUser(mUser);
		myInfo.setmDetil(mDetail);
		return myInfo;
	}

	public static void setMyInfo(Context context, MyInfo myInfo) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// All writes go into one Editor and are committed once at the end, so the profile keys
		// change together. A field holding its unset marker is skipped, so it keeps whatever was
		// stored before; for example a gender of -1 leaves a stored 1 in place, which means this
		// method can overwrite a saved field but cannot remove it.
		Editor editor = sharedPreferences.edit();
		// 保存mUser
		if (myInfo.getmUser() != null) {
			MUser mUser = myInfo.getmUser();
			// 保存uid
			if (mUser.getId() != null) {
				editor.putString("uid", mUser.getId());
			}
			// 保存nickname
			if (mUser.getNickName() != null) {
				editor.putString("nickname", mUser.getNickName());
			}
			// 保存gender
			if (mUser.getGender() != -1) {
				editor.putInt("gender", mUser.getGender());
			}
			// 保存headImgUrl
			if (mUser.getHeadImgURL() != null) {
				editor.putString("headImgUrl", mUser.getHeadImgURL());
			}
			// 保存signature
			if (mUser.getSignature() != null) {
				editor.putString("signature", mUser.getSignature());
			}
			// 保存tagID
			if (mUser.getTagID() != null) {
				editor.putString("tagID", mUser.getTagID());
			}
		}
		// 保存mDetail
		if (myInfo.getmDetil() != null) {
			MUserDetail mDetail = myInfo.getmDetil();
			// 保存height
			if (mDetail.getHeight() != -1) {
				editor.putInt("height", mDetail.getHeight());
			}
			// 保存birthday
			if (mDetail.getBirthday() != 0) {
				editor.putLong("birthday", mDetail.getBirthday());
			}
			// 保存city
			if (mDetail.getCity() != null) {
				editor.putString("city", mDetail.getCity());
			}
			// 保存constellation
			if (mDetail.getConstellation() != -1) {
				editor.putInt("constellation", mDetail.getConstellation());
			}
			// 保存province
			if (mDetail.getProvince() != null) {
				editor.putString("province", mDetail.getProvince());
			}
			// 保存schwork
			if (mDetail.getSchwork() != null) {
				editor.putString("schwork", mDetail.getSchwork());
			}
			// 保存mobile
			if (mDetail.getMobile() != null) {
				editor.putString("mobile", mDetail.getMobile());
			}
			// 保存OpenId
			if (mDetail.getOpenId() != null) {
				editor.putString("openId", mDetail.getOpenId());
			}
		}
		editor.commit();
	}
	
	public static boolean isFirstInstall(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		// Defaults to true, so a store that has never been written reports a first install until
		// setFirstInstallFalse runs.
		return sharedPreferences.getBoolean("firstInstall", true);
	}

	public static void setFirstInstallFalse(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("firstInstall", false).commit();

	}
	
	/**
	 * 首页地区
	 */
	public static HomeArea getHomeArea() {
		// The presence of HomeArea_ID alone decides the result: without it the method returns
		// null, and with it every other field falls back to null or 0 when missing.
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		HomeArea homeArea = null;
		
		String ID = sharedPreferences.getString("HomeArea_ID", null);
		if(ID!=null){
			HDArea area = new HDArea();
			area.setId(ID);
			// The status is never stored for the home area; each read sets it to BASECAMP.
			area.setStatus(HDArea.STATE.BASECAMP);
			area.setAddr(sharedPreferences.getString("HomeArea_ADDR", null));
			area.setCenterPoint(sharedPreferences.getString("HomeArea_CENTERPOINT", null));
			area.setImgURL(sharedPreferences.getString("HomeArea_IMGURL", null));
			area.setLevel(sharedPreferences.getInt("HomeArea_LEVEL", 0));
			area.setPolygon(sharedPreferences.getString("HomeArea_POLYGON", null));
			area.setName(sharedPreferences.getString("HomeArea_NAME", null));
			
			HDAreaCounter counter = new HDAreaCounter();
			// A counter is always built, with a hot count of 0 when none was saved.
			counter.setHot(sharedPreferences.getInt("HomeArea_COUNTER_HOT", 0));
			
			homeArea = new HomeArea(area, counter);
		}
		
		return homeArea;
	}
	
	public static void saveHomeArea(HDArea area, HDAreaCounter counter){
		// Sets the caller's own area object to BASECAMP, so the passed instance changes as a side
		// effect.
		area.setStatus(HDArea.STATE.BASECAMP);
		HomeArea homeArea = MeetInApplication.getHomeArea();
		// An existing in-memory HomeArea is updated in place, so code already holding that object
		// sees the new area; only when none exists is a new one created and registered.
		if(homeArea!=null){
			homeArea.setArea(area);
			homeArea.setCounter(counter);
		}else{
			homeArea = new HomeArea(area, counter);
			MeetInApplication.setHomeArea(homeArea);
		}
		
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		editor.putString("HomeArea_ID", area.getId());
		editor.putString("HomeArea_NAME", area.getName());
		editor.putString("HomeArea_ADDR", area.getAddr());
		editor.putString("HomeArea_CENTERPOINT", area.getCenterPoint());
		editor.putString("HomeArea_IMGURL", area.getImgURL());
		editor.putString("HomeArea_POLYGON", area.getPolygon());
		editor.putInt("HomeArea_LEVEL", area.getLevel());
		// With a null counter the previously stored hot count stays in the file and getHomeArea
		// keeps returning it, or 0 if it was never saved.
		if(counter!=null){
			editor.putInt("HomeArea_COUNTER_HOT", counter.getHot());
		}
		
		editor.commit();
	}
	
	/**
	 * 最后一次定位的位置
	 */
	public static Location getLocation() {
		// Only the latitude key is checked to decide whether a location exists; both coordinates
		// are written together by saveLocation.
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		
		Location location = null;
		String latitudeStr = sharedPreferences.getString("latitude", null);
		if(latitudeStr!=null){
			location = new Location("");
			location.setLatitude(Double.valueOf(latitudeStr));
			location.setLongitude(Double.valueOf(sharedPreferences.getString("longitude", null)));
		}
		
		return location;
	}
	
	public static void saveLocation(Location location) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		// SharedPreferences has no double type, so each coordinate is kept as its String.valueOf
		// text, for example 31.2304 becomes "31.2304", which Double.valueOf reads back to the same
		// double.
		editor.putString("latitude", String.valueOf(location.getLatitude()));
		editor.putString("longitude", String.valueOf(location.getLongitude()));
		
		editor.commit();
	}
	
	/**
	 * 是否显示大本营按钮
	 */
	public static boolean isShowBasecampButton() {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so the button stays hidden until setBasecampButton(true) is called.
		return sharedPreferences.getBoolean("showBaseCamp", false);
	}

	public static void setBasecampButton(boolean isShow) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("showBaseCamp", isShow).commit();
	}
	
	public static boolean hasShowBasecampButtonGuide() {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to false until setBasecampButtonGuide stores a value.
		return sharedPreferences.getBoolean("showBaseCampGuide", false);
	}

	public static void setBasecampButtonGuide(boolean isShow) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("showBaseCampGuide", isShow).commit();
	}
	
	/**
	 * 存储当前所在地
	 */
	public static void saveCurrentArea(HDArea area, HDAreaCounter counter){
		// Follows the same pattern as saveHomeArea but with the CurrentArea kept by HomeActivity:
		// an existing object is updated in place, otherwise a new one is set.
		CurrentArea currentArea = HomeActivity.getCurrentArea();
		if(currentArea!=null){
			currentArea.setArea(area);
			currentArea.setCounter(counter);
		}else{
			currentArea = new CurrentArea(area, counter);
			HomeActivity.setCurrentArea(currentArea);
		}
		
		// Current-area keys go to the second file, unlike the home-area keys kept in FILE_NAME.
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		editor.putString("CurrentArea_ID", area.getId());
		editor.putString("CurrentArea_NAME", area.getName());
		editor.putString("CurrentArea_ADDR", area.getAddr());
		editor.putString("CurrentArea_CENTERPOINT", area.getCenterPoint());
		editor.putString("CurrentArea_IMGURL", area.getImgURL());
		editor.putString("CurrentArea_POLYGON", area.getPolygon());
		editor.putInt("CurrentArea_LEVEL", area.getLevel());
		// Unlike the home area, the status is stored here, and getCurrentArea restores it instead
		// of imposing a fixed one.
		editor.putInt("CurrentArea_STATUS", area.getStatus());
		// A null counter leaves the earlier CurrentArea_COUNTER_HOT value in place.
		if(counter!=null){
			editor.putInt("CurrentArea_COUNTER_HOT", counter.getHot());
		}
		
		editor.commit();
	}
	
	/**
	 * 获取当前的CurrentArea
	 */
	public static CurrentArea getCurrentArea(){
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		CurrentArea currentArea = null;
		
		// Returns null unless CurrentArea_ID has been saved; the other fields then fall back to
		// null or 0.
		String ID = sharedPreferences.getString("CurrentArea_ID", null);
		if(ID!=null){
			HDArea area = new HDArea();
			area.setId(ID);
			// HDArea.STATE.CURRENT is used only when an ID exists but no status was stored.
			area.setStatus(sharedPreferences.getInt("CurrentArea_STATUS", HDArea.STATE.CURRENT));
			area.setAddr(sharedPreferences.getString("CurrentArea_ADDR", null));
			area.setCenterPoint(sharedPreferences.getString("CurrentArea_CENTERPOINT", null));
			area.setImgURL(sharedPreferences.getString("CurrentArea_IMGURL", null));
			area.setLevel(sharedPreferences.getInt("CurrentArea_LEVEL", 0));
			area.setPolygon(sharedPreferences.getString("CurrentArea_POLYGON", null));
			area.setName(sharedPreferences.getString("CurrentArea_NAME", null));
			
			HDAreaCounter counter = new HDAreaCounter();
			counter.setHot(sharedPreferences.getInt("CurrentArea_COUNTER_HOT", 0));
			
			currentArea = new CurrentArea(area, counter);
		}
		
		return currentArea;
	}
	
	/**
	 * 获取上一次判断够更改当前所在地的location
	 */
	public static Location getLastConfirmCurrentAreaLocation(){
		// Reads the pair stored by saveLastConfirmCurrentAreaLocation; the latitude key decides
		// whether a location is returned at all.
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		Location location = null;
		
		String lastConfirm_currAreachange_latitude = sharedPreferences.getString("LastConfirm_latitude", null);
		if(lastConfirm_currAreachange_latitude!=null){
			double latitude = Double.parseDouble(sharedPreferences.getString("LastConfirm_latitude", null));
			double longitude = Double.parseDouble(sharedPreferences.getString("LastConfirm_longitude", null));
			location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}
		
		return location;
	}
	
	public static void saveLastConfirmCurrentAreaLocation(Location location){
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		// Stored as text for the same reason as saveLocation, under separate keys so the last
		// location and this confirmed one can differ.
		editor.putString("LastConfirm_latitude", String.valueOf(location.getLatitude()));
		editor.putString("LastConfirm_longitude", String.valueOf(location.getLongitude()));
		
		editor.commit();
	}
	
	
	/**
	 * 是否有新的聊天或新的热点
	 */
	public static boolean hasNewNotify4All(){
		// Short-circuits: when the message flag is true the posts flag is not read.
		return hasNewNotify4Message() || hasNewNotify4Posts();
	}
	public static boolean hasNewNotify4Message(){
		return MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean("hasNew4Message", false);
	}
	public static boolean hasNewNotify4Posts(){
		return MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean("hasNew4Posts", false);
	}
	/**
	 * Each flag is written on its own, so clearing one leaves the other and the combined answer
	 * from hasNewNotify4All depends on both.
	 */
	public static void setHasNewNotify4Message(boolean hasNew){
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("hasNew4Message", hasNew);
		editor.commit();
	}
	public static void setHasNewNotify4Posts(boolean hasNew){
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("hasNew4Posts", hasNew);
		editor.commit();
	}
	
	/**
	 * 在自己所在的各个区域中是否是第一次进入区域
	 */
	public static boolean isFirstInCurrentArea(String areaID) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Keeps one flag per area by suffixing the ID, for example area "42" uses
		// "isFirstInCurrentArea_42", and an area never marked reads as true.
		return sharedPreferences.getBoolean("isFirstInCurrentArea_"+areaID, true);
	}
	public static void setFirstInCurrentAreaFalse(String areaID) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("isFirstInCurrentArea_"+areaID, false).commit();
	}
	
	public static boolean hasShowedActivity(String activityID) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The activity ID itself is the key, with false meaning not yet shown; setShowedActivity
		// only ever stores true.
		return sharedPreferences.getBoolean(activityID, false);
	}
	public static void setShowedActivity(String activityID) {
		SharedPreferences sharedPreferences = MeetInApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(activityID, true).commit();
	}

	/**
	 * Further preference file names, public so that other code opens those stores by the same
	 * constant.
	 */
	public static final String FILE_CACHE_DATA = "meetin.cache";
	public static final String FILE_NAME_EMOJI = "meetin.emoji";
	
}
