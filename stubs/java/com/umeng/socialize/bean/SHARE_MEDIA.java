// Stand-in for the Umeng social SDK's SHARE_MEDIA (not served by any registry): the platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
