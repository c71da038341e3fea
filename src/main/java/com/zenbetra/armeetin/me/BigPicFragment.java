/*
 * Shows one photo at full size, loading it through Universal Image Loader with a progress bar. A
 * long press, or a call to showMenu from the activity, opens a bottom popup. For the user's own
 * photos the popup offers delete: a confirm dialog, then a Volley POST with the picture id. A zero
 * result code then posts a DeletePicFile event on the app bus and closes the activity. For other
 * users' photos the popup instead saves the already loaded bitmap to PicManager.PIC_DIR_PATH.
 */
package com.zenbetra.armeetin.me;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.DeletePicFile;
import com.zenbetra.armeetin.http.MIGsonRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.ui.LoadingDialog;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StorageUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

public class BigPicFragment extends Fragment {
	private String TAG = BigPicFragment.class.getSimpleName();

	private MyPhotoEntity entity;
	private ProgressBar pbLoading;

	private boolean isMyself;
	/**
	 * Set only when loading completes; saveToAlbum does nothing while it is null.
	 */
	private Bitmap bitmap = null;

    /**
     * Held in a field so the loading dialog's cancel listener can reach and cancel it.
     */
    private MIGsonRequest<HDData<List<MPicture>>> deleteRequest = null;
    private LoadingDialog loadingDialog = null;
    
	/**
	 * The argument keys match the saved-state keys, so onCreate reads both sources the same way.
	 */
	public static BigPicFragment getInstance(MyPhotoEntity entity, boolean isMySelf) {
		BigPicFragment fragment = new BigPicFragment();
		Bundle args = new Bundle();
		args.putParcelable("picEntity", entity);
		args.putBoolean("isMyself", isMySelf);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, for the two keys written in onSaveInstanceState; with
		// neither present, entity stays null.
		if (savedInstanceState != null && savedInstanceState.getParcelable("picEntity") != null) {
			entity = (MyPhotoEntity) savedInstanceState.getParcelable("picEntity");
			isMyself = savedInstanceState.getBoolean("isMyself");
		} else {
			Bundle arguments = getArguments();
			if (arguments != null) {
				entity = (MyPhotoEntity) arguments.getParcelable("picEntity");
				isMyself = arguments.getBoolean("isMyself");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("picEntity", entity);
		outState.putBoolean("isMyself", isMyself);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bigpic, container, false);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		ImageView ivMain = (ImageView) rootView.findViewById(R.id.ivMain);

		ivMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ivMain.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showMenu();
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});

		// Every end state of the load hides the progress bar; only a completed load keeps the
		// bitmap for saving.
		ImageLoader.getInstance().displayImage(entity.getPicture().getUrl(), ivMain, null, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbLoading.setVisibility(View.GONE);
				bitmap = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pbLoading.setVisibility(View.GONE);
			}
		});

		return rootView;
	}

	private void deleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.delete_picture) + "?");
		// The positive button is labelled cancel and only closes the dialog; deletion sits on the
		// negative button.
		builder.setPositiveButton(R.string.cancel, null);
		builder.setNegativeButton(getString(R.string.delete_picture) + "?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePicture();
			}
		});
		builder.show();
	}

	private void deletePicture() {
		// With an empty picture id no dialog or request is made.
		if (!TextUtils.isEmpty(entity.getPicture().getId())) {
			loadingDialog = new LoadingDialog(getActivity(), getString(R.string.deleting));
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the loading dialog cancels the pending request, and Volley
                    // delivers no response for a cancelled request.
                    deleteRequest.cancel();
                }
            });
            loadingDialog.showLoading();
            String url = UrlManager.getDeleteProfileUrl();
            Type classType = new TypeToken<HDData<List<MPicture>>>() {
            }.getType();
            deleteRequest = new MIGsonRequest<HDData<List<MPicture>>>(Request.Method.POST, url, classType
                    , new Response.Listener<HDData<List<MPicture>>>() {
                        @Override
                        public void onResponse(HDData<List<MPicture>> response) {
                            loadingDialog.closeLoading();
                            // The server's description is shown whatever the code, so failure
                            // messages reach the user too.
                            if (!TextUtils.isEmpty(response.getDesc())) {
                                CommonMethod.showToast(response.getDesc());
                            }
                            // Any nonzero code stops here, leaving the list and the screen
                            // unchanged.
                            if (response.getCode() != 0) return;
                            DeletePicFile picFile = new DeletePicFile();
                            picFile.setId(entity.getPicture().getId());
                            // BigPicActivity removes the entry with this id when the event
                            // arrives; finish then closes the screen.
                            MeetInApplication.getEventBus().post(picFile);
                            getActivity().finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.closeLoading();
                    CommonMethod.showToast(getString(R.string.net_error));
                    error.printStackTrace();
                }
            });
            // The picture id is sent in the "images" body field.
            deleteRequest.addBody("images", entity.getPicture().getId());
            MeetInApplication.getRequestQueue().add(deleteRequest);
		}
	}

	private void saveToAlbum() {
		if(bitmap != null) {
			// A random UUID file name keeps saves from overwriting each other; the toast shows
			// only when saveBitmap returns true.
			if (StorageUtils.saveBitmap(getActivity(), bitmap, UUID.randomUUID().toString() + ".jpg", PicManager.PIC_DIR_PATH)) {
				CommonMethod.showToast("文件已经保存到" + PicManager.PIC_DIR_PATH);
			}
		}
	}
	
	public void showMenu() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View popupWindowView = inflater.inflate(R.layout.common_pop_view_with_two, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button firstBtn = (Button) popupWindowView.findViewById(R.id.btnFirst);
		// Both the first button's label and its action depend on isMyself: delete for own photos,
		// save for others.
		if (isMyself) {
			firstBtn.setText(getString(R.string.delete_picture));
		} else {
			firstBtn.setText(R.string.saveToAlbum);
		}
		Button secondBtn = (Button) popupWindowView.findViewById(R.id.btnSecond);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (isMyself) {
					deleteConfirm();
				} else {
					saveToAlbum();
				}
			}
		});
		secondBtn.setText(R.string.cancel);
		secondBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// A fully transparent background; setting a background together with outside-touchable
		// lets a touch outside the popup dismiss it.
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// The popup sits at the bottom of the window with no offset.
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
	}
}
