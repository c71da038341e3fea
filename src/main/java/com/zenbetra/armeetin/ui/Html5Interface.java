/*
 * Receives messages from page JavaScript through send, reads a type and msg from JSON and reacts
 * in the owning Html5Activity by showing a toast, finishing the activity or opening another page.
 */
package com.zenbetra.armeetin.ui;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zenbetra.armeetin.MeetInActivityNavigation;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5Interface {

	Html5Activity mContext;
	boolean outApp;

	Html5Interface(Html5Activity c, boolean os) {
		mContext = c;
	}

	@JavascriptInterface
	public void init(String callback) {
		
	}
	
	@JavascriptInterface
    public void send(String json) {
		String type = null;
		String msg = null;
		JSONObject jobj = null;
		try {
			 jobj = new JSONObject(json);
			 type = jobj.optString("type");
			 msg = jobj.optString("msg");
		} catch (JSONException e) {
			// Input that is not JSON is used as both type and message, so a plain string such as
			// "hi" reaches the last branch and is shown as a toast.
			type = json;
			msg = json;
		}
		
		// optString returns "" for a missing key, so after a successful parse an empty type falls
		// to the last branch and toasts msg.
		if (type != null) {
			if (type.equals("needLogin")) {
				Toast.makeText(mContext, "您的登录已超时, 请重新登录", Toast.LENGTH_SHORT).show();
			} else if (type.equals("toast")) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			} else if (type.equals("navBack")) {
				if (!TextUtils.isEmpty(msg)){
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
				mContext.finish();
			} else if (type.equals("goto")) {
				// goto needs parsed JSON and a non-empty url; the title may be empty.
				if (jobj != null) {
					String url = jobj.optString("url");
					String title = jobj.optString("title");
					if (!TextUtils.isEmpty(url)) {
						MeetInActivityNavigation.startHtml5(mContext, title, url);
					}
				}
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		} 
	}

}
