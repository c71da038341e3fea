/*
 * Static helpers that open the app's screens: each builds an Intent for one target activity,
 * attaches its arguments as extras under string keys that the target must read back by the same
 * names, and starts it from the caller's context. Some take an Activity or Fragment and start for
 * a result with a caller-given or fixed request code, so the answer returns to that caller's
 * onActivityResult. Where the caller may not be an Activity, several helpers add
 * FLAG_ACTIVITY_NEW_TASK or fall back to a plain start. The chat helpers look up the session table
 * through DataBaseHelper before routing to the session-based overload.
 */
package com.zenbetra.armeetin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbetra.armeetin.cfg.BlockUserListActivity;
import com.zenbetra.armeetin.cfg.ConfigActivity_;
import com.zenbetra.armeetin.chat.RenameSessionActivity;
import com.zenbetra.armeetin.chat.SingleChatActivity_;
import com.zenbetra.armeetin.database.DataBaseHelper;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.home.AdActivity;
import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.home.UpgradeNoticeActivity;
import com.zenbetra.armeetin.home.post.GeocoderActivity;
import com.zenbetra.armeetin.home.post.PostDetailActivity_;
import com.zenbetra.armeetin.home.post.PublishPostActivity;
import com.zenbetra.armeetin.http.model.HDActivity;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;
import com.zenbetra.armeetin.http.model.HDPosts;
import com.zenbetra.armeetin.login.CheckCodeActivity;
import com.zenbetra.armeetin.login.EnableLocationActivity;
import com.zenbetra.armeetin.login.IndexActivity;
import com.zenbetra.armeetin.login.InputPhoneActivity_;
import com.zenbetra.armeetin.login.LoginActivity_;
import com.zenbetra.armeetin.login.MySchoolActivity;
import com.zenbetra.armeetin.login.RegInfoActivity_;
import com.zenbetra.armeetin.login.RegisterActivity_;
import com.zenbetra.armeetin.login.WelcomeActivity;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MeetInGeocoderResult;
import com.zenbetra.armeetin.ui.Html5Activity;
import com.zenbetra.armeetin.ui.SingleBigPictureActivity;
import com.zenbetra.armeetin.ui.imagebrower.ImageBean;
import com.zenbetra.armeetin.ui.imagebrower.ImageBrowserActivity;
import com.zenbetra.armeetin.ui.post.UpUserListActivity_;
import com.zenbetra.armeetin.usercenter.ProfileViewActivity_;
import com.zenbetra.armeetin.usercenter.UserCenterActivity_;
import com.zenbetra.armeetin.usercenter.profile.ProfileEditorActivity_;
import com.zenbetra.armeetin.util.CommonMethod;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation
 * 
 */
public class MeetInActivityNavigation {

