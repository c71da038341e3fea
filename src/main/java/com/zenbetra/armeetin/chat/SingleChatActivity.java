/*
 * Runs a one-to-one chat screen. It loads older messages from the local database, and when those
 * run short it asks the server over TCP for a range, then shows them through SingleChatAdapter.
 * Outgoing text is added to the adapter at once, then saved and sent over TCP. A picture is first
 * shown with upload progress, and a message carrying its image URL is sent only once the upload
 * returns that URL. Send results, incoming messages and range replies arrive as bus events and are
 * matched by session id or message id. A profile card stands in for an empty conversation, and a
 * popup offers delete and block actions.
 */
package com.zenbetra.armeetin.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.event.BlockSomeone;
import com.zenbetra.armeetin.event.DeleteSession;
import com.zenbetra.armeetin.event.RenameSession;
import com.zenbetra.armeetin.event.UpdateFriendsModel;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.tcp.TCPConnectionOp;
import com.zenbetra.armeetin.tcp.model.ActivityMessage;
import com.zenbetra.armeetin.tcp.model.TDMessage;
import com.zenbetra.armeetin.tcp.model.TDReqMessageQueryRange;
import com.zenbetra.armeetin.tcp.model.TDReqSendMessage;
import com.zenbetra.armeetin.ui.view.KeyboardListenRelativeLayout;
import com.zenbetra.armeetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DataConverter;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class SingleChatActivity extends ChatActivityBase implements
		SingleChatAdapter.OnClickListener {

	/**
	 * Page size for each history load: the database query and the server range each cover at most
	 * this many messages.
	 */
	private static final int MESSAGE_COUNT = 10;
	public static final String TAG = "SingleChatActivity";

	/**
	 * Set from the session in onCreate and reset to null in onDestroy.
	 */
	public static String currentSessionId = null; // 当前正在聊天的界面，一次只能有一个激活

	private SingleChatAdapter adapter;
	private ViewGroup container;
	private View profileCardView;
	/**
	 * Pending picture messages keyed by upload id. An entry is added in sendImage and removed only
	 * in refreshViewAfterUpload, so callbacks for ids not in the map do nothing.
	 */
	private Map<String, MessageModel> uploadMap = new HashMap<String, MessageModel>();

	/**
	 * The other participant's id, derived from the session id in onCreate. It is used to look up
	 * the friend record, to filter friend updates and as the block target.
	 */
	private String partnerUid;
	/**
	 * Null until loadModel finds a record; testToCreateContact may also create one.
	 */
	private FriendsModel friendsModel = null;
	private TextView profileCardTextViewInfo;
	private static final int SERVER_MAX_COUNT_ONETIME = 30;
	
	/**
	 * Receives callbacks from the upload service and maps each upload id back to the pending
	 * picture message it belongs to.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(final String uploadId, final int progress) {
			MessageModel chatSingleEntity = uploadMap.get(uploadId);
			if (chatSingleEntity != null) {
				chatSingleEntity.setProgress(progress);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			// The entry stays in uploadMap after an error; only the completion path removes
			// entries.
			MessageModel chatSingleEntity = uploadMap.get(uploadId);
			if (chatSingleEntity != null) {
				// -1: send failed
				chatSingleEntity.setStatus(-1);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCompleted(final String uploadId,
				final int serverResponseCode, final String serverResponseMessage) {
			Log.d(TAG, "onComplete:" + serverResponseMessage);
			// Parsing is handed to a background method, which then updates the view on the UI
			// thread.
			onUploadCompleted(uploadId, serverResponseCode, serverResponseMessage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = (ViewGroup) findViewById(R.id.chat_single_chat_frame);

		// partnerUid must be set before loadModel is queued at the end of onCreate, because that
		// lookup uses it.
		partnerUid = CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId());
		currentSessionId = getSessionModel().getSessionId();

		// Registering lets the onEventMainThread handlers below receive send results, incoming
		// messages, range replies, renames and friend updates; onDestroy undoes it.
		MeetInApplication.getEventBus().register(this);
		// The upload receiver lives as long as the screen, so a picture whose upload ends while
		// the screen is paused is still sent.
		uploadReceiver.register(this);
		
		// The adapter must exist before loadHistoryMessage runs, because that method reads the
		// adapter's count and first item.
		adapter = new SingleChatAdapter(this,
				getSessionModel());
		adapter.setOnClickListener(this);
		getPullToRefreshListView().setAdapter(adapter);

        setCustomTitleBackground(R.color.white);
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback_gray, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        setCustomTitleRightButton(R.drawable.talk_topbar_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMore();
            }
        });

		setUserTopbar(getSessionModel(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                MeetInActivityNavigation.startProfileActivity(SingleChatActivity.this, new MUser(getSessionModel()));
			}
		});

		// Both calls run in the background. History comes back through onFinishLoad and the friend
		// record through onFinishLoadModel, in either order, so each of them calls
		// updateProfileCard.
		loadHistoryMessage();
		loadModel();
	}

	private void sendExtraMessage() {
		ActivityMessage activityMessage = new ActivityMessage();
		activityMessage.setDes("描述信息信息");
		activityMessage.setTitle("标题标题");
		activityMessage.setUrl("http://www.baidu.com");
		activityMessage
				.setThumb("http://www.jznews.com.cn/pic/0/12/50/44/12504494_981135.jpg");
		String json = ChatCommonMethod.getActivityJson(activityMessage);

		// 6: activity message
		sendTextMessageInternal(json, 6);
		
	}

	/**
	 * Loads one page older than the oldest message shown. The anchor time is now when the list is
	 * empty, and otherwise the first item's create time, so each pull-to-refresh reaches further
	 * back.
	 */
	@Background
	@Override
	protected void loadHistoryMessage() {
		// time from where to load message
		long time = System.currentTimeMillis();
		// The first item's data is cast to MessageModel, so the list must begin with a message
		// entry.
		if (getAdapter().getCount() > 0) {
			MessageModel modelMessage = (MessageModel) getAdapter().getItem(0)
					.getData();
			time = modelMessage.getCreateTime();
		}
		// check DB first
		List<MessageModel> list = DataBaseManager.getMessage(
				getSessionModel().getSessionId(), time, MESSAGE_COUNT);
		// DB not enough and server has more message
		if ((list == null || list.size() < MESSAGE_COUNT)
				&& (getSessionModel().getVersion() == 0 || getSessionModel()
						.getVersion() > getAdapter().getMessageCount())) {

			// Example: version 50, 10 messages shown and 4 from the database give over = 50 - 10 -
			// 4 = 36 and from = 26, so messages 26 to 36 are requested. With version 0, over goes
			// negative and both ends clamp to 0.
			int over = getSessionModel().getVersion() - getAdapter().getMessageCount();
			
			// DB有大于0条数据
			if (list != null) {
				over -= list.size();
			}
			int from = over - MESSAGE_COUNT;
			TDReqMessageQueryRange query = new TDReqMessageQueryRange();
			query.setSessionid(getSessionModel().getSessionId());
			// Clamping keeps both ends non-negative. When fewer than MESSAGE_COUNT messages
			// remain, from becomes 0 and the range is shorter.
			query.setTo(over > 0 ? over : 0);
			query.setFrom(from > 0 ? from : 0);

			// The reply does not return here; it arrives as a UIMessageListRange event handled
			// further down.
			TCPConnectionOp.sendMessageQueryRange(query);
		}
		// Database results are shown right away, even when a server query was sent as well.
		onFinishLoad(list);
	}

	@Background
	void loadModel() {
		FriendsModel friendsModel = DataBaseManager
				.getFriendsModel(partnerUid);
		onFinishLoadModel(friendsModel);
	}

	@UiThread
	void onFinishLoadModel(FriendsModel friendsModel) {
		// A null result changes nothing, so the field and the topbar stay as they were.
		if (friendsModel != null) {
			this.friendsModel = friendsModel;
			updateUserTopbar(friendsModel);
			updateProfileCard();
		}
	}

	/**
	 * Ends the pull-to-refresh spinner on every load. An empty page shows the profile card only
	 * when the adapter has no items at all. Only the first non-empty page calls resetListView;
	 * later pages are added without it.
	 */
	@UiThread
	protected void onFinishLoad(List<MessageModel> list) {
		// list 里面是从数据库或者tcp得到的消息
		updateProfileCard();
		getPullToRefreshListView().onRefreshComplete();
				
		if (list == null || list.size() == 0) {
			
			// 没有消息直接过。
			if (adapter.getCount() == 0) {
				showProfileCard();
			}
		} else {
			boolean isFirstInit = false;
			// 第一次初始化数据
			if (adapter.getCount() == 0) {
				isFirstInit = true;
			}
			adapter.addSingleChatMessage(list);
			
			if (isFirstInit) {
				resetListView();
			}
		}
	}

	private void updateProfileCard() {
		// Does nothing unless the card's info view exists and the friend record has loaded.
		if (profileCardTextViewInfo != null && friendsModel != null) {
			StringBuilder sb = new StringBuilder();
			if (friendsModel.getConstellation() != null) {
				// The constellation is stored as a numeric string, and Integer.parseInt throws
				// NumberFormatException if it is not numeric. For example, "3" is passed as 3, and
				// a space then separates it from the school or work text.
				sb.append(CommonMethod.getConstellation(Integer.parseInt(friendsModel.getConstellation())));
				sb.append(" ");
			}
			if (friendsModel.getSchwork() != null) {
				sb.append(friendsModel.getSchwork());
			}
			profileCardTextViewInfo.setText(sb.toString());
		}
	}

	/**
	 * Replaces the user topbar with a card in the chat frame. The card shows the head image, name,
	 * gender tag and an info line that updateProfileCard fills, and tapping it opens the profile
	 * just as the topbar does.
	 */
	private void showProfileCard() {
		setUserTopbarVisibility(View.GONE);
		profileCardView = getLayoutInflater().inflate(
				R.layout.layout_talk_profile_card, container, false);
		ImageView ivHead = (ImageView) profileCardView.findViewById(R.id.rvHead);
		SessionModel sessionModel = getSessionModel();
		// The head image is set only when the session has a URL; otherwise the layout's default
		// stays.
		if (!TextUtils.isEmpty(sessionModel.getHeadImgURL())) {
			CommonMethod.setChatHead(sessionModel, null, ivHead);
		}
		TextView tvName = (TextView) profileCardView
				.findViewById(R.id.tvName);
		TextView tvGender = (TextView) profileCardView
				.findViewById(R.id.tvGender);
		// Kept in a field so updateProfileCard can fill it later; hideProfileCard clears it.
		profileCardTextViewInfo = (TextView) profileCardView
				.findViewById(R.id.tvInfo);
		tvName.setText(sessionModel.getTitle());
		ViewDisplayUtils.renderGenderTag(tvGender, sessionModel.getGender(), sessionModel.getTagID());
		profileCardTextViewInfo.setText("");
		container.addView(profileCardView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		profileCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                MeetInActivityNavigation.startProfileActivity(SingleChatActivity.this, new MUser(getSessionModel()));
			}
		});
	}

	/**
	 * Called on every send and on every accepted incoming message. When no card is shown it only
	 * nulls the fields, so repeated calls have no further effect.
	 */
	private void hideProfileCard() {
		if (profileCardView != null) {
			container.removeView(profileCardView);
			setUserTopbarVisibility(View.VISIBLE);
		}
		profileCardView = null;
		profileCardTextViewInfo = null;
	}

	@Override
	protected void sendMessage(String body, int type) {
		// A null body means the text is taken from the input box, which is then cleared. A given
		// body is sent as it is.
		if (body == null) {
			sendTextMessageInternal(getInputText(), type);
			getInputTextView().setText("");
		} else {
			sendTextMessageInternal(body, type);
		}
	}

	private void sendTextMessageInternal(String body, int type) {
		// The message is added to the adapter before it is saved and sent, so the bubble appears
		// at once and testToCreateContact counts it.
		hideProfileCard();
		
		// One timestamp serves as the message id, the request id and the create time; the
		// send-result handler later matches on this id.
		long currentTime = MeetInApplication.getSystemTime();
		TDReqSendMessage message = createMessage(type, body, currentTime);

		// 添加到dao 和adapter处理
		adapter.addSingleChatMessage(new MessageModel(message.getMsg()));
		testToCreateContact();
		resetListView();

		sendMessageInternal(message);
	}

	private void sendMessageInternal(TDReqSendMessage message) {
		// saveMessage is @Background, so this call only queues the save, and the TCP send below
		// goes out without waiting for the write.
		saveMessage(message.getMsg());
		TCPConnectionOp.sendMessage(message);
	}

	/**
	 * Builds the request. From is this user's uid, to is the partner derived from the session id,
	 * and the id, create time and request id all equal currentTime. refreshViewAfterUpload passes
	 * the picture entity's id here, so that send's result matches the same entity.
	 */
	private TDReqSendMessage createMessage(int type, String body,
			long currentTime) {
		TDMessage td = new TDMessage();
		td.setId(currentTime);
		td.setBody(body);
		td.setCreateTime(currentTime);

		td.setFrom(String.valueOf(MeetInSharedPreferences.getUid(this)));
		td.setTo(String.valueOf(CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId())));
		td.setType(type);
		// 与服务器同步的消息

		TDReqSendMessage message = new TDReqSendMessage();
		message.setMsg(td);
		message.setId(String.valueOf(currentTime));
		return message;
	}

	/**
	 * only for send
	 * 
	 * @param td
	 */
	@Background
	void saveMessage(TDMessage td) {
		// check session serialize first
		SessionModel s = getSessionModel();
		// The session row is written on the first send from a session not yet stored. The flag is
		// then set so later sends skip that write, and the message is written after the session.
		if (s.isSerializable() != true) {
			DataBaseManager.createOrUpdateSession(s);
			s.setSerializable(true);
		}

		DataBaseManager.createOrUpdateMessage4Send(td);
	}

	/**
	 * Only shows the picture locally. The entity gets the time as its id, type 1, a placeholder
	 * body and progress 0, and is kept in uploadMap under uploadId. Nothing is saved or sent until
	 * the upload completes. A null bitmap is ignored.
	 */
	@Override
	protected void sendImage(Bitmap bitmap, final String uploadId) {
		if (bitmap != null) {
			long timeStamp = MeetInApplication.getSystemTime();

			Log.d(TAG, "self Message type " + timeStamp);

			MessageModel chatSingleEntity = new MessageModel();
			chatSingleEntity.setId(timeStamp);
			chatSingleEntity.setType(1);
			chatSingleEntity.setFrom(MeetInSharedPreferences.getUid(this));
			chatSingleEntity.setTo(CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId()));
			chatSingleEntity.setBody(getString(R.string.message_picture));
			chatSingleEntity.setCreateTime(timeStamp);
			chatSingleEntity.setBitmap(bitmap);
			chatSingleEntity.setProgress(0);

			uploadMap.put(uploadId, chatSingleEntity);
			adapter.addSingleChatMessage(chatSingleEntity);
			
			testToCreateContact();
			hideProfileCard();
			resetListView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the bus and the upload service before the base teardown, so bus events
		// and upload callbacks stop reaching this screen.
		MeetInApplication.getEventBus().unregister(this);
		uploadReceiver.unregister(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		currentSessionId = null;

	}

   public void onEventMainThread(UISendMessageResult data) {
        // First matches the result by recipient. It then scans the adapter from newest to oldest
        // for a type 1, 4 or 6 entry whose id equals the result id. Status 1 gives the entry the
        // server's id and create time, so later results carrying the old local id no longer match
        // it. Status 2 marks the entry failed and adds a tip with the server's description.
        if (data.getMessage().getTo().equals(CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId()))) {
            for (int i = getAdapter().getCount() - 1; i >= 0; i--) {
                ChatItemEntity entity = getAdapter().getItem(i);
                if (entity.getType() == 1
                        || entity.getType() == 4
                        || entity.getType() == 6) {
                    MessageModel modelMessage = (MessageModel) entity.getData();
                    // onClickResend also passes a status-0 result through here, to show the entry
                    // as sending again.
                    if (data.getId() == modelMessage.getId()) {
                        // status: -1 failed, 0 sending, 1 sent, 2 rejected by server
                        if (data.getStatus() == -1) {
                            modelMessage.setStatus(-1);
                        } else if (data.getStatus() == 0) {
                            modelMessage.setStatus(0);
                        } else if (data.getStatus() == 1) {
                            modelMessage.setId(data.getMessage().getId());
                            modelMessage.setStatus(1);
                            modelMessage.setCreateTime(data.getMessage().getCreateTime());
                            // The adapter is told of the ack only after the entity has been
                            // updated.
                            adapter.onReceiveSendAck(data);
                        } else if (data.getStatus() == 2) {
                            modelMessage.setStatus(-1);
                            getAdapter().addSystemMessage(new ChatMessageTip(data.getDesc()));
                        }
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

	/**
	 * Parses the server response off the UI thread. The TypeToken keeps the generic type that Gson
	 * needs for HDData<HDResUploadResult>. Malformed JSON leaves the result null, which
	 * refreshViewAfterUpload treats as a failed upload.
	 */
	@Background
	void onUploadCompleted(final String uploadId, final int serverResponseCode,
			final String serverResponseMessage) {

		HDData<HDResUploadResult> uploadResult = null;
		Type type = new TypeToken<HDData<HDResUploadResult>>() {
		}.getType();
		Gson gson = new Gson();
		try {
			uploadResult = gson.fromJson(serverResponseMessage, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		// update view
		refreshViewAfterUpload(uploadResult, uploadId);
	}

	@UiThread
	void refreshViewAfterUpload(HDData<HDResUploadResult> uploadResult,
			final String uploadId) {
		MessageModel chatSingleEntity = uploadMap.get(uploadId);
		// An upload this instance did not start (another screen's, or one from before the screen
		// was recreated) has no entry and is ignored, as in the other callbacks.
		if (chatSingleEntity == null) {
			return;
		}
		// Success needs a non-null result, code 0 and an image URL. getData() is dereferenced, so
		// it must be non-null whenever the code is 0.
		if (uploadResult != null && uploadResult.getCode() == 0
				&& uploadResult.getData().getImgURL() != null) {
			chatSingleEntity.setProgress(100);
			chatSingleEntity.setBody(uploadResult.getData().getImgURL());
			chatSingleEntity.setStatus(1);
			// send txt message to server
			TDReqSendMessage message = createMessage(
					1,
					chatSingleEntity.getBody(), chatSingleEntity.getId());
			// The picture message reuses the entity's original id, so its later send result
			// matches this bubble. Its body is now the image URL.
			sendMessageInternal(message);
		} else {
			// 上传失败
			chatSingleEntity.setStatus(-1);
		}
		// The entry is removed after either outcome, so any later callback for this id is ignored.
		uploadMap.remove(uploadId);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ChatAdapterBase getAdapter() {
		return adapter;
	}

	public void onEventMainThread(List<MessageModel> list) {
		Log.d(TAG, "recv message");
		// Each message goes through addMessageModel, which drops those of other sessions;
		// resetListView runs even if none were added.
		for (MessageModel model : list) {
			addMessageModel(model);
		}
		resetListView();
	}

	public void onEventMainThread(UIMessageListRange data) {
		// This is the reply to the query sent in loadHistoryMessage. While the version is still 0,
		// the reply's upper bound becomes the version, so the next load can compute a real range.
		// Messages are added without calling resetListView.
		if (data.getSessionId().equals(getSessionModel().getSessionId())) {
			if (getSessionModel().getVersion() == 0) {
				getSessionModel().setVersion(data.getTo());
			}

			if (data.getList() != null) {
				for (MessageModel model : data.getList()) {
					addMessageModel(model);
				}
			}
		}
	}

	public void onEventMainThread(MessageModel data) {
		addMessageModel(data);
		resetListView();
	}

	public void onEventMainThread(RenameSession data) {
		updateUserTopbar(data.getName());
	}
	
	public void onEventMainThread(UpdateFriendsModel data) {
		// Only updates for the partner are applied; the local friendsModel field is not replaced.
		if (data.getFriendsModel().getId().equals(partnerUid)) {
			updateUserTopbar(data.getFriendsModel());
		}
	}

	private void addMessageModel(MessageModel chatSingleEntity) {
		// Only messages of this session (either way) are added. Messages for other sessions that
		// arrive on the bus are dropped.
		if (getSessionModel().getSessionId().equals(chatSingleEntity.getSessionId())) {
			Log.d(TAG, "recv message");
			// testToCreateContact and hideProfileCard follow the add, so a first incoming message
			// removes the card and may trigger the contact tip.
			adapter.addSingleChatMessage(chatSingleEntity);
			testToCreateContact();
			hideProfileCard();
		}
	}

	@Override
	public void onClickResend(MessageModel message) {
		
		// 让消息状态从HUD到重新发送。
		UISendMessageResult result = new UISendMessageResult();
		result.setId(message.getId());
		result.setMessage(message);
		result.setStatus(0);
		onEventMainThread(result);
		
		TDMessage tdMessage = DataConverter.MessageModel2TDMessage(message);
		TDReqSendMessage reqSendMessage = new TDReqSendMessage();
		reqSendMessage.setId(String.valueOf(tdMessage.getId()));
		reqSendMessage.setMsg(tdMessage);

		TCPConnectionOp.sendMessage(reqSendMessage);
	}

    private void onClickMore() {
        // Closes the soft keyboard if it is showing, then opens a bottom popup with delete,
        // rename, block and cancel. Rename is always hidden, and block is hidden when
        // hideBlockButton returns true.
        if (keyboardListenRelativeLayout.getCurrentState() == KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
            ViewDisplayUtils.toggleKeyboard(this);
        }
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.chat_more_layout, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button deleteButton = (Button) popupWindowView.findViewById(R.id.btnDelete);
        Button renameButton = (Button) popupWindowView.findViewById(R.id.btnRename);
        Button blockButton = (Button) popupWindowView.findViewById(R.id.btnBlock);
        Button cancelButton = (Button) popupWindowView.findViewById(R.id.cancel);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                deleteSession(true);
                mPopupWindow.dismiss();
            }
        });

        renameButton.setVisibility(View.GONE);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MeetInActivityNavigation.startRenameSessionActivity(SingleChatActivity.this, getSessionModel().getSessionId());
                mPopupWindow.dismiss();
            }
        });

        if (hideBlockButton()) {
            blockButton.setVisibility(View.GONE);
        } else {
            blockButton.setVisibility(View.VISIBLE);
        }
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                block();
                mPopupWindow.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPopupWindow.dismiss();
            }
        });

        // The transparent background drawable, together with outside touch, lets a tap outside the
        // popup dismiss it.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
    }

    private boolean hideBlockButton() {
        // A non-numeric partner id leaves id at 0, so the button stays visible. Example: 9500
        // hides it, while 9000 and 10000 do not, because both bounds are exclusive.
        int id = 0;
        try {
            id = Integer.parseInt(partnerUid);
        } catch (Exception e) {
            // non-numeric uid: keep id at 0
        }
        return id > 9000 && id < 10000;
    }

    private void block() {
        // Asks for confirmation, then posts the partner id as blockUser to the block URL. Only on
        // success are the session and the contact deleted locally and the screen closed.
        // deleteSession gets false, so it does not show its toast or finish a second time.
        AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(this);
        builder.setMessage(R.string.confirm_block);
        builder.setTitle(R.string.dialog_default_title);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Map<String, String> param = new HashMap<String, String>();
                param.put("blockUser", partnerUid);
                new SimpleRequest<HDData>(HDData.class, SingleChatActivity.this, 1, UrlManager.getBlockUserUrl(), getString(R.string.loading), param) {
                    @Override
                    public void onSuccess(final HDData data) {
                        CommonMethod.showToast(R.string.blockSomeoneOK);
                        SingleChatActivity.this.deleteSession(false);
                        SingleChatActivity.this.deleteContactIfExist(partnerUid);
                        SingleChatActivity.this.finish();
                    }
                };
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	// The two deletes of a block run one after the other: ORMLite reads a delete's row count with
	// SELECT CHANGES() on the shared connection, which the other delete would answer.
	@Background(serial = "delete")
	void deleteSession(boolean needFeedback) {
		// DeleteSession is posted only when a row was removed. When feedback is requested, the
		// toast and finish follow whatever the result.
		boolean deleted = DataBaseManager.deleteSession(getSessionModel().getSessionId());
		if (deleted) {
			MeetInApplication.getEventBus().post(new DeleteSession(getSessionModel().getSessionId()));
		}
		if (needFeedback) {
			deleteSessionCallback(deleted);
		}
	}
	
	@Background(serial = "delete")
	void deleteContactIfExist(String uid) {
		// BlockSomeone is posted only when a contact row was removed.
		boolean deleted = DataBaseManager.deleteContact(uid);
		if (deleted) {
			MeetInApplication.getEventBus().post(new BlockSomeone(uid));
		}
	}
	
	@UiThread
	void deleteSessionCallback(boolean b) {
		// The flag is not read: the same toast shows and the screen closes in every case.
		CommonMethod.showToast(R.string.deleteChatOk);
		finish();
	}
	
	private void testToCreateContact() {
		// Adds a partner who is not yet a contact once the adapter holds more than ten items,
		// counted by getCount rather than getMessageCount. A tip is added, a missing record is
		// built from the session, and an existing NONE record becomes CONTACT. The record is then
		// written in the background. A record already set to CONTACT no longer passes this check.
		if (friendsModel == null || friendsModel.getType() == FriendsModel.Type.NONE) {
			if (adapter.getCount() > 10) {
				String message = getString(R.string.talksavetocontact);
				adapter.addSystemMessage(new ChatMessageTip(message));
				if (friendsModel == null) {
					friendsModel = new FriendsModel(getSessionModel());
				} else {
					friendsModel.setType(FriendsModel.Type.CONTACT);
				}
				saveThisguyToContact(friendsModel);
			}
		}
		
	}
	
	@Background
	void saveThisguyToContact(FriendsModel friendsModel) {
		// Writes the record off the UI thread; create-or-update covers both a newly built record
		// and a converted one.
		DataBaseManager.createOrUpdateFriend(friendsModel);
	}
}
