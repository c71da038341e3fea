// Stand-in for the Umeng social SDK's Weibo sign-in handler (not served by any registry).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
