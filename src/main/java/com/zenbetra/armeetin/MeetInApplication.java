/*
 * Process-wide state and start-up for the app: onCreate, which runs before any activity, reloads
 * the saved uid, token and user info from MeetInSharedPreferences, then sets up push, the image
 * loader and its caches, the HTTP response cache, the TCP connection manager, the message center,
 * the saved home area and the share handlers. Everything else is static, so any class can reach
 * the session fields, the shared Volley queue and EventBus, and the tracked activity list, and
 * several of these rely on context having been set in onCreate. quit tears the session down by
 * deleting the database, clearing preferences and static fields and closing the TCP link, then can
 * restart at the index screen.
 */
package com.zenbetra.armeetin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenbetra.armeetin.database.DataBaseHelper;
import com.zenbetra.armeetin.model.HomeArea;
import com.zenbetra.armeetin.model.MyInfo;
import com.zenbetra.armeetin.tcp.TCPConnectionManager;
import com.zenbetra.armeetin.tcp.TCPConnectionOp;
import com.zenbetra.armeetin.thirdpartypush.PushManager;
import com.zenbetra.armeetin.util.FileUtils;
import com.zenbetra.armeetin.util.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用都存在变量
 * 
 */
public class MeetInApplication extends Application {
	private static final String TAG = "MeetInApplication";

	/**
	 * Set once in onCreate; getRequestQueue, setToken and quit all rely on it being non-null.
	 */
	private static Application context;// MeetIn 上下文
	private static String uId;// MeetInID
	private static String token;// MeetInAuther
	private static MyInfo myInfo;// MeetInUser
	private static List<String> listFriends;
	private static MeetInMessageCenter messageCenter;// 消息中心
	private static TCPConnectionManager tcpConnectionManager;
	/**
	 * systemTime and localTime together map the device clock onto a reference time; both start at
	 * the device clock at class load, so getSystemTime tracks local time until setSystemTime is
	 * called.
	 */
	private static long systemTime = System.currentTimeMillis();
	private static long localTime = System.currentTimeMillis();
	public static HomeArea homeArea;// 主页所在地区
	/**
	 * Filled only through addActivity and removeActivity; closeActivities and restart finish the
	 * entries it holds. It is a plain ArrayList with no locking.
	 */
	private static List<Activity> listActivity = new ArrayList<Activity>();
	// 微信信息
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	public static boolean firstIn = false;
	private static RequestQueue requestQueue;// Volley
	private static EventBus eventBus;

	public static String getuId() {
		return uId;
	}

	public static void setuId(String uId) {
		MeetInApplication.uId = uId;
	}

	public static String getToken() {
		return token;
	}

	/**
	 * set token,同步保存在SharedPreferences
	 * 
	 * @param token
	 */
	public static void setToken(String token) {
		MeetInApplication.token = token;
		// The value is also stored through MeetInSharedPreferences, so onCreate reloads it on the
		// next start; quit passes null here.
		MeetInSharedPreferences.setToken(getContext(), token);
	}

	public static MyInfo getMyInfo() {
		return myInfo;
	}

	public static void setMyInfo(MyInfo mUser) {
		MeetInApplication.myInfo = mUser;
	}

	/**
	 * 获取MeetIn上下文
	 * 
	 * @return
	 */
	public static Application getContext() {
		return context;
	}

