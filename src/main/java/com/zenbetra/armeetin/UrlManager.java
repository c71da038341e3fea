/*
 * Builds the full address of every server call and the ticket header sent with each one. Route and
 * config addresses always start from the route server. Every other call goes through rest(), which
 * uses the REST server once one is set and the route server until then. So setRestServerAddress
 * only affects addresses built after it runs. Text arguments are UTF-8 query-encoded by enc(),
 * while numbers are appended as Java prints them. The ping interval is shared static state, kept
 * in milliseconds.
 */
package com.zenbetra.armeetin;

import android.content.Context;
import android.location.Location;

import com.zenbetra.armeetin.model.CurrentArea;
import com.zenbetra.armeetin.thirdpartypush.PushManager;
import com.zenbetra.armeetin.util.TicketBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the server calls. The route server comes from the string resource
 * route_server; the REST server is the same address until the route answer names another
 * (setRestServerAddress). GET arguments travel in the query string.
 */
public class UrlManager {

	/** Area whose activities getAdActivity asks for; set by RegionPostsFragment. */
	public static String ACTIVITY_AREA_ID;

	/**
	 * Null until setRestServerAddress is called. While it is null, rest() falls back to the route
	 * server, and setting it back to null restores that fallback.
	 */
	private static String restServer;
	/**
	 * Milliseconds between pings: 60000 (one minute) until setPingInterval replaces it. Being
	 * static, it is shared by every caller in the process.
	 */
	private static long pingInterval = 60000;

	private static String getRouteServerAddress() {
		return MeetInApplication.getContext().getString(R.string.route_server);
	}

	public static void setRestServerAddress(String address) {
		restServer = address;
	}

	private static String rest(String path) {
		// The base and the path are joined by plain concatenation, and every path here starts with
		// a slash, so the base must not end in one. For example, base B and "/api/sms/send" give
		// "B/api/sms/send".
		return (restServer != null ? restServer : getRouteServerAddress()) + path;
	}

