/*
 * Base for one-shot HTTP calls: each constructor builds a single MIGsonRequest with this object as
 * both listeners and queues it straight away, so there is no separate start call. If a message is
 * given, a loading dialog is shown, and cancelling the dialog cancels the request. A response is
 * treated as HDData: its desc is toasted, then code 0 goes to onSuccess and any other code to
 * onError. Network failures go to onException. The dialog is closed before each callback.
 */
package com.zenbetra.armeetin.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.ui.LoadingDialog;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public abstract class SimpleRequest<T> implements Response.Listener<T>, Response.ErrorListener{

	/**
	 * This is null unless a non-blank message was passed. The constructors without an Activity
	 * pass a null message, so they never show a dialog.
	 */
	private LoadingDialog loadingDialog = null;
	private MIGsonRequest<T> request = null;

	private Activity activity = null;

	/**
	 * Map parameters always go through addBody, whatever the method. The varargs forms instead put
	 * GET parameters into the query string.
	 */
	public SimpleRequest(Type type, int methodType, String url, Map<String, String> params){
		createRequest(type, null, methodType, url, null);
		request.addBody(params);
		MeetInApplication.getRequestQueue().add(request);
	}
	public SimpleRequest(Type type, int methodType, String url, String... params){
		createRequest(type, null, methodType, url, null, params);
		MeetInApplication.getRequestQueue().add(request);
	}

	public SimpleRequest(Type type, Activity activity, int methodType, String url, String msg, Map<String, String> params){
		createRequest(type, activity, methodType, url, msg);
		request.addBody(params);
		MeetInApplication.getRequestQueue().add(request);
	}
	public SimpleRequest(Type type, Activity activity, int methodType, String url, String msg, String... keyvalues){
		createRequest(type, activity, methodType, url, msg, keyvalues);
		MeetInApplication.getRequestQueue().add(request);
	}

	// parms holds alternating keys and values
	private void createRequest(Type type, Activity activity, int methodType, String url, String msg, String... parms){
		this.activity = activity;
		if ( StringUtils.isNotBlank(msg) ){
			loadingDialog = new LoadingDialog(activity, msg);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The dialog is shown before the request is built, so a cancel that arrives in
					// between finds request still null.
					if ( null != request )
						request.cancel();
				}
			});
			loadingDialog.showLoading();
		}
		// GET: parameters go into the query string
		if ( methodType == Request.Method.GET ){
			// parms must hold key and value pairs, so its length is even. A call with no varargs
			// gives an empty array and leaves the URL unchanged.
			if ( parms != null && parms.length > 0 ){
				StringBuilder tmpUrl = new StringBuilder();
				tmpUrl.append(url);
				// Only values are URL-encoded; keys are appended as given. Example: url "/a" with
				// ("id","5","q","a b") gives "/a?id=5&q=a+b". If url already has a query, each
				// pair is joined with "&" instead.
				if ( url.indexOf("?") == -1 ){
					try{
						for ( int i = 0 ; i < parms.length ; i+=2 ){
							tmpUrl.append(i == 0 ? "?" : "&").append(parms[i]).append("=").append(URLEncoder.encode(parms[i + 1], "utf-8"));
						}
					}catch(Exception e){
						// Pairs appended before the failure stay in the URL, and the request still
						// goes out.
						e.printStackTrace();
					}
				}else{
					try{
						for ( int i = 0 ; i < parms.length ; i+=2 ){
							tmpUrl.append("&").append(parms[i]).append("=").append(URLEncoder.encode(parms[i + 1], "utf-8"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				url = tmpUrl.toString();
			}
			request = new MIGsonRequest<T>(methodType, url, type, this, this);
		} else {
			// For other methods each key and value pair becomes a body field instead of part of
			// the URL.
			request = new MIGsonRequest<T>(methodType, url, type, this, this);
			if ( parms != null && parms.length > 0 ){
				for ( int i = 0 ; i < parms.length ; i+=2 ){
					request.addBody(parms[i], parms[i + 1]);
				}
			}
		}
	}
	
	/**
	 * Called only when the response code is 0.
	 */
	public abstract void onSuccess(T data);
	
	/**
	 * Does nothing by default. Override it to handle non-zero codes; any desc has already been
	 * toasted.
	 */
	public void onError(T data){
	}
	
	public void onException(final VolleyError error){
		CommonMethod.showToast(R.string.net_error);
	}
	
	/**
	 * The request is cancelled if it exists, but the method returns false in every case.
	 */
	public boolean cancel(){
		if ( request != null )
			request.cancel();
		return false;
	}
	
	@Override
	public void onResponse(T response) {
		closeDialog();
		// T must be HDData or a subclass of it, or this cast throws.
		HDData data = (HDData) response;
		// desc is shown for both success and error codes, before either callback runs.
		if ( !TextUtils.isEmpty(data.getDesc() ) ){
			CommonMethod.showToast(data.getDesc());
		}
		if ( data.getCode() == 0 ){
			onSuccess(response);
		}else {
			onError(response);
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		closeDialog();
		onException(error);
	}
	
	/**
	 * Protected so subclasses can close the dialog themselves; calling it again or with no dialog
	 * is harmless.
	 */
	protected void closeDialog(){
		if ( loadingDialog != null )
			loadingDialog.closeLoading();
	}

}
