// Stand-in for the app's backend: the account calls. SMS codes (kept here per phone, none sent), sign-in by
// code or by an open platform's id, registration, profile edits, log-out, and the schools a profile can name.
package standin.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountCalls {

	/** The secret of the app's SMS mac: mac = md5(mobile + SMS_SECRET), 32 lowercase hex. */
	public static final String SMS_SECRET = "MESSAGE_CODE_KEY_PLACEHOLDER";
	/** Seconds before the app may ask for another code. */
	public static final int SMS_INTERVAL = 60;
	/** Schools farther than this from the user are not near. */
	public static final double NEARBY_KM = 50;

	public static class School {
		public final String id, name;
		public final double lat, lng;

		School(String id, String name, double lat, double lng) {
			this.id = id;
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}
	}

	public final List<School> schools = new ArrayList<School>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();

	AccountCalls(final StandInServer server) {
		addSchool("北京大学", 39.9929, 116.3055);
		addSchool("清华大学", 40.0000, 116.3264);
		addSchool("中国人民大学", 39.9700, 116.3177);
		addSchool("复旦大学", 31.2989, 121.5015);
		addSchool("同济大学", 31.2825, 121.5027);
		addSchool("中山大学", 23.0960, 113.2985);

		server.handle("/api/sms/send", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				String mobile = call.param("mobile");
				if (mobile == null || mobile.isEmpty() || !md5(mobile + SMS_SECRET).equals(call.param("mac"))) {
					call.answer(1, "请求无效", null);
					return;
				}
				codes.put(mobile, String.valueOf(1000 + random.nextInt(9000)));
				Map<String, Object> sms = new HashMap<String, Object>();
				sms.put("mobile", mobile);
				sms.put("interval", SMS_INTERVAL);
				call.ok(sms);
			}
		});
		// type login or reg: either way a phone seen for the first time becomes a new user (reg false),
		// signed in, whose profile the app then completes through /api/user/edit.
		server.handle("/api/sms/check", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				String mobile = call.param("mobile");
				String code = call.param("code");
				if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
					call.answer(2, "验证码错误", null);
					return;
				}
				codes.remove(mobile);
				Users.User u = server.users.byMobile(mobile);
				boolean reg = u != null;
				if (u == null) {
					u = server.users.create();
					u.mobile = mobile;
				}
				call.ok(server.users.signIn(u, reg));
			}
		});
		// An unknown open-platform account is answered reg false, without a user: the app registers it.
		server.handle("/api/user/openlogin", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Users.User u = server.users.byOpenID(call.param("type"), call.param("openID"));
				if (u == null) {
					Map<String, Object> none = new HashMap<String, Object>();
					none.put("reg", false);
					call.ok(none);
				} else {
					call.ok(server.users.signIn(u, true));
				}
			}
		});
		server.handle("/api/user/register", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				String openID = call.param("openID");
				String type = call.param("type");
				if (openID != null && server.users.byOpenID(type, openID) != null
						|| call.param("mobile") != null && server.users.byMobile(call.param("mobile")) != null) {
					call.answer(3, "已经注册", null);
					return;
				}
				Users.User u = server.users.create();
				u.openID = openID;
				u.type = type;
				u.mobile = call.param("mobile");
				edit(u, call);
				call.ok(server.users.signIn(u, true));
			}
		});
		server.handle("/api/user/edit", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Integer uid = call.requireUser();
				if (uid != null) {
					Users.User u = server.users.byId(uid);
					edit(u, call);
					server.im.profileChanged(uid);
					call.ok(Users.user(u));
				}
			}
		});
		server.handle("/api/user/logout", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				if (call.requireUser() != null) {
					server.sessions.close(call.ticket().token);
					call.ok(null);
				}
			}
		});
		server.handle("/api/school/nearby", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				if (call.requireUser() == null) {
					return;
				}
				final double lat = Double.parseDouble(call.param("lat"));
				final double lng = Double.parseDouble(call.param("lng"));
				List<School> near = new ArrayList<School>();
				for (School s : schools) {
					if (km(lat, lng, s) <= NEARBY_KM) {
						near.add(s);
					}
				}
				Collections.sort(near, new Comparator<School>() {
					@Override
					public int compare(School a, School b) {
						return Double.compare(km(lat, lng, a), km(lat, lng, b));
					}
				});
				call.ok(answer(near));
			}
		});
		server.handle("/api/school/query", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				if (call.requireUser() == null) {
					return;
				}
				String key = call.param("key");
				List<School> found = new ArrayList<School>();
				for (School s : schools) {
					if (key != null && s.name.contains(key)) {
						found.add(s);
					}
				}
				call.ok(answer(found));
			}
		});
	}

	/** The code the server keeps for a phone (what the SMS would carry), or null. */
	public String smsCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized School addSchool(String name, double lat, double lng) {
		School s = new School(String.valueOf(schools.size() + 1), name, lat, lng);
		schools.add(s);
		return s;
	}

	public synchronized School school(String id) {
		for (School s : schools) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** The profile fields the call names; the others stay. */
	private void edit(Users.User u, Call call) throws Exception {
		Map<String, String> p = call.params();
		if (p.containsKey("nickName")) u.nickName = p.get("nickName");
		if (p.containsKey("headImgURL")) u.headImgURL = p.get("headImgURL");
		if (p.containsKey("gender")) u.gender = Integer.parseInt(p.get("gender"));
		if (p.containsKey("signature")) u.signature = p.get("signature");
		if (p.containsKey("tagID")) u.tagID = p.get("tagID");
		if (p.containsKey("height")) u.height = Integer.parseInt(p.get("height"));
		if (p.containsKey("birthday")) u.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(p.get("birthday")).getTime();
		if (p.containsKey("schoolID")) {
			School s = school(p.get("schoolID"));
			u.schoolID = s == null ? null : s.id;
			u.schwork = s == null ? null : s.name;
		}
	}

	/** HDSchool list. */
	private static List<Map<String, String>> answer(List<School> list) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (School s : list) {
			Map<String, String> o = new HashMap<String, String>();
			o.put("id", s.id);
			o.put("name", s.name);
			out.add(o);
		}
		return out;
	}

	/** Great-circle distance in km. */
	private static double km(double lat, double lng, School s) {
		double a = Math.toRadians(lat), b = Math.toRadians(s.lat);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(s.lng - lng) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
