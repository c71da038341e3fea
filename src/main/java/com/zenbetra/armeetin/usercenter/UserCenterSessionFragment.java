/*
 * Shows the signed-in user's profile card above a swipeable list of chat sessions read from the
 * local database, and keeps that list in step with the app's event bus. initView creates the
 * shared dataSource list and the adapter, wires the swipe menus and row clicks, then loads
 * sessions on a background thread and hands them to the UI thread. Handlers for new messages,
 * deletions, renames and friend updates edit dataSource in place on the main thread and notify the
 * adapter. refresh shows or hides the empty-state text from the adapter count.
 */
package com.zenbetra.armeetin.usercenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.chat.SessionAdapter;
import com.zenbetra.armeetin.chat.SingleChatActivity;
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
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;
import com.zenbetra.armeetin.model.UIMessageNotify;
import com.zenbetra.armeetin.ui.view.NicknameGenderLinearLayout;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DateUtils;
import com.zenbetra.armeetin.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_center_session)
public class UserCenterSessionFragment extends Fragment {

	@ViewById(R.id.listView)
	SwipeMenuListView listView;
	@ViewById(R.id.text_user_center_no_data)
	TextView userCenterNoData;
	/**
	 * Built in initView rather than injected, because its field initializers call getView(), which
	 * needs the inflated layout.
	 */
	UserProfileView profileView;
	private SessionAdapter adapter;
	/**
	 * This is the same list instance the adapter was given, so it is only changed in place and is
	 * assigned only in initView. A new list would leave the adapter showing the old one.
	 */
	private List<SessionModel> dataSource;

	@AfterViews
	void initView() {
		profileView = new UserProfileView();
		dataSource = new ArrayList<>();
		adapter = new SessionAdapter(getActivity(), dataSource);
		listView.setAdapter(adapter);
		setUpListView();
		// The load runs in the background and posts its result back to the UI thread, so the list
		// stays empty until loadSessionSuccess runs.
		loadSessionFromDB();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored user info on each resume, so changes to it show when the fragment
		// comes back.
		profileView.render();
	}

