// Stand-in for the Umeng social SDK's QQ sign-in handler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	private final String appId;
	private final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5651);
		this.appId = appId;
		this.appKey = appKey;
	}
}