	/**
	 * 启动入口页
	 */
	public static void startIndexActivity(Context context) {
		Intent intent = new Intent(context, IndexActivity.class);
		// Starting an activity from a context that is not an Activity, such as the Application
		// that MeetInApplication.restart passes in, requires FLAG_ACTIVITY_NEW_TASK; Activity
		// callers keep their normal back stack.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 启动首屏
	 */
	public static void startHomeActivity(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 启动用户中心
	 */
	public static void startUserCenter(Context context) {
		// Opens the user center with initial active index 0.
		startUserCenter(context, 0);
	}

	public static void startUserCenter(Context context, int initActiveIndex) {
		Intent intent = new Intent(context, UserCenterActivity_.class);
		// KEY_ACTIVE_INDEX carries the initial active index; for example startUserCenter(ctx, 2)
		// sends 2 and the one-argument overload sends 0.
		intent.putExtra("KEY_ACTIVE_INDEX", initActiveIndex);
		context.startActivity(intent);
	}
	
	/**
	 * 启动动态详细页
	 */
	public static void startPostDetailActivity(Context context,HDPosts posts, HDPost post, final HDPostCounter counter,
			MUser user){
		Intent intent = new Intent(context, PostDetailActivity_.class);
		// The four objects travel as extras, so each type must be one that putExtra accepts; the
		// Fragment overload below uses the same four keys.
		intent.putExtra("INTENT_KEY_POSTS", posts);
		intent.putExtra("INTENT_KEY_POST", post);
		intent.putExtra("INTENT_KEY_POST_COUNTER", counter);
		intent.putExtra("INTENT_KEY_POST_PUBLISHER", user);
		context.startActivity(intent);
	};
	
	/**
	 * 启动动态详细页，并返回结果
	 */
	public static void startPostDetailActivity(Fragment context,int requestCode,HDPosts posts, HDPost post, final HDPostCounter counter,
			MUser user){
		// The intent is built from the fragment's host activity but started through the Fragment,
		// so the result for requestCode is delivered to this fragment's onActivityResult.
		Intent intent = new Intent(context.getActivity(), PostDetailActivity_.class);
		intent.putExtra("INTENT_KEY_POSTS", posts);
		intent.putExtra("INTENT_KEY_POST", post);
		intent.putExtra("INTENT_KEY_POST_COUNTER", counter);
		intent.putExtra("INTENT_KEY_POST_PUBLISHER", user);
		context.startActivityForResult(intent, requestCode);
	};

	public static void startHomeActivityInNewTask(Context context) {
	}

	/**
	 * 启动注册
	 * 
	 * @param context
	 *            Activity启动方式不加Flag，启动Service等需要加
	 */
	public static void startRegisterActivity(Context context) {
		// An Application context has no task to join, so the builder adds FLAG_ACTIVITY_NEW_TASK
		// there; any other context starts without it.
		if (context instanceof Application) {
			RegisterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		} else {
			RegisterActivity_.intent(context).start();
		}
	}
	
	public static void startRegisterActivityForResult(Context context,int requestCode) {
		RegisterActivity_.intent(context).startForResult(requestCode);
	}

	/**
	 * 启动登陆
	 */
	public static void startLoginActivity(Context context) {
		// Delegates with a null phone, so the phone extra is null.
		startLoginActivity(context, null);
	}
	
	public static void startLoginActivity(Context context,String phone){
		// From the Application the login screen opens in a new task with no phone extra and no
		// result; any other context is treated as an Activity and the result comes back under
		// request code 101.
		if (context instanceof Application) {
			LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		} else {
			Intent intent = new Intent(context,LoginActivity_.class);
			intent.putExtra("phone", phone);
			((Activity)context).startActivityForResult(intent, 101);
		}
		
	}

	/**
	 * 启动完善注册信息
	 */
	public static void startRegisterInfoActivity(Activity context,int requestCode) {
		Intent intent = new Intent(context, RegInfoActivity_.class);
		// editProfile is true here and false in the overload below that passes third-party account
		// details, so the target can tell the two launches apart.
		intent.putExtra("editProfile", true);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void startRegisterInfoActivity(Activity context, int requestCode,String openID, String nickname, String headimgurl,
			int sex,String openPlatformType) {
		Intent intent = new Intent(context, RegInfoActivity_.class);
		// Each third-party field is passed as given; sex goes as an int extra, so the target must
		// read it with getIntExtra.
		intent.putExtra("openID", openID);
		intent.putExtra("nickname", nickname);
		intent.putExtra("headimgurl",headimgurl);
		intent.putExtra("sex", sex);
		intent.putExtra("openPlatformType", openPlatformType);
		intent.putExtra("editProfile", false);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startInputInfoActivity(Context context, MUser user) {
	}

	/**
	 * 启动注册电话
	 */
	public static void startInputPhoneActivity(Context context) {
		// Started through the builder with no flags, whatever the context type.
		InputPhoneActivity_.intent(context).start();
	}

	public static void startInputPhoneActivityInNewTask(Context context) {
	}

	/**
	 * 启动短信验证码
	 * 
	 * @param context
	 */
	public static void startCheckPhoneActivity(Context context, String phone, int internal) {
		Intent intent = new Intent(context, CheckCodeActivity.class);
		// key_phone and key_internal are the names the code-check screen reads; internal is passed
		// through unchanged.
		intent.putExtra("key_phone", phone);
		intent.putExtra("key_internal", internal);
		// Activity callers get the result under the fixed request code 200; other contexts get a
		// plain start and no result.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent,
					200);
		} else {
			context.startActivity(intent);
		}
		
	}

	/**
	 * 启动欢迎页 WelcomeActivity
	 * 
	 * @param context
	 */
	public static void startWelcomeActivity(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 选择学校列表
	 */
	public static void startSchoolActivity(Activity context,int requestCode) {
		Intent intent = new Intent(context, MySchoolActivity.class);
		// Whatever the school list sets as its result comes back to the caller's onActivityResult
		// under requestCode.
		context.startActivityForResult(intent,requestCode);
	}

	/**
	 * 启动升级提示
	 */
	public static void startAlertActivity(Context context, String url, String content) {
		Intent intent = new Intent(context, UpgradeNoticeActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("content", content);
		// Always a new task, so the notice can be raised from the Application or another
		// non-Activity context as well as from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 直接用浏览器打开URL
	 * @param context
	 * @param url
	 */
	public static void startUrl(Context context,String url){
		Uri uri = Uri.parse(url);
		// ACTION_VIEW lets the system pick any app that handles the URI, and the new-task flag
		// lets this run from any context; if no app handles it, startActivity throws
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * 启动大图模式
	 * 
	 * @param context
	 * @param originalUrl
	 * @param thumbnailUrl
	 */
	public static void startBigPictureActivity(Context context, String originalUrl,
			String thumbnailUrl) {
		Intent intent = new Intent(context, SingleBigPictureActivity.class);
		// Both URLs go as extras whose keys must match, letter for letter, the ones
		// SingleBigPictureActivity reads.
		intent.putExtra("key_original_url", originalUrl);
		intent.putExtra("key_thumbailnail_url", thumbnailUrl);
		context.startActivity(intent);
	}

	/**
	 * 启动单人会话
	 * 
	 * @param context
	 * @param session
	 */
	public static void startSingleChatActivity(Context context, SessionModel session) {
		Intent intent = new Intent(context, SingleChatActivity_.class);
		// Both user-based overloads below end in this session-based one.
		intent.putExtra("session", session);
		context.startActivity(intent);
	}

	/**
	 * 启动单人会话
	 * 
	 * @param context
	 * @param user
	 */
	public static void startSingleChatActivity(Context context, MUser user) {
		try {
			// 查找数据库中是否存在这个会话
			String sessionID = CommonMethod.getSessionId(user.getId());
			// The session id is derived from the other user's id by CommonMethod.getSessionId and
			// looked up as the primary key of the session table; a null result means no stored
			// session.
			SessionModel session = DataBaseHelper.getInstance()
					.getSessionDao().queryForId(sessionID);
			// 不存在，新建一个
			if (session == null) {
				// A fresh session built from the user is used when none is stored; here it is only
				// handed to the chat screen, not written to the table.
				session = SessionModel.createUnSerializableSession(user);
			}
			// 跳转到聊天界面
			startSingleChatActivity(context, session);
		} catch (SQLException e) {
			// On a database error the stack trace is printed and no chat screen opens.
			e.printStackTrace();
		}
	}

	/**
	 * 启动单人会话
	 * 
	 * @param context
	 * @param user
	 */
	public static void startSingleChatActivity(Context context, FriendsModel user) {
		// Same flow as the MUser overload, keyed by the friend record's id.
		try {
			// 查找数据库中是否存在这个会话
			String sessionID = CommonMethod.getSessionId(user.getId());
			SessionModel session = DataBaseHelper.getInstance()
					.getSessionDao().queryForId(sessionID);
			// 不存在，新建一个
			if (session == null) {
				session = SessionModel.createUnSerializableSession(user);
			}
			// 跳转到聊天界面
			startSingleChatActivity(context, session);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void startProfileActivity(Context context,MUser user){
		Intent intent = new Intent(context,ProfileViewActivity_.class);
		// INTENT_KEY_USER is the key the profile view reads for the user to show.
		intent.putExtra("INTENT_KEY_USER", user);
		context.startActivity(intent);
	}
	
	public static void startConfig(Context context){
		Intent intent = new Intent(context,ConfigActivity_.class);
		context.startActivity(intent);
	}
	
	public static void startHtml5(Context context,String url){
		Intent intent = new Intent(context, Html5Activity.class);
		intent.putExtra("KEY_URL", url);
		context.startActivity(intent);
	}
	
	public static void startHtml5(Context context,String title,String url){
		// Adds KEY_TITLE beside KEY_URL; the two-argument overload sends no title extra.
		Intent intent = new Intent(context, Html5Activity.class);
		intent.putExtra("KEY_URL", url);
		intent.putExtra("KEY_TITLE",title);
		context.startActivity(intent);
	}
	
	public static void startProfileEditor(Context context){
		Intent intent = new Intent(context, ProfileEditorActivity_.class);
		context.startActivity(intent);
	}

	/**
	 * 发布动态
	 * @param context
	 * @param areaID 动态所属地区
	 */
	public static void startPublishPostActivity(Context context,String areaID){
		Intent intent = new Intent(context, PublishPostActivity.class);
		intent.putExtra("key_areaId",areaID);
		context.startActivity(intent);
	}
	
	/**
	 * 启动图片浏览器
	 * @param context
	 * @param isdel
	 * @param position
	 * @param listPath
	 * @param requestCode
	 */
	public static void startImageBrowser(Context context,
			int requestCode, List<String> listPath,int position,boolean isdel) {
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		// Each path is wrapped in an ImageBean in list order, so position indexes the same order;
		// for example paths [a, b, c] with position 2 point at c's bean. An empty path list sends
		// an empty image list.
		List<ImageBean> imagesList = new ArrayList<ImageBean>();
		for (String path : listPath) {
			ImageBean bean = new ImageBean(path);
			imagesList.add(bean);
		}
		// The cast selects the Serializable putExtra overload; it holds because the runtime list
		// is an ArrayList.
		intent.putExtra("images", (Serializable) imagesList);
		intent.putExtra("position", position);
		intent.putExtra("isdel", isdel);
		// requestCode is used only for Activity callers; other contexts start the browser without
		// expecting a result.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 启动地址编辑器
	 */
	public static void startGeocoderActivity(Activity context, int requestCode,MeetInGeocoderResult result) {
		Intent intent = new Intent(context, GeocoderActivity.class);
		// The current result goes in under the key MeetInGeocoderResult, and the screen's result
		// comes back to the caller under requestCode.
		intent.putExtra("MeetInGeocoderResult", result);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void startRenameSessionActivity(Activity context,String sessionID){
		Intent intent = new Intent(context,RenameSessionActivity.class);
		// Started without a request code, so no result returns to the caller even though an
		// Activity is required.
		intent.putExtra("key_sessionid", sessionID);
		context.startActivity(intent);
	}
	
	public static void startAdActivity(Context context ,HDActivity activity){
		Intent intent = new Intent(context, AdActivity.class);
		// HDActivity is a model class from the http.model package, not an Android Activity; it
		// travels under key_data.
		intent.putExtra("key_data", activity);
		context.startActivity(intent);
	}
	
	public static void startEnableLocationActivity(Context context) {
		Intent intent = new Intent(context, EnableLocationActivity.class);
		context.startActivity(intent);
	}
	
	public static void startBlockUserListActivity(Context context) {
		Intent intent = new Intent(context, BlockUserListActivity.class);
		context.startActivity(intent);
	}
	
	public static void startUpUserListActivity(Context context,String postID){
		// A null or empty post id makes this a silent no-op, so the list screen never opens
		// without an id.
		if (!TextUtils.isEmpty(postID)) {
			Intent intent = new Intent(context,UpUserListActivity_.class);
			intent.putExtra("INTENT_KEY_POST_ID",postID);
			context.startActivity(intent);
		}
	}
}