	public static RequestQueue getRequestQueue() {
		// Created lazily on first use from the application context and without locking, so the
		// first call must come after onCreate has set context.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * Both friends-list accessors are synchronized on the class, which orders reads and writes of
	 * the reference; the list itself is shared as is.
	 */
	public synchronized static List<String> getFriendsList() {
		return listFriends;
	}

	public synchronized static void setFriendsList(List<String> listFriends) {
		MeetInApplication.listFriends = listFriends;
	}

	/**
	 * 获取用户主页所在地区
	 * 
	 * @return
	 */
	public static HomeArea getHomeArea() {
		return homeArea;
	}

	public static void setHomeArea(HomeArea homeArea) {
		MeetInApplication.homeArea = homeArea;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 存入application
		context = this;
		// 获取用户Token
		uId = MeetInSharedPreferences.getUid(this);
		token = MeetInSharedPreferences.getToken(this);
		// 获取用户信息
		myInfo = MeetInSharedPreferences.getMyInfo(this);

		// 初始化第三方推送
		PushManager.init(this);

		// 初始化ImageLoader
		// The disk cache given below is the one used, so it carries the limits itself. Its file names
		// are MD5 names without extension, as LruDiskCache takes only [a-z0-9_-] in a name.
		DiskCache diskCache;
		try {
			// An LRU cache in PicManager.PIC_DIR_PATH_CACHE capped at 100 MB (100 * 1024 * 1024 =
			// 104,857,600 bytes) and at 100 files, whichever is exceeded first; the null argument
			// means no reserve directory.
			diskCache = new LruDiskCache(new File(PicManager.PIC_DIR_PATH_CACHE), null,
					new Md5FileNameGenerator(), 100 * 1024 * 1024, 100);
		} catch (IOException e) {
			e.printStackTrace();
			// If the LRU cache cannot be opened, the same directory is used with no size or count
			// limit.
			diskCache = new UnlimitedDiskCache(new File(PicManager.PIC_DIR_PATH_CACHE));
		}
		// Defaults for every display call: loading and broken-image drawables, memory and disk
		// caching on, and RGB_565 decoding at 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picture_loading)
				.showImageOnFail(R.drawable.picture_broken).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 4 MB of memory cache; load tasks run in FIFO order at normal thread priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY).memoryCacheSize(4 * 1024 * 1024)
				 .denyCacheImageMultipleSizesInMemory() // 内存中不缓存同一图片的多种尺寸
				.diskCacheSize(100 * 1024 * 1024)  // 100 Mb
				.diskCacheFileCount(100)  // 最多保存 100 个文件
				.diskCache(diskCache)
				.diskCacheFileNameGenerator(new FileUtils.ExtendedMd5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// ImageLoader.getInstance() can display images only after this init.
		ImageLoader.getInstance().init(config);

		//设置http缓存
		int cacheSize=10*1024*1024;//10MB
		try {
			// The directory comes from StorageUtils; installing makes this the default response
			// cache for HttpURLConnection, and any failure is only logged so start-up goes on
			// without it.
			File httpCacheDir = new File(StorageUtils.getAvailableHttpCacheDir(this));
	        HttpResponseCache.install(httpCacheDir,cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		// 建立TCP链接
		tcpConnectionManager = new TCPConnectionManager();
		// 初始化消息中心
		messageCenter = MeetInMessageCenter_.getInstance_(this);
		homeArea = MeetInSharedPreferences.getHomeArea();

		regToWX();

		// Strict mode is set last, so the start-up work above runs before its policies apply.
		startStrictModeAndCrashHandler();
	}

	public static EventBus getEventBus() {
		if (eventBus == null) {
			eventBus = new EventBus();
		}
		return eventBus;
	}

	public static void removeActivity(Activity active) {
		listActivity.remove(active);
	}

	public static void addActivity(Activity active) {
		listActivity.add(active);
	}

	public static long getSystemTime() {
		// Elapsed device time since the last sync is added to the synced time; for example
		// setSystemTime(1,000,000) at device time 500,000, then a call at device time 502,000,
		// returns 1,002,000.
		return (System.currentTimeMillis() - localTime) + systemTime;
	}

	public static void setSystemTime(long time) {
		systemTime = time;
		// localTime records the device time at which the reference time arrived, so later calls
		// can add the elapsed difference.
		localTime = System.currentTimeMillis();
	}

	private void startStrictModeAndCrashHandler() {
		boolean debugMode = false;
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			int flag = info.applicationInfo.flags;
			// debugMode is true only for a debuggable build; if the package lookup fails it stays
			// false and no policy is set.
			debugMode = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (debugMode) {// debug时开启StrictMode
			Log.i(TAG, "App run in strict mode");
			// detectAll() turns on every check, including those named before it; penaltyLog only
			// logs, so violations never stop the app.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
					.detectDiskWrites().detectNetwork()
					.penaltyLog().detectAll().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.penaltyLog().detectAll().build());
		}
	}

	@TargetApi(14)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_MODERATE and higher levels clear only the image memory cache; lower levels
		// and the disk cache are left alone.
		if (level >= TRIM_MEMORY_MODERATE) {
			Log.d(TAG, "clearMemoryCache");
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	public static List<Activity> getActivities() {
		return listActivity;
	}

	private void regToWX() {
		// Two handlers with the same WX app id and secret are added to the social SDK; the second
		// differs only by setToCircle(true).
		UMWXHandler wxHandler = new UMWXHandler(this, WX_APP_ID, WX_APP_SECRET);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, WX_APP_ID, WX_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	public static void cleanStackAndEnterHome() {
	}

	public static void closeActivities(Class<?> clazz) {
		for (Activity activity : getActivities()) {
			// Exact class match: every tracked activity of any other class, subclasses included,
			// is finished, and all instances of clazz stay.
			if (!activity.getClass().equals(clazz)) {
				activity.finish();
			}
		}
	}

	public static void restart() {
		// Finishes every tracked activity, then opens the index screen from the Application
		// context, which startIndexActivity launches with FLAG_ACTIVITY_NEW_TASK.
		for (Activity activity : getActivities()) {
			activity.finish();
		}
		MeetInActivityNavigation.startIndexActivity(getContext());
	}

	public static void quit() {
		// Logs out and then restarts at the index screen.
		quit(true);
	}

	/**
	 * 退出登录， 清除SharedPreferences，DB， Application中存储的变量
	 */
	public static void quit(boolean reStart) {
		// Deleting meetin5.db removes the local data; the helper reset runs only when the file
		// existed.
		File f = context.getDatabasePath("meetin5.db");
		if (f.exists()) {
			f.delete();
			DataBaseHelper.setDataBaseHelperNull();
		}
		// Mode 0 is MODE_PRIVATE; commit clears the meetin preferences synchronously before the
		// static fields are reset.
		SharedPreferences share = context.getSharedPreferences(
				"meetin",  0);
		share.edit().clear().commit();
		setHomeArea(null);
		setFriendsList(null);
		setuId(null);
		// setToken also passes null to MeetInSharedPreferences after the clear above.
		setToken(null);
		setMyInfo(null);
		// sendQuit runs before disconnect closes the TCP link; getTcpConnectionManager relies on
		// onCreate having created the manager.
		TCPConnectionOp.sendQuit();
		getTcpConnectionManager().disconnect();
		// With reStart false no activity is finished or started.
		if (reStart) {
			restart();
		}
	}

	public static TCPConnectionManager getTcpConnectionManager() {
		return tcpConnectionManager;
	}

}