	private void setUpListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// rows of view type 1 also offer blocking the other user
				if (menu.getViewType() == 1) {
					SwipeMenuItem blockItem = new SwipeMenuItem(
							getActivity());
					blockItem.setBackground(new ColorDrawable(Color
							.parseColor("#18212b")));
					blockItem.setWidth(DisplayUtils.dp2px(getActivity(), 65));
					blockItem
							.setIcon(R.drawable.usercenter_session_block);
					blockItem.setTitle(R.string.blockSomeone);
					blockItem.setTitleColor(Color.WHITE);
					blockItem.setTitleSize(DisplayUtils.sp2px(getActivity(), 4));
					menu.addMenuItem(blockItem);
				}
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#f67264")));
				deleteItem.setWidth(DisplayUtils.dp2px(getActivity(), 65));
				deleteItem.setIcon(R.drawable.usercenter_session_delete);
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(DisplayUtils.sp2px(getActivity(), 4));
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index counts menu items in the order create added them. For view type 1, 0 is
				// block and 1 is delete; for any other type, the only item, 0, is delete.
				SessionModel item = adapter.getItem(position);
				if (menu.getViewType() == 1) {
					switch (index) {
					case 0:
						block(item);
						break;
					case 1:
						deleteSession(item);
						break;
					}
				} else {
					switch (index) {
					case 0:
						deleteSession(item);
						break;
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionModel sessionModel = adapter.getItem(position);
				// Clears the unread flag in the database in the background and on the in-memory
				// model, so the row updates at once without a reload.
				if (sessionModel.isHasNew()) {
					setSessionRead(sessionModel.getSessionId());
					sessionModel.setHasNew(false);
					adapter.notifyDataSetChanged();
				}
				MeetInActivityNavigation.startSingleChatActivity(getActivity(), sessionModel);
			}
		});

	}

	@Background
	void setSessionRead(String sessionId) {
		DataBaseManager.setSessionRead(sessionId);
	}

	private void block(final SessionModel model) {
		Map<String, String> map = new HashMap();
		// The blocked user's id is derived from the session id, and the same derivation is
		// repeated for the contact deletion.
		map.put("blockUser", CommonMethod.getOtherIdFromSessionId(model.getSessionId()));
		// Local cleanup happens only in onSuccess, after the server answers the block request.
		new SimpleRequest<HDData>(HDData.class, getActivity(), Request.Method.POST, UrlManager.getBlockUserUrl(), getString(R.string.loading), map) {
			@Override
			public void onSuccess(HDData resp) {
				CommonMethod.showToast(R.string.blockSomeoneOK);
				deleteSession(model);
				deleteContactIfExist(CommonMethod.getOtherIdFromSessionId(model.getSessionId()));
			}
		};
	}

    /**
     * Runs on the serial "delete" background queue, so deletions run one at a time in call order.
     * The UI list changes only after the database call, through deleteSessionCallback on the UI
     * thread.
     */
    @Background(serial = "delete")
	void deleteSession(SessionModel model){
		DataBaseManager.deleteSession(model.getSessionId());
		deleteSessionCallback(model);
	}

	// After deleteSession, as SingleChatActivity's: the row count is read from the shared connection
	@Background(serial = "delete")
	void deleteContactIfExist(String uid) {
		boolean deleted = DataBaseManager.deleteContact(uid);
		if (deleted) {
			// BlockSomeone is posted only when a contact row was actually removed, so blocking a
			// user with no contact entry sends no event.
			MeetInApplication.getEventBus().post(new BlockSomeone(uid));
		}
	}

	@UiThread
	void deleteSessionCallback(SessionModel model){
		dataSource.remove(model);
		// Runs after the remove, so the empty text is judged on the shortened list.
		refresh();
		adapter.notifyDataSetChanged();
		CommonMethod.showToast(R.string.deleteChatOk);
	}

	@Background
	void loadSessionFromDB(){
		List<SessionModel> list = DataBaseManager.getSession();
		// A null result leaves the current list as it is, while an empty list clears it.
		if(list != null){
			loadSessionSuccess(list);
		}
	}

	@UiThread
	void loadSessionSuccess(List<SessionModel> list){
		// Replaced in place to keep the adapter's reference. For example, a shown list of 3
		// sessions becomes whatever the database returned.
		dataSource.clear();
		dataSource.addAll(list);
		refresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered in onAttach and removed in onDetach, so events can arrive before initView has
		// created dataSource. That is why the handlers check dataSource for null.
		MeetInApplication.getEventBus().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MeetInApplication.getEventBus().unregister(this);
	}

	public void onEventMainThread(List<MessageModel> listMessageModel) {
		if (listMessageModel!=null && listMessageModel.size()>0 && dataSource != null) {
			// Only the last message in the batch is applied. For a batch of 5, index 4 sets the
			// session's text and time.
			MessageModel messageModel = listMessageModel.get(listMessageModel.size()-1);
			updateSessionLastMessage(messageModel);
		}
	}

	public void onEventMainThread(UIMessageNotify notify) {
		if (dataSource != null) {
			MessageModel messageModel = notify.getMessageModel();
			updateSessionLastMessage(messageModel);
		}
	}

	public void onEventMainThread(DeleteSession notify) {
		if (dataSource != null) {
			boolean isFound = false;
			for (Iterator<SessionModel> iterator = dataSource.iterator(); iterator.hasNext();){
				SessionModel next = iterator.next();
				// Removes at most the first match, through the iterator, which avoids a
				// ConcurrentModificationException during the loop.
				if (next.getSessionId().equals(notify.getSessionID())) {
					iterator.remove();
					isFound = true;
					break;
				}
			}
			if (isFound) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onEventMainThread(RenameSession notify) {
		boolean isFound = false;
		if (dataSource != null && dataSource.size() > 0) {
			for (SessionModel model : dataSource) {
				if (model.getSessionId().equals(notify.getSessionID())) {
					isFound = true;
					// Only the title changes; the list order and unread state stay as they are.
					model.setTitle(notify.getName());
					break;
				}
			}
			if (isFound) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onEventMainThread(UpdateFriendsModel updateFriendsModel) {
		boolean isFound = false;
		FriendsModel friendsModel = updateFriendsModel.getFriendsModel();
		if (dataSource != null && dataSource.size() > 0) {
			for (SessionModel model : dataSource) {
				// The friend's session is found by turning the friend id into a session id.
				if (model.getSessionId().equals(CommonMethod.getSessionId(friendsModel.getId()))) {
					isFound = true;
					model.setTitle(friendsModel.getNickName());
					model.setHeadImgURL(friendsModel.getHeadImgURL());
					break;
				}
			}
			if (isFound) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void updateSessionLastMessage(MessageModel messageModel) {
		boolean hasFound = false;
		for(SessionModel model : dataSource){
			if(model.getSessionId().equals(messageModel.getSessionId())){
				hasFound = true;
				model.setDescribe(CommonMethod.getTextFromMessage(messageModel));
				if (!messageModel.getSessionId().equals(SingleChatActivity.currentSessionId)) {
					model.setHasNew(true);
				}
				model.setTime(messageModel.getCreateTime());
				// Moves the session to the top: with sessions [A, B, C] and a message for C, the
				// list becomes [C, A, B]. The break that follows stops iteration over the changed
				// list.
				dataSource.remove(model);
				dataSource.add(0, model);
				break;
			}
		}
		// Runs on both paths. When nothing matched, the list is unchanged here, and
		// loadSessionSuccess calls refresh again after the reload.
		refresh();
		if (!hasFound) {
			// 如果这个消息的anotherId不在这个会话的列表里，则从数据库里重新拉一些
			loadSessionFromDB();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void refresh(){
		// A null adapter counts as empty, so the empty text is shown.
		if(adapter == null || adapter.getCount() == 0){
			userCenterNoData.setVisibility(View.VISIBLE);
		}else{
			userCenterNoData.setVisibility(View.GONE);
		}
	}


	/*****************************
	 * 个人信息
	 *******************************/
	public class UserProfileView implements View.OnClickListener {
		/**
		 * These initializers run on construction and call getView(), so UserProfileView may only
		 * be created after the fragment's view exists, as initView does.
		 */
		ImageView imgUserHead = (ImageView) getView().findViewById(R.id.imgUserHead);
		NicknameGenderLinearLayout nicknameGenderLinearLayout = (NicknameGenderLinearLayout) getView().findViewById(R.id.userInfos);
		TextView txtAge = (TextView) getView().findViewById(R.id.txtAge);
		TextView txtSchool = (TextView) getView().findViewById(R.id.txtSchool);
		TextView btnEnter = (TextView) getView().findViewById(R.id.btnEnterProfileEditor);

		public UserProfileView() {
			// The whole card and the edit button share this listener, so either one opens the
			// profile screen.
			getView().findViewById(R.id.card).setOnClickListener(this);
			btnEnter.setOnClickListener(this);
			render();
		}

		public void render() {
			MUser user = MeetInApplication.getMyInfo().getmUser();
			MUserDetail userDetail = MeetInApplication.getMyInfo().getmDetil();
			RoundedImageView.displayImage(user.getHeadImgURL(), imgUserHead);
			nicknameGenderLinearLayout.setText(user);

			// Age and constellation text is built from the stored birthday and constellation.
			txtAge.setText(DateUtils.formatAgeAndConstellation(userDetail.getBirthday(), userDetail.getConstellation()));
			txtSchool.setText(userDetail.getSchwork());
		}

		@Override
		public void onClick(View v) {
			// The current user's MUser is read at click time, not cached from render.
			MeetInActivityNavigation.startProfileActivity(getActivity(), MeetInApplication.getMyInfo().getmUser());
		}
	}
}
