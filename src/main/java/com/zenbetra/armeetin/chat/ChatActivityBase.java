/*
 * Builds the shared chat screen: a pull-to-refresh message list, a text field with send button, an
 * image-pick button and an emoji panel made of two face tabs, leaving the adapter, history loading
 * and actual sending to subclasses. Text is sent through sendMessage(null, 0), while a camera or
 * album image is compressed, uploaded and handed to sendImage. Face picks and deletions arrive as
 * FaceItem and FaceDelete objects in the two onEventMainThread methods and edit the field at the
 * cursor. Keyboard and panel changes all end in resetListView, which scrolls the list to its last
 * row once the layout has settled.
 */
package com.zenbetra.armeetin.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.chat.face.FaceCommon;
import com.zenbetra.armeetin.chat.face.FaceDelete;
import com.zenbetra.armeetin.chat.face.FaceItem;
import com.zenbetra.armeetin.chat.face.FaceWidgetFragment;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.view.KeyboardListenRelativeLayout;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DisplayUtils;
import com.zenbetra.armeetin.util.SystemOperation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class ChatActivityBase extends MeetInBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener  {
	
	/**
	 * Intent extra key for the SessionModel parcelable read in onCreate; a starter that omits it
	 * leaves getSessionModel returning null.
	 */
	public static final String SESSION = "session";
	private static final String TAG = "ChatActivityBase";
	private SessionModel sessionModel;
	protected KeyboardListenRelativeLayout keyboardListenRelativeLayout;
	private PullToRefreshListView chatListView;
	private EditText inputEditText;
	private ImageButton loadImage;
	private ImageButton faceButton;
	private ImageButton keyboardButton;
	private ImageButton sendMessage;
	private FragmentTabHost faceFragmentTabHost;
	private View rootView;
	/**
	 * Set when the upload popup is shown and read back in onActivityResult for the camera request,
	 * so it must survive until the camera returns, also when the screen is recreated meanwhile
	 * (kept in the instance state).
	 */
	private String cameraOutPutFilePath = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else, because the screen can be destroyed and recreated while
		// the camera app is in front.
		if (savedInstanceState != null) {
			cameraOutPutFilePath = savedInstanceState.getString("cameraOutPutFilePath");
		}
		setContentView(R.layout.activity_chat);
		sessionModel = getIntent().getParcelableExtra(SESSION);
		chatListView = (PullToRefreshListView) findViewById(R.id.chatListView);
		chatListView.setOnRefreshListener(this);
		keyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.rootView);
		keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(this);
		// The window's content frame: used to post deferred work and, in initFacePanel, to measure
		// how much height the keyboard takes.
		rootView = (FrameLayout)findViewById(android.R.id.content);
		inputEditText = (EditText)findViewById(R.id.inputEditText);
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text still turns the button to the main color, but the click
				// handler trims and ignores it.
				if (inputEditText.getText().length() > 0) {
					sendMessage.setBackgroundResource(R.drawable.app_main_color_round);
				} else {
					sendMessage.setBackgroundResource(R.drawable.app_dark_gray_round);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Tapping the field means typing, so the emoji panel is closed and the face button
		// replaces the keyboard button.
		inputEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceFragmentTabHost.setVisibility(View.GONE);
				faceButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				resetListView();
			}
		});
		sendMessage = (ImageButton)findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					// No text is passed; it stays in the field and is reachable through
					// getInputText and getInputTextView.
					sendMessage(null, 0);
				}
			}
		});
		loadImage = (ImageButton)findViewById(R.id.loadImage);
		loadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemOperation.hideSoftInput(ChatActivityBase.this, inputEditText.getWindowToken());
				// The popup returns the path the camera will write to; it is kept until
				// onActivityResult for the camera request reads it.
				cameraOutPutFilePath = PicManager.showImageUploadPopwindow(ChatActivityBase.this);
			}
		});
		faceButton = (ImageButton)findViewById(R.id.faceButton);
		faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemOperation.hideSoftInput(getApplicationContext(), v.getWindowToken());
				keyboardButton.setVisibility(View.VISIBLE);
				faceButton.setVisibility(View.GONE);
				// Showing the panel is posted so it runs on a later pass of the main loop, after
				// the keyboard-hide request above has been issued.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						faceFragmentTabHost.setVisibility(View.VISIBLE);
						resetListView();
					}
				});
			}
		});
		keyboardButton = (ImageButton)findViewById(R.id.keyboardButton);
		keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceFragmentTabHost.setVisibility(View.GONE);
				faceButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				// Brings the keyboard back, as the panel it replaces has just been hidden.
				SystemOperation.toggleSoftInput(getApplicationContext());
				resetListView();
			}
		});
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SystemOperation.hideSoftInput(getApplicationContext(), view.getWindowToken());
				faceFragmentTabHost.setVisibility(View.GONE);
			}
		});
		initFacePanel();
	}
	
	/**
	 * Must run after setContentView, since it looks up the tab host and root frame; each tab hosts
	 * a FaceWidgetFragment told its face set by ARG_TYPE (TYPE_A or TYPE_B).
	 */
	private void initFacePanel() {
		faceFragmentTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        faceFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        View faceDefault = getLayoutInflater().inflate(R.layout.face_tab_indicator, null, false);
        ImageView imageView = (ImageView) faceDefault.findViewById(R.id.icon);
        imageView.setBackgroundResource(R.drawable.inputbox_tabemoji);

        Bundle bundleDefault = new Bundle();
        bundleDefault.putString(FaceWidgetFragment.ARG_TYPE, FaceCommon.TYPE_A);
        faceFragmentTabHost.addTab(faceFragmentTabHost.newTabSpec("default").setIndicator(faceDefault), FaceWidgetFragment.class,
                bundleDefault);

        View faceAli = getLayoutInflater().inflate(R.layout.face_tab_indicator, null, false);
        ImageView imageViewAli = (ImageView) faceAli.findViewById(R.id.icon);
        imageViewAli.setBackgroundResource(R.drawable.inputbox_tabali);

        Bundle bundleAli = new Bundle();
        bundleAli.putString(FaceWidgetFragment.ARG_TYPE, FaceCommon.TYPE_B);
        faceFragmentTabHost.addTab(faceFragmentTabHost.newTabSpec("ali").setIndicator(faceAli), FaceWidgetFragment.class,
                bundleAli);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                /**
                 * calculate if keybord if show.
                 */
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                Log.i(TAG, "soft keybord " + heightDiff);

                // Reacts only when the difference changes, so repeated layouts at the same size do
                // nothing; for example, root 1920 and content 1200 give 720, which is over 100 and
                // counts as a shown keyboard, so the list is scrolled.
                if (preHeight != heightDiff) {
                    preHeight = heightDiff;
                    if (heightDiff > 100) {
                        resetListView();
                        Log.i(TAG, "soft keybord show");
                    }
                }

            }

            // Starts at 0, so the first layout with any gap is recorded; a small gap such as a
            // status bar stays under the 100 threshold and triggers no scroll.
            private int preHeight = 0;

        });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back.
		outState.putString("cameraOutPutFilePath", cameraOutPutFilePath);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadHistoryMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "data:" + data);
		// Cancelled results are ignored, so a stored camera path simply stays unused.
		if (resultCode == Activity.RESULT_OK) {
			// The camera result's file path was remembered when the popup opened; an album pick
			// returns paths under "select_result".
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
				uploadPic(cameraOutPutFilePath);
			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
				if ( data != null) {
					// Only the first selected path is uploaded.
					ArrayList<String> selectedPaths = data.getStringArrayListExtra("select_result");
					uploadPic(selectedPaths.get(0));
				}
			}
		}
	}
	private final void uploadPic(String filePath) {
		Log.d(TAG, "uploadPic:" + filePath);
		// Compresses against the screen metrics with quality 80; a null result means nothing is
		// uploaded or sent.
		String newFilePath = CommonMethod.compressImageNew(filePath, DisplayUtils.getDisplayMetrics(this), 80);
		if (newFilePath != null) {
			Bitmap bitmap =BitmapFactory.decodeFile(newFilePath);
			// The decoded bitmap serves as the local preview, and the id returned by the upload
			// start goes to sendImage as its second argument.
			String uploadId = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(), newFilePath, PicManager.Type.CHATIMAGE);
			sendImage(bitmap, uploadId);
		}
	}
	
	/**
	 * The 300 ms delay lets the keyboard or panel finish changing the list height first; scrolling
	 * to getCount, one past the last index, lands on the bottom row.
	 */
	protected void resetListView() {
		getPullToRefreshListView().getRefreshableView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getPullToRefreshListView().getRefreshableView().smoothScrollToPosition(getAdapter().getCount());
			}
		}, 300);
	}
	
	protected abstract ChatAdapterBase getAdapter();
	
	protected abstract void loadHistoryMessage();
	
	/**
	 * Called with (null, 0) for typed text and with a face string and 4 for faces not of TYPE_A.
	 */
	protected abstract void sendMessage(String path, int type);
	
	protected abstract void sendImage(final Bitmap bitmap, final String imagePath);

	public SessionModel getSessionModel() {
		return sessionModel;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return chatListView;
	}
	
	/**
	 * Faces sit in the field as ImageSpans, so span-bearing text is turned back into escape text
	 * by FaceCommon; plain text is returned as is.
	 */
	public String getInputText() {
		if (inputEditText.getText() instanceof SpannableStringBuilder) {
			return FaceCommon.getEscapeStringFromCharSequence((SpannableStringBuilder)inputEditText.getText());
		} else {
			return inputEditText.getText().toString();
		}
	}
	
	public TextView getInputTextView() {
		return inputEditText;
	}
	
	/**
	 * A TYPE_A face becomes a single space carrying its ImageSpan, replacing any selection or
	 * inserted at the cursor; other face types are sent at once as type 4.
	 */
	public void onEventMainThread(FaceItem face) {
		if (FaceCommon.TYPE_A.equals(face.getType())) {
			int selectionStart = inputEditText.getSelectionStart();
			int selectionEnd = inputEditText.getSelectionEnd();
			ImageSpan imgSpan = FaceCommon.getFaceImageSpan(String.valueOf(face.getIndex()), MeetInApplication.getContext());
			if (imgSpan != null) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
				// Exclusive on both sides, so text typed right next to the face does not join its
				// span.
				ssb.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (selectionEnd > selectionStart) {
					inputEditText.getEditableText().replace(selectionStart, selectionEnd, ssb);
				} else {
					inputEditText.getEditableText().insert(selectionStart, ssb);
				}
			}
		} else {
			sendMessage(face.getString(), 4);
		}
	}
	
	/**
	 * With a selection, it is deleted; with a bare cursor at k > 0, the range k-1..k goes, e.g.
	 * cursor 5 removes char 4, which is a whole face since each face is one char; at 0 the range
	 * is empty and nothing changes.
	 */
	public void onEventMainThread(FaceDelete faceDelete) {
		int selectionStart = inputEditText.getSelectionStart();
		int selectionEnd = inputEditText.getSelectionEnd();
		if (selectionEnd == selectionStart && selectionStart > 0) {
			selectionStart -= 1;
		}
		inputEditText.getEditableText().delete(selectionStart, selectionEnd);
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		switch (state) {
		    // Only the shown state is handled; it gives the input field focus again.
		    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
			inputEditText.setFocusable(true);
			inputEditText.setFocusableInTouchMode(true);
			inputEditText.requestFocus();
			break;
		}
	}
	
}
