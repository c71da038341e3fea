/*
 * Fetches the server route, sending the configVersion stored in shared preferences. request() does
 * this synchronously and returns the data. getGsonRequest() builds a Volley request that the
 * caller must queue. A successful result from either one goes through dealWithRoute. That method
 * applies the config, stores the new configVersion and sets the REST server address, so the next
 * route call sends the version just received. For non-zero codes, request() posts an
 * HTTPResponseNotify itself, much as MIGsonRequest.intercept does.
 */
package com.zenbetra.armeetin.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRestServer;
import com.zenbetra.armeetin.http.model.HDRoute;
import com.zenbetra.armeetin.http.model.HDUpdate;
import com.zenbetra.armeetin.http.model.HTTPResponseNotify;
import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SyncRouteRequest {

	private static final String TAG = "SyncRouteRequest";

	/**
	 * Returns the route data for code 0. It returns null when there is no result, when the code is
	 * non-zero, or when Gson yields null.
	 */
	public static HDRoute request() {
		HDRoute route = null;
		// The int version is turned into a string by concatenation with the empty string.
		String url = UrlManager.getRouteUrl(""
				+ MeetInSharedPreferences
						.getDataVersion(MeetInApplication.getContext(),
								"configVersion"));
		String result = SyncHttpUtil.executeHttpGet(url,
				UrlManager.getDefaultHttpHeader());
		HDData<HDRoute> routeObj = null;
		if (result != null) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<HDData<HDRoute>>() {
				}.getType();
				routeObj = gson.fromJson(result, type);
				// A non-zero code is reported on the event bus and returned as null, and the route
				// is not applied.
				if (routeObj != null && routeObj.getCode() != 0) {
					HTTPResponseNotify messageNotify = new HTTPResponseNotify(
							routeObj.getCode());
					if (routeObj.getCode() == HTTPResponseNotify.UPDATE_NOTIFY) {
						Type updateType = new TypeToken<HDData<HDUpdate>>() {
						}.getType();
						HDData<HDUpdate> updateData = gson.fromJson(result, updateType);
						messageNotify.setData(updateData.getData());
					} else {
						// Here the raw response string is the notify data, whereas intercept
						// attaches the parsed data.
						messageNotify.setData(result);
					}
					MeetInApplication.getEventBus().post(messageNotify);
					return route;
                }
                // Gson can return null for an empty body. That case skips dealWithRoute and
                // returns null below.
                if (null != routeObj) {
                    dealWithRoute(routeObj);
                }
			} catch (Exception e) {
				Log.e(TAG, "route error: " + result);
				e.printStackTrace();
			}
		}
        // routeObj may already be set if an exception was thrown during dealWithRoute. Its data is
        // still returned in that case.
        route = null != routeObj ? routeObj.getData() : null;
		return route;

	}

	/**
	 * The request is built but not queued. MIGsonRequest parsing also posts the response-code
	 * event, so this listener only needs to handle code 0.
	 */
	public static MIGsonRequest<HDData<HDRoute>> getGsonRequest(){
        Type type = new TypeToken<HDData<HDRoute>>(){}.getType();
        String url = UrlManager.getRouteUrl(""
                + MeetInSharedPreferences
                .getDataVersion(MeetInApplication.getContext(),
                        "configVersion"));
		MIGsonRequest<HDData<HDRoute>> request = new MIGsonRequest<HDData<HDRoute>>(
				url, type,
				new Response.Listener<HDData<HDRoute>>() {
					@Override
					public void onResponse(HDData<HDRoute> response) {
						if ( response.getCode() == 0 ){
							dealWithRoute(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
					}
				});
		return request;
	}

    /**
     * response.getData() must be non-null, or this throws. Config is applied first, whenever it is
     * present.
     */
    private static void dealWithRoute(HDData<HDRoute> response) {
        if (null != response.getData().getConfig()) {
            ConfigManager.get().update(response.getData().getConfig());
        }
        if (response.getCode() == 0) {
            HDRoute routeData = response.getData();
            MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),
                    "configVersion", routeData.getConfigVersion());
            HDRestServer rs = routeData.getRestserver();
            if (rs != null) {
                UrlManager.setRestServerAddress("http://" + rs.getIp() + ":"
                        + rs.getPort());
            }
        }
    }
}
