// Stand-in for the Umeng social SDK's UMServiceFactory (not served by any registry).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

// One service per descriptor, plus the signed-in accounts of the stand-in sign-in service, which only a test sets.
public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
	private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}

	/** Test hook: the account signed in on a platform (its user info); null signs it out. */
	public static synchronized void setTestAccount(SHARE_MEDIA platform, Map<String, Object> info) {
		if (info == null) {
			accounts.remove(platform);
		} else {
			accounts.put(platform, new HashMap<String, Object>(info));
		}
	}

	static synchronized Map<String, Object> getAccount(SHARE_MEDIA platform) {
		Map<String, Object> info = accounts.get(platform);
		return info == null ? null : new HashMap<String, Object>(info);
	}
}
