/*
 * Shows a web page in a BridgeWebView and gives its JavaScript native features through named
 * bridge handlers: user info, saving user info, a share button and share dialog, opening another
 * page, choosing an image and requesting login. The title and URL come from intent extras, and the
 * URL is resolved through UrlManager and loaded with default headers once the handlers are
 * registered. Image and login requests store the page's callback in a field and start another
 * activity. onActivityResult later answers those callbacks, either with a login flag or, for
 * images, after optional cropping and an upload through a lazily created UploadImage that onStart
 * and onStop register and unregister.
 */
package com.zenbetra.armeetin.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.login.CropActivity;
import com.zenbetra.armeetin.model.LatLng;
import com.zenbetra.armeetin.model.h5.NativeGetUserInfo;
import com.zenbetra.armeetin.model.h5.NativeGotoURL;
import com.zenbetra.armeetin.model.h5.NativeSaveUserInfo;
import com.zenbetra.armeetin.model.h5.NativeShareItems;
import com.zenbetra.armeetin.model.h5.NativeShowTopRightButton;
import com.zenbetra.armeetin.uploadservice.UploadImage;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5Activity extends MeetInBaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_URL = "KEY_URL";
    private BridgeWebView webView;
    private String title;
    private String url;
    /**
     * Callback of the latest nativeChooseImage request; the upload success listener answers it, so
     * a newer request replaces an older one.
     */
    private CallBackFunction uploadCallBackFunction;
    /**
     * Type sent by the page, where "head" routes through cropping; while it is null,
     * onActivityResult skips all image handling.
     */
    private String uploadType;
    /**
     * Path the camera writes to, returned by PicManager when the chooser opens and read back when
     * the camera result arrives.
     */
    private String cameraOutPutFilePath;
	/**
	 * Created on the first successful image result and kept afterwards, so onStart and onStop act
	 * on it only once it exists.
	 */
	private UploadImage uploadImage = null;
	private static final int REQUEST_CODE_HYBRID_REGISTER_LOGIN = 101;// html5注册登录dialog的回调requestcode
	/**
	 * Callback from nativeRequestLogin, answered with a login flag when the register screen
	 * returns.
	 */
	private CallBackFunction registerLoginCallBackFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html5);

        setCommonTopbar(R.string.loading);

        webView = (BridgeWebView) findViewById(R.id.webView);

        // The title extra is optional; when it is blank the loading title set above stays.
        title = getIntent().getStringExtra(KEY_TITLE);
        if (!StringUtils.isBlank(title)) {
            setCustomTitleText(title);
        }

        final String url = getIntent().getStringExtra(KEY_URL);
        // The local url shadows the field; the resolved value goes into the field, which the share
        // button reads later.
        this.url = UrlManager.getHtml5Url(url);

        // Handlers are registered before loadUrl, so calls the page makes while loading can be
        // served.
        registerHandler();
        Map<String, String> headers = UrlManager.getDefaultHttpHeader();
        webView.loadUrl(this.url, headers);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != uploadImage) {
            uploadImage.register(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != uploadImage) {
            uploadImage.unregister(this);
        }
    }

    private void registerHandler() {
        webView.registerHandler("nativeGetUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // With a token present, the reply carries the last known location, the user and
                // detail objects and the "ticket" header; without one, an empty NativeGetUserInfo
                // is sent.
                if(!TextUtils.isEmpty(MeetInApplication.getToken())) {
                    Location location = MeetInLocationManager.getLastLocation(MeetInApplication.getContext());
                    LatLng latLng = new LatLng(location);
                    Map<String, String> headers = UrlManager.getDefaultHttpHeader();
                    NativeGetUserInfo nativeGetUserInfo = new NativeGetUserInfo(latLng, MeetInApplication.getMyInfo().getmUser(), MeetInApplication.getMyInfo().getmDetil(), headers.get("ticket"));
                    Gson gson = new Gson();
                    callBackFunction.onCallBack(gson.toJson(nativeGetUserInfo));
                } else {
                    Gson gson = new Gson();
                    callBackFunction.onCallBack(gson.toJson(new NativeGetUserInfo()));
                }
            }
        });

        webView.registerHandler("nativeSaveUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Empty data is ignored, and this handler never answers its callback.
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    final NativeSaveUserInfo nativeSaveUserInfo = gson.fromJson(data, NativeSaveUserInfo.class);
                    CommonMethod.updateLocalUser(nativeSaveUserInfo);
                }
            }
        });

        webView.registerHandler("nativeShowTopRightButton", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    final NativeShowTopRightButton nativeShowTopRightButton = gson.fromJson(data, NativeShowTopRightButton.class);
                    // Only show=true adds the button; show=false changes nothing.
                    if (nativeShowTopRightButton.isShow()) {
                        setCustomTitleRightButton(R.drawable.icon_topbar_share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When the items ask to open in a browser, h5URL is set to this
                                // activity's resolved URL at click time.
                                if (nativeShowTopRightButton.getItems().isOpenInBrowser()) {
                                    nativeShowTopRightButton.getItems().h5URL = url;
                                }
                                ViewDisplayUtils.showPostShareDialog(Html5Activity.this, nativeShowTopRightButton.getItems());
                            }
                        });
                    }
                }
            }
        });

        webView.registerHandler("nativeShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    final NativeShareItems nativeShareItems = gson.fromJson(data, NativeShareItems.class);
                    ViewDisplayUtils.showPostShareDialog(Html5Activity.this, nativeShareItems);
                }
            }
        });

        webView.registerHandler("nativeGotoURL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    final NativeGotoURL nativeGotoURL = gson.fromJson(data, NativeGotoURL.class);
                    MeetInActivityNavigation.startHtml5(Html5Activity.this, nativeGotoURL.getTitle(), nativeGotoURL.getUrl());
                }
            }
        });

        webView.registerHandler("nativeChooseImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if(!TextUtils.isEmpty(data)){
                    // The callback is stored before parsing, so if "type" is missing it is still
                    // replaced while uploadType keeps its earlier value.
                    uploadCallBackFunction = callBackFunction;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        uploadType = jsonObject.getString("type");
                        cameraOutPutFilePath = PicManager.showImageUploadPopwindow(Html5Activity.this);
                    }catch (JSONException e){
                        //do nothing
                    }
                }
            }
        });
        webView.registerHandler("nativeRequestLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
            	// Answered in onActivityResult for request code 101.
            	registerLoginCallBackFunction = callBackFunction;
            	MeetInActivityNavigation.startRegisterActivityForResult(Html5Activity.this, REQUEST_CODE_HYBRID_REGISTER_LOGIN);
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK maps to true and any other code to false; for example, a cancelled register
		// screen sends {"login":false}.
		if(requestCode == REQUEST_CODE_HYBRID_REGISTER_LOGIN){
			boolean loginSuccess = Activity.RESULT_OK == resultCode;
			if(null != registerLoginCallBackFunction){
				registerLoginCallBackFunction.onCallBack("{\"login\":"+loginSuccess+"}");
			}
		}
		// Image handling needs RESULT_OK and a type from nativeChooseImage; only the camera, album
		// and 17 branches below act on the result.
		if(Activity.RESULT_OK == resultCode && null != uploadType) {
	        if(null == uploadImage){
	        	// On success, the upload result's data is serialized into the stored page
	        	// callback; on error, nothing is sent back.
	        	uploadImage = new UploadImage(this, new UploadImage.UploadImageResult() {
	        		@Override
	        		public void onSuccess(HDData<HDResUploadResult> data) {
						Gson gson = new Gson();
	        			uploadCallBackFunction.onCallBack(gson.toJson(data.getData()));
	        		}
	        		@Override
	        		public void onError() {
	        		}
	        	});
	        	// Registered here because onStart has already run before this object existed.
	        	uploadImage.register(this);
	        }
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
				// "head" images go through CropActivity with request code 17; other types upload
				// the camera file directly.
				if(uploadType.equals("head")){
					Uri contentUri = Uri.fromFile(new File(cameraOutPutFilePath));
					Intent intent = new Intent(this, CropActivity.class);
					intent.setData(contentUri);
					startActivityForResult(intent, 17);
				} else {
					uploadImage.startUpload(cameraOutPutFilePath, uploadType, true);
				}
			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
				if (data != null) {
					// For "head", only the first selected path is cropped; for other types, each
					// path is uploaded separately.
					ArrayList<String> listPath = data.getStringArrayListExtra("select_result");
					if(uploadType.equals("head")){
						Intent intent = new Intent(this, CropActivity.class);
						Uri uriTmp = Uri.fromFile(new File(listPath.get(0)));
						intent.setData(uriTmp);
						startActivityForResult(intent, 17);
					} else {
						if(null != listPath && !listPath.isEmpty()){
							for(String path : listPath){
								uploadImage.startUpload(path, uploadType, true);
							}
						}
					}
				}
			} else if (requestCode == 17) {
				if (data != null) {
					String path = data.getStringExtra("path");
					uploadImage.startUpload(path, PicManager.Type.HEADIMAGE, true);

				}
			}
		}
   }

}
