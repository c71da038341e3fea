package com.zenbetra.armeetin.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MyInfo;
import com.zenbetra.armeetin.model.h5.NativeSaveUserInfo;
import com.zenbetra.armeetin.tcp.model.TDMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class CommonMethod {

	private static final String[] CONSTELLATIONS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	/** Day of each month (January first) on which a sign begins. */
	private static final int[] SIGN_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern BLANK = Pattern.compile("\\s");

	// ---- toasts and dialogs

	public static void showToast(int resId) {
		Toast.makeText(MeetInApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(MeetInApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastInCenter(String text) {
		Toast toast = Toast.makeText(MeetInApplication.getContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Shows the text, or hides the view when there is none. */
	public static void setText(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	// ---- checks

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNO(String mobile) {
		// Null gives false.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** True when the WeChat app is installed. */
	public static boolean isWXAppInstalledAndSupported(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the top activity of the front task is one of this app's. */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationOnTop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	// ---- account

	/**
	 * Keeps a sign-in answer: token, uid, profile and home area. When another account's data
	 * are on the device they are cleared first (as logging out does) and true is returned: the
	 * app must restart. An incomplete profile in the answer does not replace a complete one of
	 * the same user saved since (RegInfoActivity).
	 */
	public static boolean saveRegData(HDCheckRegSms data, Activity activity) {
		MUser user = data.getUser();
		String uid = user != null ? user.getId() : null;
		String oldUid = MeetInSharedPreferences.getUid(activity);
		// A restart is needed only when both uids are known and differ. A first sign-in or an
		// answer without a uid never clears anything.
		boolean needRestart = oldUid != null && uid != null && !oldUid.equals(uid);
		if (needRestart) {
			// This runs before the new token and profile are stored, so the clearing cannot remove
			// them.
			MeetInApplication.quit(false);
		}
		MeetInApplication.setToken(data.getToken());
		if (user != null) {
			MyInfo current = MeetInApplication.getMyInfo();
			if (!needRestart && current != null && current.getmUser() != null
					&& uid.equals(current.getmUser().getId()) && current.isUserInfoComplete()
					&& data.needSupplementUserData()) {
				user = current.getmUser();
			}
			MeetInApplication.setuId(uid);
			MeetInSharedPreferences.setMyInfo(activity, new MyInfo(user, data.getUserDetail()));
			// The profile is read back from the preferences so that memory holds what was saved.
			MeetInApplication.setMyInfo(MeetInSharedPreferences.getMyInfo(activity));
		}
		if (data.getHome() != null) {
			// The home area is kept even when the answer has no user.
			MeetInSharedPreferences.saveHomeArea(data.getHome(), data.getCount());
		}
		return needRestart;
	}

	/** Keeps what an H5 page saved: token, user and details. */
	public static void updateLocalUser(NativeSaveUserInfo info) {
		Context ctx = MeetInApplication.getContext();
		if (!TextUtils.isEmpty(info.getToken())) {
			MeetInApplication.setToken(info.getToken());
		}
		MUser user = info.getUser();
		if (user != null) {
			// A user without an id takes the current uid.
			if (user.getId() == null) {
				user.setId(MeetInApplication.getuId());
			}
			MeetInApplication.setuId(user.getId());
		}
		MeetInSharedPreferences.setMyInfo(ctx, new MyInfo(user, info.getUserDatail()));
		MeetInApplication.setMyInfo(MeetInSharedPreferences.getMyInfo(ctx));
	}

	// ---- chat sessions: a session id is the two uids, the smaller (String order) first, joined
	// by "_"

	public static String getSessionId(String otherUid) {
		String me = MeetInApplication.getuId();
		if (me == null) {
			me = "";
		}
		// Ordering is by String, not by number: me "100" and other "99" give "100_99". With no
		// uid, me is "", giving "_" plus the other uid.
		return me.compareTo(otherUid) <= 0 ? me + "_" + otherUid : otherUid + "_" + me;
	}

	public static String getOtherIdFromSessionId(String sessionId) {
		int i = sessionId.indexOf('_');
		// An id without "_" is returned whole.
		if (i < 0) {
			return sessionId;
		}
		String first = sessionId.substring(0, i);
		String second = sessionId.substring(i + 1);
		// When my uid is not the first part, including when it is unknown, the first part is
		// returned. For example, "100_99" with me "99" gives "100".
		return first.equals(MeetInApplication.getuId()) ? second : first;
	}

	/** The session of a message: the one with its other party. */
	public static String getChatSessionId(MessageModel message) {
		String other = TextUtils.equals(message.getFrom(), MeetInApplication.getuId())
				? message.getTo() : message.getFrom();
		return getSessionId(other);
	}

	/** The line shown for a message in the session list. */
	public static String getTextFromMessage(MessageModel message) {
		return getTextFromMessage(message.getType(), message.getBody());
	}

	public static String getTextFromMessage(TDMessage message) {
		return getTextFromMessage(message.getType(), message.getBody());
	}

	private static String getTextFromMessage(int type, String body) {
		// Types 1, 4, 6 and 8 show a fixed label. Any other type shows the body as it is, which
		// may be null.
		switch (type) {
		case 1:
			return MeetInApplication.getContext().getString(R.string.message_picture);
		case 4:
			return "[表情]";
		case 6:
			return "[活动]";
		case 8:
			return "[位置]";
		default:
			return body;
		}
	}

	/** Chat time: the time today, "昨天" and the time yesterday, else the date and time. */
	public static String getFormatTimeStringInChat(Date date, Context context) {
		String time = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		// A different year always shows the full date, so 31 December seen on 1 January is not
		// shown as yesterday.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd " + time;
		} else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = time;
		} else if (now.get(Calendar.DAY_OF_YEAR) - 1 == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "昨天 " + time;
		} else {
			pattern = "MM-dd " + time;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Head of a user in a chat row or title: the session's picture, else the given url. */
	public static void setChatHead(SessionModel session, String headUrl, ImageView imageView) {
		// When a session is given, its URL is used even if empty and headUrl is ignored.
		String url = session != null ? session.getHeadImgURL() : headUrl;
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.defaultavatar);
		} else {
			ImageLoader.getInstance().displayImage(getUserHeadThumbUrl(url), imageView);
		}
	}

	/** Small head picture. */
	public static String getUserHeadThumbUrl(String headUrl) {
		return ViewDisplayUtils.getHeadUrl4Small(headUrl);
	}

	/** Chat pictures are served in one size: the thumbnail is the picture itself. */
	public static String getChatImageThumbUrl(String url) {
		return url;
	}

	// ---- text

	/** Sort key prefix of a name: its first letter upper-cased, or "#" when it is no letter. */
	public static String getStringPinYin(String text) {
		if (TextUtils.isEmpty(text)) {
			return "#";
		}
		char c = text.charAt(0);
		// Only ASCII letters count, so a name starting with a Chinese character gives "#".
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		return "#";
	}

	/** The text without any whitespace. */
	public static String replaceBlank(String text) {
		return text == null ? null : BLANK.matcher(text).replaceAll("");
	}

	/** Counts from 10000 up in 万 with one decimal, e.g. 12345 gives "1.2万". */
	public static String bigNumberProcessing(int number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		// Digits are truncated, not rounded. 12345 gives "1.2万", 19999 gives "1.9万", and 20000
		// gives "2万" with no decimal.
		int tenths = number / 1000;
		return (tenths / 10) + (tenths % 10 != 0 ? "." + tenths % 10 : "") + "万";
	}

	// ---- constellations: index 0 白羊座 (from 21 March) to 11 双鱼座

	public static String getConstellation(int index) {
		// An index out of range gives "".
		return index >= 0 && index < CONSTELLATIONS.length ? CONSTELLATIONS[index] : "";
	}

	public static Constellation date2Constellation(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based and also indexes SIGN_START_DAY. For example, 15 March is
		// month 2, which maps to 0 (白羊座); since 15 is before the 21st, it steps back to 11 (双鱼座).
		int index = (month + 10) % 12;
		if (calendar.get(Calendar.DAY_OF_MONTH) < SIGN_START_DAY[month]) {
			index = (index + 11) % 12;
		}
		return new Constellation(index);
	}

	public static class Constellation {
		private final int index;

		public Constellation(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return getConstellation(index);
		}
	}

	// ---- pictures

	/** Re-encodes the picture as a JPEG at the quality; returns the new file's path. */
	public static String compressImage(String path, int quality) throws IOException {
		// The picture is decoded at full size with no scaling, and the original file is left
		// untouched.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return writeJpeg(bitmap, UUID.randomUUID().toString() + ".jpg", quality);
	}

	/**
	 * Scales the picture down to fit the screen and re-encodes it as a JPEG. The new file's name
	 * ends in "_<width>_<height>.jpg". Null when the picture cannot be read or written.
	 */
	public static String compressImageNew(String path, DisplayMetrics dm, int quality) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
		// The long side is fitted to the screen's long side and the short side to its short side,
		// and a picture is never enlarged. For example, 4000x3000 on a 1080x1920 screen gives
		// min(0.48, 0.36) = 0.36, so 1440x1080.
		float scale = Math.min(1f, Math.min(
				(float) Math.max(dm.widthPixels, dm.heightPixels) / longSide,
				(float) Math.min(dm.widthPixels, dm.heightPixels) / shortSide));
		int width = Math.max(1, Math.round(bounds.outWidth * scale));
		int height = Math.max(1, Math.round(bounds.outHeight * scale));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// This picks the largest power of two that still decodes at or above the target size. In
		// the example, 2 gives 2000x1500, while 4 would give 1000 wide, which is below 1440.
		while (bounds.outWidth / (options.inSampleSize * 2) >= width
				&& bounds.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// The decoder may round, so a final scaling sets the exact size named in the file.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		try {
			return writeJpeg(bitmap, UUID.randomUUID().toString() + "_" + width + "_" + height
					+ ".jpg", quality);
		} catch (IOException e) {
			// Unlike compressImage, a write failure here gives null instead of an exception.
			e.printStackTrace();
			return null;
		}
	}

	private static String writeJpeg(Bitmap bitmap, String name, int quality) throws IOException {
		// Each call writes a new file under a random name in the pictures folder.
		File file = new File(StorageUtils.getAvailableDir(MeetInApplication.getContext()), name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// A false result from compress becomes an IOException; the stream is closed either
			// way.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
