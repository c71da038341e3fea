// Stand-in for JsBridge's BridgeWebView (not served by any registry).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

// A WebView keeping native handlers by name; callHandlerFromPage plays the page's side of the bridge.
public class BridgeWebView extends WebView {
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * No bridge script is injected, so handlers run only through callHandlerFromPage.
	 */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(handlerName, handler);
		}
	}

	/** The page calls the native handler registered under name; returns false if none is. */
	public boolean callHandlerFromPage(String handlerName, String data, CallBackFunction callBack) {
		BridgeHandler handler = handlers.get(handlerName);
		if (handler == null) {
			return false;
		}
		handler.handler(data, callBack);
		return true;
	}
}
