// Stand-in for the app's backend: the users and their profiles, in memory. Answers are shaped like the app's
// MUser, MUserDetail and HDCheckRegSms (Gson field names).
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Users {

	public static class User {
		public int id;
		public String mobile, openID, type;
		public String nickName, headImgURL, signature, tagID, schoolID, schwork, province, city;
		public int gender = -1, height = -1, constellation = -1;
		public long birthday;
	}

	private final List<User> users = new ArrayList<User>();
	private final Sessions sessions;
	private int lastId = 10000;

	Users(Sessions sessions) {
		this.sessions = sessions;
		// the app's built-in feedback partner (FriendsModel.FLYING_BOY_ID), held from the start
		User feedback = new User();
		feedback.id = 9999;
		feedback.nickName = "点儿哥";
		users.add(feedback);
	}

	public synchronized User create() {
		User u = new User();
		u.id = ++lastId;
		users.add(u);
		return u;
	}

	public synchronized User byId(Integer id) {
		for (User u : users) {
			if (id != null && u.id == id) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byMobile(String mobile) {
		for (User u : users) {
			if (mobile != null && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byOpenID(String type, String openID) {
		for (User u : users) {
			if (openID != null && openID.equals(u.openID) && type.equals(u.type)) {
				return u;
			}
		}
		return null;
	}

	/** MUser. */
	public static JsonObject user(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(u.id));
		o.addProperty("nickName", u.nickName);
		o.addProperty("headImgURL", u.headImgURL);
		o.addProperty("gender", u.gender);
		o.addProperty("signature", u.signature);
		o.addProperty("tagID", u.tagID);
		return o;
	}

	/** MUserDetail. */
	public static JsonObject detail(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(u.id));
		o.addProperty("birthday", u.birthday);
		o.addProperty("city", u.city);
		o.addProperty("constellation", u.constellation);
		o.addProperty("height", u.height);
		o.addProperty("province", u.province);
		o.addProperty("schwork", u.schwork);
		o.addProperty("mobile", u.mobile);
		o.addProperty("openId", u.openID);
		return o;
	}

	/** Signs the user in with a new token: HDCheckRegSms {token, user, userDetail, reg}. */
	public JsonObject signIn(User u, boolean reg) {
		JsonObject o = new JsonObject();
		o.addProperty("token", sessions.open(u.id));
		o.add("user", user(u));
		o.add("userDetail", detail(u));
		o.addProperty("reg", reg);
		return o;
	}
}