	private static String enc(String value) {
		try {
			// A null value becomes an empty argument, e.g. "areaID=" for a null area id. Other
			// text is form-encoded, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it
			// only turns the checked exception into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	public static long getPingInterval() {
		return pingInterval;
	}

	public static void setPingInterval(int ms) {
		// Takes an int and stores it in a long. The value is used as milliseconds, so a seconds
		// figure must be multiplied by 1000 first, e.g. 30 s becomes 30000.
		pingInterval = ms;
	}

	/** Headers sent with every call: the ticket naming the device, the user and the place. */
	public static Map<String, String> getDefaultHttpHeader() {
		Context ctx = MeetInApplication.getContext();
		CurrentArea area = MeetInSharedPreferences.getCurrentArea();
		// Null when there is no stored current area or it holds no area; the ticket then carries
		// no area code.
		String areaCode = area != null && area.getArea() != null ? area.getArea().getId() : null;
		Double lat = null;
		Double lng = null;
		Location location = MeetInLocationManager.getLastLocation(ctx);
		// A fix at exactly 0,0 counts as no fix and leaves lat and lng null. A fix with only one
		// zero coordinate, e.g. 0,116.3, is still sent.
		if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		// The ticket is rebuilt on each call from the current login, push id, area, location and
		// system time. Headers fetched earlier therefore do not follow later changes.
		String ticket = TicketBuilder.build("android", BuildConfig.VERSION_CODE,
				PushManager.getRegistrationID(ctx), "CN", MeetInApplication.getuId(),
				MeetInApplication.getToken(), areaCode, lat, lng,
				String.valueOf(MeetInApplication.getSystemTime()));
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(TicketBuilder.HTTP_TICKET_NAME, ticket);
		return headers;
	}

	/** The ticket goes in the headers the page is loaded with, so the url stays as it is. */
	public static String getHtml5Url(String url) {
		return url;
	}

	// route server
	public static String getRouteUrl(String cfgVer) {
		// Uses the route server even after a REST server has been set, as getConfigs does.
		return getRouteServerAddress() + "/route?cfgVer=" + enc(cfgVer);
	}

	public static String getConfigs(String cfgVer) {
		return getRouteServerAddress() + "/configs?cfgVer=" + enc(cfgVer);
	}

	// sign in and registration
	public static String getSendRegSms() {
		return rest("/api/sms/send");
	}

	public static String getCheckIdentifyUrl() {
		return rest("/api/sms/check");
	}

	public static String getOpenPlatformLoginUrl() {
		return rest("/api/user/openlogin");
	}

	public static String getRegisterUrl() {
		return rest("/api/user/register");
	}

	public static String getEditUser() {
		return rest("/api/user/edit");
	}

	public static String getLogoutUrl() {
		return rest("/api/user/logout");
	}

	public static String getNearbySchool(double lat, double lng) {
		return rest("/api/school/nearby?lat=" + lat + "&lng=" + lng);
	}

	public static String getQuerySchool(String key) {
		return rest("/api/school/query?key=" + enc(key));
	}

	// uploads (multipart, file part "picFile")
	public static String getUploadHeadUrl() {
		return rest("/api/upload/head");
	}

	public static String getUploadProfileUrl() {
		return rest("/api/upload/profile");
	}

	public static String getUploadMessagePicUrl() {
		return rest("/api/upload/message");
	}

	public static String getUploadPostPicUrl() {
		return rest("/api/upload/post");
	}

	public static String getUploadImageUrl(String type) {
		return rest("/api/upload/image?type=" + enc(type));
	}

	// posts
	private static String postList(String order, String areaId, int idx, String tagId) {
		// order goes into the path without encoding, so it must already be URL-safe, and the tagID
		// argument is added only when not null. For example, order "hot", area "12", idx 0 and no
		// tag give "/api/post/list/hot?areaID=12&idx=0".
		return rest("/api/post/list/" + order + "?areaID=" + enc(areaId) + "&idx=" + idx
				+ (tagId != null ? "&tagID=" + enc(tagId) : ""));
	}

	public static String getPostOrderByHot(String areaId, int idx, String tagId) {
		return postList("hot", areaId, idx, tagId);
	}

	public static String getPostOrderByTime(String areaId, int idx, String tagId) {
		return postList("time", areaId, idx, tagId);
	}

	public static String getPostDetails(String postId) {
		return rest("/api/post/detail?postID=" + enc(postId));
	}

	public static String getPostUp(String postId) {
		return rest("/api/post/up?postID=" + enc(postId));
	}

	public static String getPostUnlike(String postId) {
		return rest("/api/post/unlike?postID=" + enc(postId));
	}

	public static String getPostReport(String postId) {
		return rest("/api/post/report?postID=" + enc(postId));
	}

	public static String getPostDelete(String postId) {
		return rest("/api/post/delete?postID=" + enc(postId));
	}

	public static String getPostSend() {
		return rest("/api/post/send");
	}

	public static String getUpUsers(String postId, int idx) {
		return rest("/api/post/upusers?postID=" + enc(postId) + "&idx=" + idx);
	}

	// replies
	public static String getReplyList(String postId) {
		return rest("/api/reply/list?postID=" + enc(postId));
	}

	public static String getReplySend() {
		return rest("/api/reply/send");
	}

	public static String getReplyDelete(String replyId) {
		return rest("/api/reply/delete?replyID=" + enc(replyId));
	}

	public static String getReplyReport(String replyId) {
		return rest("/api/reply/report?replyID=" + enc(replyId));
	}

	public static String getReplyUp(String replyId) {
		return rest("/api/reply/up?replyID=" + enc(replyId));
	}

	public static String getReplyUnlike(String replyId) {
		return rest("/api/reply/unlike?replyID=" + enc(replyId));
	}

	public static String getAdActivity() {
		// Reads ACTIVITY_AREA_ID at call time, so the address follows the last value set. While it
		// is null, the query is "areaID=" with no value.
		return rest("/api/activity/list?areaID=" + enc(ACTIVITY_AREA_ID));
	}

	// areas
	public static String getAreaCurrent(double lat, double lng) {
		return rest("/api/area/current?lat=" + lat + "&lng=" + lng);
	}

	public static String getAreaDrag(double lat, double lng, String areaId, int level) {
		return rest("/api/area/drag?lat=" + lat + "&lng=" + lng + "&areaID=" + enc(areaId)
				+ "&level=" + level);
	}

	public static String getAreaOptionFix(double lat, double lng, String curAreaId, int level) {
		return rest("/api/area/option/fix?lat=" + lat + "&lng=" + lng + "&currentAreaID="
				+ enc(curAreaId) + "&level=" + level);
	}

	public static String getAreaOptionHomes(String areaId, int level) {
		return rest("/api/area/option/homes?areaID=" + enc(areaId) + "&level=" + level);
	}

	/** The areas one can roam to from the area; not held by the base camp's wait. */
	public static String getAreaOptionRoaming(String areaId, int level) {
		return rest("/api/area/option/roaming?areaID=" + enc(areaId) + "&level=" + level);
	}

	public static String getAreaChangeHomes() {
		return rest("/api/area/home/change");
	}

	public static String getAreaFixLog() {
		return rest("/api/area/fix/log");
	}

	public static String getHomeButtonUrl() {
		return rest("/api/area/home/button");
	}

	// blocking
	public static String getBlockUserUrl() {
		return rest("/api/block/add");
	}

	public static String getCancelBlockUrl() {
		return rest("/api/block/cancel");
	}

	public static String getBlockUserListsUrl(int idx) {
		return rest("/api/block/list?idx=" + idx);
	}

	// notifications
	public static String getFeedNotifyUrl(int idx) {
		return rest("/api/notify/list?idx=" + idx);
	}

	public static String getCheckNotifyUrl() {
		return rest("/api/notify/check");
	}

	// profiles
	public static String getMyProfileUrl() {
		return rest("/api/profile/my");
	}

	public static String getOtherProfileUrl(String uid) {
		return rest("/api/profile/other?uid=" + enc(uid));
	}

	public static String getProfilePosts(String uid, int idx) {
		return rest("/api/profile/posts?uid=" + enc(uid) + "&idx=" + idx);
	}

	public static String getDeleteProfileUrl() {
		return rest("/api/profile/picture/delete");
	}
}
