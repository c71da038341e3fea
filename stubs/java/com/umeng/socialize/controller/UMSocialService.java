// Stand-in for the Umeng social SDK's UMSocialService (not served by any registry).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

// Sign-in completes only with an account set through UMServiceFactory.setTestAccount, otherwise it is cancelled;
// sharing completes with no network. Callbacks come on the main thread.
public class UMSocialService {
	private static final int STATUS_OK = 200;
	// getPlatformInfo's status when no account is signed in on the platform
	private static final int STATUS_NO_ACCOUNT = -1;

	private final String descriptor;
	private final Handler main = new Handler(Looper.getMainLooper());
	private BaseShareContent shareContent;
	// the last completed share: what, and where
	private BaseShareContent shared;
	private SHARE_MEDIA sharedTo;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent content) {
		this.shareContent = content;
	}

	/** Test hooks: what the last completed share sent, and to which platform. */
	public BaseShareContent getShared() {
		return shared;
	}

	public SHARE_MEDIA getSharedTo() {
		return sharedTo;
	}

	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		final BaseShareContent content = shareContent;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				shared = content;
				sharedTo = platform;
				listener.onComplete(platform, STATUS_OK, new SocializeEntity(descriptor));
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Map<String, Object> account = UMServiceFactory.getAccount(platform);
				if (account == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				for (Map.Entry<String, Object> e : account.entrySet()) {
					value.putString(e.getKey(), String.valueOf(e.getValue()));
				}
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				Map<String, Object> account = UMServiceFactory.getAccount(platform);
				if (account == null) {
					listener.onComplete(STATUS_NO_ACCOUNT, new HashMap<String, Object>());
				} else {
					listener.onComplete(STATUS_OK, account);
				}
			}
		});
	}
}
