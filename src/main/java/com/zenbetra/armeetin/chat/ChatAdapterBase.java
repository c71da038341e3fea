/*
 * Backs the chat list with ChatItemEntity rows of three kinds: messages, time tips (type 2) and
 * system tips (type 11). addChatMessage drops unsupported types and ids already seen, keeps rows
 * ordered by creation time and inserts a time tip when neighbouring messages are more than five
 * minutes apart, while add and addAll throw so no row skips these rules. getView builds only the
 * tip rows here; getMessageItemView inflates message layouts and attaches a holder chosen by view
 * type. Send acks and send-state updates change the seen-id set and message status in place.
 */
package com.zenbetra.armeetin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.ui.view.LoadingImageView;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class ChatAdapterBase extends ArrayAdapter<ChatItemEntity> implements View.OnClickListener {
	/**
	 * Five minutes in milliseconds, 300000; wider gaps between messages get a time tip.
	 */
	private final int TIME_INTERVAL = 5 * 60 * 1000;
	/**
	 * Holder for message rows; only the views present in the inflated layout are filled in.
	 */
	public static class ChatItemViewHolder {
		public ImageView headImage;
		public TextView messageView;
		public LoadingImageView picView;
		public ImageView largeFaceImageView;
		public ProgressBar sendProgressBar;
		public ImageButton reSendButton;
		public Object data;
		
	}
	
	public static class TimeTipHolder {
		public TextView timeTip;
	}
	
	public static class ChatItemViewActivityHolder {
		public TextView title;
		public TextView desc;
		public ImageView imageView;
		public Object data;
	}
	
	public static class ChatItemViewActivityPosHolder {
		public TextView title;
		public ImageView imageView;
		public ImageView head;
	}
	
	/**
	 * Ids of every message accepted by addChatMessage; it blocks duplicates and gives the message
	 * count.
	 */
	private HashSet<Long> messageIdSet = new HashSet<>();
	
	public ChatAdapterBase(Context context) {
		super(context, 0);
	}
	
	/** The number of message rows (time and system tips not counted). */
	public int getMessageCount() {
		return messageIdSet.size();
	}

	/**
	 * Earliest time among all non-tip rows, system tips included; with no such row, the current
	 * time is returned.
	 */
	public long getLastHistoryMessage() {
		long time = new Date().getTime();
		for (int i = 0; i < getCount(); i++) {
			ChatItemEntity entity = getItem(i);
			// type 2 is a time tip
			if (entity.getType() == 2) {
				continue;
			} else {
				if (time > entity.getTime()) {
					time = entity.getTime();
				}
			}
		}
		return time;
	}
	
	public int getViewTypeCount() {
		return 1;
	}
	
	/**
	 * 2 for time tips and 0 for every other row.
	 */
	public int getBaseViewType(int position) {
		int type = 0;
		ChatItemEntity message = getItem(position);
		if (message.getType() == 2) {
			return 2;
		}
		return type;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemEntity historyEntity = getItem(position);
		View view = null;
		// Only time tips (2) and system tips (11) are built here; any other type returns the null
		// initial value.
		switch (historyEntity.getType()) {
		case 2:
			view = getTimeTipView((ChatTimeTip)historyEntity.getData(), convertView, parent);
			break;
		case 11:
			view = getSystemMessageView((ChatMessageTip)historyEntity.getData(), convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}
	
	public boolean isEnabled(int position) {
		return true;
	}
	
	public int getCount() {
		return super.getCount();
	}
	
	/**
	 * Inflates and attaches a holder only when no view is recycled; a recycled view comes back
	 * unchanged, its holder still in the tag. Types 7/8 and 9/10 get activity holders, 0/5 and 1/6
	 * text rows, 3 and 4 picture rows, and anything else throws.
	 */
	protected View getMessageItemView(View convertView, ViewGroup parent, int position) {
		if (convertView == null) {
			int messageType = getItemViewType(position);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (7 == messageType || 8 == messageType) {
				
				if (7 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_left_activitypos, parent, false);
				}
				else if (8 == messageType ) {
					convertView = inflater.inflate(R.layout.chat_item_right_activitypos, parent, false);
				}
				ChatItemViewActivityPosHolder holder = new ChatItemViewActivityPosHolder();
				holder.head = (ImageView)convertView.findViewById(R.id.headImage);
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
				
			} else if (9 == messageType || 10 == messageType) {
				
				if (9 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_left_activity, parent, false);
				}
				else if (10 == messageType ) {
					convertView = inflater.inflate(R.layout.chat_item_left_activity, parent, false);
				}
				
				ChatItemViewActivityHolder holder = new ChatItemViewActivityHolder();
				holder.desc = (TextView)convertView.findViewById(R.id.tvDesc);
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
				
			}
			else {
				ChatItemViewHolder holder = new ChatItemViewHolder();
				if (0 == messageType || 5 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_left, parent, false);
					holder.largeFaceImageView = (ImageView)convertView.findViewById(R.id.largeFaceImage);
				} else if (1 == messageType || 6 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_right, parent, false);
					holder.reSendButton = (ImageButton)convertView.findViewById(R.id.reSendButton);
					holder.sendProgressBar = (ProgressBar)convertView.findViewById(R.id.sendProgress);
					holder.largeFaceImageView = (ImageView)convertView.findViewById(R.id.largeFaceImage);
				} else if (3 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_left_pic, parent, false);
				} else if (4 == messageType) {
					convertView = inflater.inflate(R.layout.chat_item_right_pic, parent, false);
					holder.reSendButton = (ImageButton)convertView.findViewById(R.id.reSendButton);
					holder.sendProgressBar = (ProgressBar)convertView.findViewById(R.id.sendProgress);
				} else {
					throw new UnsupportedOperationException("getMessageItemView error type");
				}
				holder.headImage = (ImageView)convertView.findViewById(R.id.headImage);
				// These views are optional per layout, so each is set only when found; picture and
				// resend taps go to this adapter's onClick.
				View messageView = convertView.findViewById(R.id.messageView);
				if (messageView != null) {
					holder.messageView = (TextView)messageView;
				}
				View picView = convertView.findViewById(R.id.picView);
				if (picView != null) {
					holder.picView = (LoadingImageView)picView;
					holder.picView.setOnClickListener(this);
				}
				View reSendButton = convertView.findViewById(R.id.reSendButton);
				if (reSendButton != null) {
					holder.reSendButton = (ImageButton)reSendButton;
					holder.reSendButton.setOnClickListener(this);
				}
				convertView.setTag(holder);
			}
		}
		return convertView;
	}
	
	/**
	 * Returns where the message should go: it is shifted by one when a tip lands in front of it.
	 * No tip is added next to an existing tip or into an empty list. Example: previous row at
	 * 10:00 and new message at 10:06 is 6 minutes > 5, so a 10:06 tip goes at position and the
	 * message at position + 1.
	 */
	protected int insertTimeTip(int position, long nowTime) {
		boolean ok = true;
		if (position > 0 && position - 1 < getCount()) {
			ChatItemEntity historyEntityNear = getItem(position - 1);
			if (historyEntityNear.getType() == 2) {
				ok = false;
			}
		}
		if (ok) {
			// The position > 0 guard means the next-row check is skipped at the head.
			if (position > 0 && position + 1 < getCount()) {
				ChatItemEntity historyEntityNear = getItem(position + 1);
				if (historyEntityNear.getType() == 2) {
					ok = false;
				}
			}
		}
		
		if (ok && getCount() > 0) {
			// At the head the tip takes the old first row's time: new message 9:00 before a 9:10
			// row gives a 9:10 tip at 0, then the message is inserted at 0, ahead of the tip.
			if (position == 0) {
				ChatItemEntity historyEntityNear = getItem(position);
				if (historyEntityNear.getTime() - nowTime > TIME_INTERVAL) {
					ChatTimeTip timeTip = new ChatTimeTip(historyEntityNear.getTime());
					ChatItemEntity entity = new ChatItemEntity(2, timeTip);
					insert(entity, position);
				}
			} else {
				ChatItemEntity historyEntityNear = getItem(position - 1);
				if (nowTime - historyEntityNear.getTime() > TIME_INTERVAL) {
					ChatTimeTip timeTip = new ChatTimeTip(nowTime);
					ChatItemEntity entity = new ChatItemEntity(2, timeTip);
					insert(entity, position);
					position += 1;
				}
			}
		}
		return position;
	}
	
	protected View getTimeTipView(ChatTimeTip timeTip, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chat_item_tip, parent, false);
			TimeTipHolder holder = new TimeTipHolder();
			holder.timeTip = (TextView)convertView.findViewById(R.id.chatTip);
			convertView.setTag(holder);
		}
		TimeTipHolder holder = (TimeTipHolder)convertView.getTag();
		holder.timeTip.setText(timeTip.getTimeTip());
		return convertView;
	}
	
	protected View getSystemMessageView(ChatMessageTip chatMessageTip, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chat_item_system_tip, parent, false);
		}
		// No holder is kept, so the text view is looked up on every bind.
		TextView msgView = (TextView)convertView.findViewById(R.id.tvMessage);
		msgView.setText(chatMessageTip.getMessage());
		return convertView;
	}
	
	/**
	 * On status 1 the id the ack refers to is swapped for the returned message's id, so a later
	 * copy under the new id is rejected; other statuses change nothing.
	 */
	protected void onReceiveSendAck(UISendMessageResult ack) {
		if (ack.getStatus() == 1) {
			messageIdSet.remove(ack.getId());
			messageIdSet.add(ack.getMessage().getId());
		}
	}
	
	/**
	 * Inserted before the first row whose time is equal or later, so equal times go in front of
	 * existing rows; the id is recorded before the tip and row are inserted.
	 */
	public void addChatMessage(MessageModel message, int messageType) {
		if (!supportType(message.getType()) || messageIdSet.contains(message.getId())) {
			return;
		}
		messageIdSet.add(message.getId());
		int position = getCount();
		for (int i = 0; i < getCount(); i++) {
			ChatItemEntity historyEntity = getItem(i);
			if (message.getCreateTime() <= historyEntity.getTime()) {
				position = i;
				break;
			}
		}
		position = insertTimeTip(position, message.getCreateTime());
		ChatItemEntity chatHistoryEntity = new ChatItemEntity(messageType, message);
		chatHistoryEntity.setTime(message.getCreateTime());
		insert(chatHistoryEntity, position);
	}
	
	/**
	 * Always appended with the current system time, with no duplicate check and no time tip, and
	 * not counted in getMessageCount.
	 */
	public void addSystemMessage(ChatMessageTip chatMessageTip) {
		int position = getCount();
		ChatItemEntity chatHistoryEntity = new ChatItemEntity(11, chatMessageTip);
		chatHistoryEntity.setTime(MeetInApplication.getSystemTime());
		insert(chatHistoryEntity, position);
	}
	
	/**
	 * Blocked so every row goes through addChatMessage or addSystemMessage and keeps order, tips
	 * and ids consistent.
	 */
	public void add(ChatItemEntity object) {
		throw new UnsupportedOperationException("ChatAdapterBase doesn't allow add, please invoke addChatMessage...");
	}
	
	@Override
	public void addAll(Collection<? extends ChatItemEntity> collection) {
		throw new UnsupportedOperationException("ChatAdapterBase doesn't allow addAll, please invoke addChatMessage...");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picView) {
			// The view tag must hold the row position in a form Integer.parseInt accepts, or this
			// throws.
			int position = Integer.parseInt(v.getTag().toString());
			ChatItemEntity item = getItem(position);
			if (item.getData() instanceof MessageModel) {
				MessageModel entity = (MessageModel)item.getData();
				if (entity.getBody() == null) {
					return;
				}
				
				// The large view opens only for type-1 messages that are fully loaded (progress
				// 100) and have a body.
				if (entity.getType() == 1 && entity.getProgress() == 100) {
					MeetInActivityNavigation.startBigPictureActivity(getContext(), entity.getBody(), null);
				}
			}
		} else if (v.getId() == R.id.reSendButton) {
		}
	}
	
	protected boolean isMessage(int type) {
		if (2 == type) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Searches from the end, where recent sends are, updates the first matching id and refreshes;
	 * an unknown id changes nothing.
	 */
	public void updateItemSendState(int messageId, int state) {
		for (int i = getCount() - 1; i >= 0; i--) {
			ChatItemEntity entity = getItem(i);
			// Time tips (2) and system messages (11) carry no MessageModel and are skipped before
			// the cast.
			if (entity.getType() == 2 || entity.getType() == 11) {
				continue;
			}
			MessageModel model = (MessageModel)entity.getData();
			if (messageId == model.getId()) {
				model.setStatus(state);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Accepted message types: 0, 1, 4, 6 and 8.
	 */
	private boolean supportType(int type) {
		if (type == 0 ||
			1 == type ||
			4 == type ||
			6 == type ||
			8 == type) {
			return true;
		} else {
			return false;
		}
	}
	
}
