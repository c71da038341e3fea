/*
 * Shows a bottom popup where the user chooses an image from the album or the camera, starts the
 * matching picker or capture activity, and uploads an image file to a server endpoint in the
 * background. Each popup variant makes a new camera output path before it shows the window and
 * returns that path. The caller must keep the path, because the captured photo is written there
 * and its result arrives later, in onActivityResult, under REQUEST_CODE_CAMERA or
 * REQUEST_CODE_ALBUM. The upload methods build an UploadRequest from the file, the default headers
 * and any extra parameters, hand it to UploadService, and return an id made for that upload.
 */
package com.zenbetra.armeetin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenbetra.armeetin.uploadservice.UploadRequest;
import com.zenbetra.armeetin.uploadservice.UploadService;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PicManager {
	
	/**
	 * Resolved once, when the class loads, from the application context. Every camera output path
	 * made by the popups lives directly under this directory.
	 */
	public static final String PIC_DIR_PATH = StorageUtils.getAvailableDir(MeetInApplication.getContext());
	public static final String PIC_DIR_PATH_CACHE = StorageUtils.getAvailableCacheDir(MeetInApplication.getContext());
	public static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;
	public static final String IMAGE_CAMERA_EXT = ".jpg";
	public static final String IMAGE_UPLOAD_EXT = ".jpg";
	/**
	 * Both codes go to startActivityForResult. The caller's onActivityResult compares against them
	 * to tell a camera result from an album result.
	 */
	public static final int REQUEST_CODE_CAMERA = 312;
	public static final int REQUEST_CODE_ALBUM = 313;
	
	/**
	 * Integer codes that the int overload of startUploadImageWithoutCompress maps to an upload
	 * URL. Any other value leaves the URL as the empty string, and the request is still built with
	 * it.
	 */
	public static final class Type{
		public static final int HEADIMAGE = 0;
		public static final int PROFILEIMAGE = 1;
		public static final int CHATIMAGE = 2;
		public static final int POST = 3;
	}
	
	public static String showImageUploadPopwindow(final Activity activity){
	    // Built before the popup shows, so the camera listener and the return value share one
	    // path, such as PIC_DIR_PATH + "/" + a random UUID + ".jpg". Nothing is created on disk
	    // here; the camera app writes the file only if the user takes a photo.
	    final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString() + IMAGE_CAMERA_EXT;
		View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.common_image_upload, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button pop_album_take_pic = (Button) popupWindowView.findViewById(R.id.btnAlbum);
		Button pop_camera_take_pic = (Button) popupWindowView.findViewById(R.id.btnCamera);
		Button pop_cancel_take_pic = (Button) popupWindowView.findViewById(R.id.btnCancel);
		pop_cancel_take_pic.setOnClickListener(new OnClickListener() {
		    public void onClick(View paramView) {
		    	 mPopupWindow.dismiss();
		    }
		  });
		 
		 pop_album_take_pic.setOnClickListener(new OnClickListener() {
		    public void onClick(View paramView) {
		    	mPopupWindow.dismiss();
		    	PicManager.pickImage_from_Album_New(activity, REQUEST_CODE_ALBUM);
		    }
		  });
		 
		  pop_camera_take_pic.setOnClickListener(new OnClickListener() {
		    public void onClick(View paramView) {
		    	mPopupWindow.dismiss();
		    	pickImage_from_Camera(activity,REQUEST_CODE_CAMERA, cameraOutPutFilePath);
		    }
		  });
		  
		  // A fully transparent background drawable, set together with setOutsideTouchable, lets a
		  // touch outside the window dismiss the popup on platform versions that need a background
		  // for this.
		  ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		  mPopupWindow.update();
		  mPopupWindow.setTouchable(true);
		  mPopupWindow.setFocusable(true);
		  mPopupWindow.setOutsideTouchable(true);
		  mPopupWindow.setBackgroundDrawable(cd);
		  mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		  mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		  
		  // Returned as soon as the popup shows, before the user picks anything. A new UUID is
		  // made on every call, so each popup has its own camera file path.
		  return cameraOutPutFilePath;
	}
	
	/**
	 * The caller supplies the album and camera click handlers. Unlike the other variants, these
	 * handlers are not wrapped to dismiss the popup, so the returned window lets the caller
	 * dismiss it. Cancel still dismisses on its own.
	 */
	public static PopUpReturnObjects showImageUploadPopwindow(final Activity activity, OnClickListener albumTakePic, OnClickListener cameraTakePic){
	    
	    final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString() + IMAGE_CAMERA_EXT;
        View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.common_image_upload, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        Button pop_album_take_pic = (Button) popupWindowView.findViewById(R.id.btnAlbum);
        Button pop_camera_take_pic = (Button) popupWindowView.findViewById(R.id.btnCamera);
        Button pop_cancel_take_pic = (Button) popupWindowView.findViewById(R.id.btnCancel);
        
        pop_cancel_take_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                 mPopupWindow.dismiss();
            }
          });
         
        pop_album_take_pic.setOnClickListener(albumTakePic);
         
        pop_camera_take_pic.setOnClickListener(cameraTakePic);
          
          ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
          mPopupWindow.update();
          mPopupWindow.setTouchable(true);
          mPopupWindow.setFocusable(true);
          mPopupWindow.setOutsideTouchable(true);
          mPopupWindow.setBackgroundDrawable(cd);
          mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
          mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
          
          // Bundles the camera path and the window, because this variant needs both to go back to
          // the caller.
          PopUpReturnObjects result = new PopUpReturnObjects();
          result.cameraOutPutFilePath = cameraOutPutFilePath;
          result.mPopupWindow = mPopupWindow;
          
          return result;
    }
	
	/**
	 * Plain holder with public fields, filled only by the listener-taking
	 * showImageUploadPopwindow.
	 */
	public static class PopUpReturnObjects{
	    public String cameraOutPutFilePath;
	    public PopupWindow mPopupWindow;
	}
	
	/**
	 * Same popup, driven from a Fragment, so results arrive in the fragment's onActivityResult.
	 * Its album button uses the system PICK intent, where the Activity variant opens
	 * MultiImageSelectorActivity, so the album result data differs between the two.
	 */
	public static String showImageUploadPopwindow(final Fragment fragment){
        final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString() + IMAGE_CAMERA_EXT;
        View popupWindowView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.common_image_upload, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        Button pop_album_take_pic = (Button) popupWindowView.findViewById(R.id.btnAlbum);
        Button pop_camera_take_pic = (Button) popupWindowView.findViewById(R.id.btnCamera);
        Button pop_cancel_take_pic = (Button) popupWindowView.findViewById(R.id.btnCancel);
        pop_cancel_take_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                 mPopupWindow.dismiss();
            }
          });
         
         pop_album_take_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                mPopupWindow.dismiss();
                 PicManager.pickImage_from_Album(fragment, REQUEST_CODE_ALBUM);
            }
          });
         
          pop_camera_take_pic.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                mPopupWindow.dismiss();
                pickImage_from_Camera(fragment,REQUEST_CODE_CAMERA, cameraOutPutFilePath);
            }
          });
          
          ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
          mPopupWindow.update();
          mPopupWindow.setTouchable(true);
          mPopupWindow.setFocusable(true);
          mPopupWindow.setOutsideTouchable(true);
          mPopupWindow.setBackgroundDrawable(cd);
          mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
          mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
          
          return cameraOutPutFilePath;
    }
    
    public static void pickImage_from_Album(Activity activity, int from) {
       Intent galleryIntent = new Intent(  
               "android.intent.action.PICK",null);   
       galleryIntent.setDataAndType(  
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        activity.startActivityForResult(galleryIntent, from);
    }
	
	/**
	 * Opens the multi-image selector library's activity with the camera entry turned off and
	 * select_count_mode set to 0, as that library reads these extras.
	 */
	public static void pickImage_from_Album_New(Activity activity, int from) {
	       Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
	       
	       intent.putExtra("show_camera", false);
	       intent.putExtra("select_count_mode", 0);
	       
	       activity.startActivityForResult(intent, from);
	 }
	
	/**
	 * EXTRA_OUTPUT tells the camera app to write the full image to this file. After a successful
	 * result the photo is read from outPutFilePath, not from the result intent.
	 */
	public static void pickImage_from_Camera(Activity activity,int fromCamera, String outPutFilePath) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPutFilePath)));
        activity.startActivityForResult(cameraIntent, fromCamera);
    }
	
	public static void pickImage_from_Album(Fragment fragment, int from) {
	       Intent galleryIntent = new Intent(  
	               "android.intent.action.PICK",null);   
	       galleryIntent.setDataAndType(  
	               MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	       fragment.startActivityForResult(galleryIntent, from);
	}
	
	public static void pickImage_from_Camera(Fragment fragment,int fromCamera, String outPutFilePath) {
	       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPutFilePath)));
	       fragment.startActivityForResult(cameraIntent, fromCamera);
	}
	
	/**
	 * Convenience overload; passing null params means no form parameters are added.
	 */
	public static String startUploadImageWithoutCompress(Context context, String picFilePath, int type){
		return startUploadImageWithoutCompress(context, picFilePath, type, null);
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath, int type, Map<String,String> params){
		// A random id names this upload for UploadService and is returned to the caller so this
		// upload can be told apart from others.
		String uploadId = UUID.randomUUID().toString();
        String url = "";
        
        // Picks the endpoint by Type code. For example, CHATIMAGE (2) skips the first two branches
        // and uses the message picture URL.
        if(type == Type.HEADIMAGE){
            url = UrlManager.getUploadHeadUrl();
        }else if(type == Type.PROFILEIMAGE){
            url = UrlManager.getUploadProfileUrl();
        }else if(type == Type.CHATIMAGE){
            url = UrlManager.getUploadMessagePicUrl();
        }else if(type == Type.POST){
            url = UrlManager.getUploadPostPicUrl();
        }
        
        UploadRequest request = new UploadRequest(context, uploadId, url);
        // The "picFile" names and the image/jpeg content type are fixed, whatever the type or the
        // real format of the file.
        request.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");
        // Every default header from UrlManager is copied onto the request before any parameters
        // are added.
        Map<String,String> defaultHttpHeader = UrlManager.getDefaultHttpHeader();
        Set<String> keySet = defaultHttpHeader.keySet();
        for(String key :keySet) {
            request.addHeader(key, defaultHttpHeader.get(key));
        }
        
        // A null map adds nothing. Otherwise each entry becomes a request parameter, in the map's
        // own iteration order.
        if(params != null){
        	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); 
        	while(iterator.hasNext()){
        		Map.Entry<String, String> entry = iterator.next();
        		request.addParameter(entry.getKey(), entry.getValue());
        	}
        }
        
        // Any exception from starting the upload is caught and dropped. The id is returned either
        // way, so a returned id does not prove that an upload began.
        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
        }
        
        return uploadId;
	}
	
	/**
	 * String-typed overload; null params again means no extra parameters.
	 */
	public static String startUploadImageWithoutCompress(Context context, String picFilePath, String type){
		return startUploadImageWithoutCompress(context, picFilePath, type, null);
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath, String type, Map<String,String> params){
		String uploadId = UUID.randomUUID().toString();
        // The endpoint comes from UrlManager.getUploadImageUrl for the given type string, instead
        // of the fixed four-way table in the int overload.
        String url = UrlManager.getUploadImageUrl(type);
        
        UploadRequest request = new UploadRequest(context, uploadId, url);
        request.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");
        Map<String,String> defaultHttpHeader = UrlManager.getDefaultHttpHeader();
        Set<String> keySet = defaultHttpHeader.keySet();
        for(String key :keySet) {
            request.addHeader(key, defaultHttpHeader.get(key));
        }
        
        if(params != null){
        	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); 
        	while(iterator.hasNext()){
        		Map.Entry<String, String> entry = iterator.next();
        		request.addParameter(entry.getKey(), entry.getValue());
        	}
        }
        
        // As in the int overload, a failure to start is caught and the id is still returned.
        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
        }
        
        return uploadId;
	}
	
	/**
	 * Compresses the file first through CommonMethod.compressImage with argument 100, then uploads
	 * the path it returns through the int-typed, parameterless upload.
	 */
	public static String startUploadImage(Context context, String picFilePath, int type){
		
		String uploadId = null;
		String compressFilePath;
		try {
			compressFilePath = CommonMethod.compressImage(picFilePath, 100);
			uploadId = startUploadImageWithoutCompress(context, compressFilePath, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return uploadId;
	}
	
}
