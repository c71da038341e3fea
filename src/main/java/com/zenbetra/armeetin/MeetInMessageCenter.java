/*
 * Turns TCP, HTTP and local events, which arrive on the main thread through the app event bus,
 * into requests, database writes and UI-level events. Each connect leads to an auth request built
 * from stored credentials, the push registration ID and the last location. A successful auth
 * stores the server time and sends a sync, which is the first-in variant once per process. Sync,
 * message, friend and profile responses are persisted through DataBaseManager in @Background
 * methods, which post UI events only when the save succeeds (or, for sync, when the data warrants
 * it). Notify packets trigger follow-up queries that carry the locally stored version, and HTTP
 * result codes drive sign-out, the update alert or registration.
 */
package com.zenbetra.armeetin;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.zenbetra.armeetin.chat.UIMessageListRange;
import com.zenbetra.armeetin.chat.UISendMessageResult;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.event.NewNotifyEvent;
import com.zenbetra.armeetin.friends.FriendsManager_;
import com.zenbetra.armeetin.friends.LocalFriendsStatusChange;
import com.zenbetra.armeetin.http.model.HDUpdate;
import com.zenbetra.armeetin.http.model.HTTPResponseNotify;
import com.zenbetra.armeetin.tcp.ConnectionState;
import com.zenbetra.armeetin.tcp.TCPConnectionOp;
import com.zenbetra.armeetin.tcp.model.SendPacketFailed;
import com.zenbetra.armeetin.tcp.model.TCPMessageCommand;
import com.zenbetra.armeetin.tcp.model.TDPostNotify;
import com.zenbetra.armeetin.tcp.model.TDReqAuth;
import com.zenbetra.armeetin.tcp.model.TDReqFriendProfileQuery;
import com.zenbetra.armeetin.tcp.model.TDReqFriendQuery;
import com.zenbetra.armeetin.tcp.model.TDReqMessageQuery;
import com.zenbetra.armeetin.tcp.model.TDReqSendMessage;
import com.zenbetra.armeetin.tcp.model.TDReqSync;
import com.zenbetra.armeetin.tcp.model.TDReqSync4FirstIn;
import com.zenbetra.armeetin.tcp.model.TDResAuth;
import com.zenbetra.armeetin.tcp.model.TDResFriendChange;
import com.zenbetra.armeetin.tcp.model.TDResFriendNotify;
import com.zenbetra.armeetin.tcp.model.TDResMessageList;
import com.zenbetra.armeetin.tcp.model.TDResMessageListRange;
import com.zenbetra.armeetin.tcp.model.TDResMessageNotify;
import com.zenbetra.armeetin.tcp.model.TDResNewSuggestFriend;
import com.zenbetra.armeetin.tcp.model.TDResSendMessage;
import com.zenbetra.armeetin.tcp.model.TDResSync;
import com.zenbetra.armeetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.armeetin.tcp.model.TDResUserProfileNotify;
import com.zenbetra.armeetin.tcp.model.UINotifyCommand;
import com.zenbetra.armeetin.thirdpartypush.MeetinNotification;
import com.zenbetra.armeetin.thirdpartypush.PushManager;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DataConverter;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class MeetInMessageCenter {

	public MeetInMessageCenter() {
		MeetInApplication.getEventBus().register(this);
	}

	/**
	 * Authentication runs again after every connect and reconnect (a reconnect connects, so it
	 * posts CONNECTED too), because a new TCP session starts unauthenticated.
	 */
	public void onEventMainThread(ConnectionState data) {

		switch (data.getType()) {
		case CONNECTED: {
			sendAuth();
			break;
		}
		default:
			break;
		}
	}

	private void sendAuth() {
		TDReqAuth auth = new TDReqAuth();
		// The numeric uid is turned into a string by appending it to an empty string.
		auth.setUid(MeetInSharedPreferences.getUid(MeetInApplication
				.getContext()) + "");
		auth.setToken(MeetInSharedPreferences.getToken(MeetInApplication
				.getContext()));
		auth.setDeviceToken(PushManager
				.getRegistrationID(MeetInApplication.getContext()));
		auth.setLang("CN");

		// getLastLocation returns the SDK's AMapLocation, so the casts below hold. With a cached
		// fallback, province and city still come from the SDK's fix, and only latitude and
		// longitude come from the cache.
		Location location = MeetInLocationManager
				.getLastLocation(MeetInApplication.getContext());
		auth.setPr(((AMapLocation) location).getProvince());
		auth.setCt(((AMapLocation) location).getCity());
		auth.setLat(location.getLatitude() + "");
		auth.setLng(location.getLongitude() + "");
		TCPConnectionOp.sendAuth(auth);
	}

	public void onEventMainThread(TDResAuth data) {
		if (data.isAuth()) {
			// The server time is stored before any sync goes out.
			MeetInApplication.setSystemTime(data.getTime());
			TDReqSync sync = new TDReqSync();
			// firstIn is cleared as soon as the first-in variant is chosen, so only the first
			// successful auth after the flag is set sends TDReqSync4FirstIn; later reconnects send
			// a plain TDReqSync.
			if (MeetInApplication.firstIn) {
				sync = new TDReqSync4FirstIn();
				MeetInApplication.firstIn = false;
			}
			TCPConnectionOp.sendSync(sync);

		}
	}

	public void onEventMainThread(TDResSync data) {
		saveSync(data);
	}

	@Background
	void saveSync(TDResSync data) {
		// The whole sync is saved first, so listeners reacting to the commands posted below read
		// data that is already stored.
		DataBaseManager.saveData(data);

		// A friends refresh is posted only for a non-empty friend list, whereas any non-null
		// session, even an empty one, raises the message notification flag.
		if (data.getFrids() != null && data.getFrids().getFrids() != null
				&& !data.getFrids().getFrids().isEmpty()) {
			MeetInApplication.getEventBus().post(
					new UINotifyCommand(
							UINotifyCommand.Type.Friends));
		}
		if (data.getSession() != null) {
			MeetInSharedPreferences.setHasNewNotify4Message(true);
			MeetInApplication.getEventBus().post(new NewNotifyEvent());
			MeetInApplication.getEventBus().post(
					new UINotifyCommand(UINotifyCommand.Type.Session));
		}
	}

	public void onEventMainThread(TDResSendMessage data) {
		onRecvMessageAck(data);
	}

	@Background
	void onRecvMessageAck(TDResSendMessage data) {
		// Code 0 marks the message sent and posts status 1. Code 1 with a message marks it failed
		// and posts status 2 with the server's description. Any other code, or code 1 without a
		// message, changes nothing and posts nothing.
		if (data.getCode() == 0) {

			DataBaseManager.updateMessageSuccess(data.getId(), data.getMsg());

			MessageModel model = new MessageModel(data.getMsg());
			UISendMessageResult result = new UISendMessageResult();
			result.setId(data.getId());
			result.setMessage(model);
			result.setStatus(1);
			MeetInApplication.getEventBus().post(result);
		} else if (data.getCode() == 1 && data.getMsg() != null) {
			DataBaseManager.updateMessageSendStatusFail(data.getId());
			MessageModel model = new MessageModel(data.getMsg());

			UISendMessageResult result = new UISendMessageResult();
			result.setId(data.getId());
			result.setDesc(data.getDesc());
			result.setMessage(model);
			result.setStatus(2);
			MeetInApplication.getEventBus().post(result);
		}
	}

	public void onEventMainThread(SendPacketFailed data) {
		onRecvMessageFailed(data);
	}

	@Background
	void onRecvMessageFailed(SendPacketFailed data) {
		// Only failed TDReqSendMessage packets are handled; other packet types are ignored. The
		// string id is parsed to a long, and status -1 separates a transport failure from a server
		// rejection, which is status 2.
		if (data.getData().getClass().equals(TDReqSendMessage.class)) {
			TDReqSendMessage tdReqSendMessage = (TDReqSendMessage) data
					.getData();

			DataBaseManager
					.updateMessageSendStatusFail(Long
							.parseLong(tdReqSendMessage.getId()));

			MessageModel messageModel = new MessageModel(
					tdReqSendMessage.getMsg());
			UISendMessageResult result = new UISendMessageResult();
			result.setId(Long.parseLong(tdReqSendMessage.getId()));
			result.setStatus(-1);
			result.setMessage(messageModel);
			MeetInApplication.getEventBus().post(result);
		}
	}

	public void onEventMainThread(TDResMessageNotify data) {
		onMessageNotify(data);
	}

	@Background
	void onMessageNotify(TDResMessageNotify data) {
		SessionModel session = DataBaseManager.getSession(data.getSessionid());
		TDReqMessageQuery messageQuery = new TDReqMessageQuery();
		messageQuery.setSessionid(data.getSessionid());
		// Version 0 is used when the session is not stored yet, for example for the first message
		// of a new session.
		messageQuery.setVersion(session != null ? session.getVersion() : 0);
		TCPConnectionOp.sendMessageQuery(messageQuery);

	}

	public void onEventMainThread(TDResMessageList data) {
		// The notification flag and event are set on the main thread right away, before the list
		// is saved in the background.
		MeetInSharedPreferences.setHasNewNotify4Message(true);
		MeetInApplication.getEventBus().post(new NewNotifyEvent());
		onMessageList(data);

		if (!CommonMethod.isApplicationOnTop(MeetInApplication.getContext()))// 不在最前端显示在notify
		{
			MeetinNotification.notifyMessage(
					null,
					MeetInApplication.getContext().getResources()
							.getString(R.string.app_name), "你收到了一条消息",
					"你收到了一条消息");
		}

	}

	public void onEventMainThread(TDPostNotify data) {
		// Post notifications use their own flag but the same NewNotifyEvent and system
		// notification text as messages.
		MeetInSharedPreferences.setHasNewNotify4Posts(true);
		MeetInApplication.getEventBus().post(new NewNotifyEvent());
		if (!CommonMethod.isApplicationOnTop(MeetInApplication.getContext())) {
			MeetinNotification.notifyMessage(
					null,
					MeetInApplication.getContext().getResources()
							.getString(R.string.app_name), "你收到了一条消息",
					"你收到了一条消息");
		}
	}

	@Background
	void onMessageList(TDResMessageList data) {
		// The list is converted before the save but is posted only when saveData4102 reports
		// success.
		List<MessageModel> list = DataConverter.TDMessage2MessageModel(data
				.getMsgs());
		if (DataBaseManager.saveData4102(data)) {
			MeetInApplication.getEventBus().post(list);
		}
	}

	public void onEventMainThread(TDResMessageListRange data) {
		onMessageRangeList(data);
	}

	@Background
	void onMessageRangeList(TDResMessageListRange data) {
		// Unlike onMessageList, the conversion runs only after a successful save; the range
		// carries the session id and the "to" bound from the response.
		if (DataBaseManager.createOrUpdateMessage(data)) {
			List<MessageModel> list = DataConverter.TDMessage2MessageModel(data
					.getMsgs());
			UIMessageListRange range = new UIMessageListRange();
			range.setList(list);
			range.setSessionId(data.getSessionid());
			range.setTo(data.getTo());
			MeetInApplication.getEventBus().post(range);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(TDResNewSuggestFriend data) {
		onNewSuggestFriend(data);
	}

	@Background
	void onNewSuggestFriend(TDResNewSuggestFriend data) {
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(TDResFriendNotify data) {
		// The friend query carries the stored friends data version, and its reply is handled as a
		// TDResFriendChange.
		TDReqFriendQuery friendQuery = new TDReqFriendQuery();
		friendQuery
				.setVersion(MeetInSharedPreferences.getDataVersion(
						MeetInApplication.getContext(), TCPMessageCommand.KEY_DATAVERSION_FRIDS));
		TCPConnectionOp.sendFriendQuery(friendQuery);
	}

	public void onEventMainThread(TDResFriendChange data) {
		onFriendChange(data);
	}

	@Background
	void onFriendChange(TDResFriendChange data) {
		// A UI refresh is posted only when the database reports that a friend was created or
		// updated.
		if (DataBaseManager.createOrUpdateFriend(data)) {
			MeetInApplication.getEventBus().post(
					new UINotifyCommand(UINotifyCommand.Type.Friends));
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(TDResUserProfileNotify data) {
		TDReqFriendProfileQuery profileQuery = new TDReqFriendProfileQuery();
		// The profile query uses its own stored version key, separate from the friends list
		// version.
		profileQuery.setVersion(MeetInSharedPreferences.getDataVersion(
				MeetInApplication.getContext(), TCPMessageCommand.KEY_DATAVERSION_FRIDSPROFILE));
		TCPConnectionOp.sendFriendProfileQuery(profileQuery);
	}

	public void onEventMainThread(TDResUserInfoChange data) {
		onUserInfoChanged(data);
	}

	@Background
	void onUserInfoChanged(TDResUserInfoChange data) {
		// The same createOrUpdateFriend used for friend changes stores the user info, but the
		// refresh posted here is Profile rather than Friends.
		if (DataBaseManager.createOrUpdateFriend(data)) {
			MeetInApplication.getEventBus().post(
					new UINotifyCommand(UINotifyCommand.Type.Profile));
		}
	}

	public void onEventMainThread(HTTPResponseNotify notify) {
		// 403 signs the user out (token, uid and stored data cleared, TCP link dropped) before sending
		// them to register again. 8888 drops the link and shows the update alert. 450 only opens
		// registration.
		if (notify.getCode() == HTTPResponseNotify.TOKEN_EXPIRED) {
			MeetInApplication.quit(false);
			MeetInActivityNavigation.startRegisterActivity(MeetInApplication
					.getContext());
		} else if (notify.getCode() == HTTPResponseNotify.UPDATE_NOTIFY) {
			// The link is dropped before the cast, so it stays down even when the payload is not
			// an HDUpdate and the alert never opens.
			MeetInApplication.getTcpConnectionManager().disconnect();
			// A ClassCastException from a mismatched payload is caught and printed, and no alert
			// opens.
			try {
				HDUpdate update = (HDUpdate) notify.getData();
				if (update != null) {
					MeetInActivityNavigation.startAlertActivity(
							MeetInApplication.getContext(), update.getUrl(),
							update.getFeature());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (notify.getCode() == HTTPResponseNotify.NEED_LOGIN) {
			MeetInActivityNavigation.startRegisterActivity(MeetInApplication
					.getContext());
		}
	}

	public void onEventMainThread(LocalFriendsStatusChange data) {
		// A local status change only triggers a friend reload through the generated manager; the
		// returned value is not used here.
		FriendsManager_.getInstance_(MeetInApplication.getContext())
				.getFriends();
	}
}
