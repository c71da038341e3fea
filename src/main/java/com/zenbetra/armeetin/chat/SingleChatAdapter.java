/*
 * Adapts one-to-one chat messages into list rows. Each MessageModel is given an item type by
 * comparing its sender and recipient with the stored user id and checking its message type, and is
 * added to the base class's list with that type. getView lets the base class build the row first
 * and builds a single-chat row only when the base returns null. Binding recomputes the type and
 * fills the avatar, text, GIF emoji, picture or activity-share card, and sends resend taps to the
 * registered listener. Picture loads write bitmap, progress and status back into the MessageModel
 * and call notifyDataSetChanged, so the next bind shows the new state.
 */
package com.zenbetra.armeetin.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.chat.face.FaceCommon;
import com.zenbetra.armeetin.chat.face.GifEmojiDownloader_;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.tcp.model.ActivityMessage;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.Collection;

import pl.droidsonroids.gif.GifDrawable;

public class SingleChatAdapter extends ChatAdapterBase {
	/**
	 * Stays null until setOnClickListener is called; resend taps do nothing while it is null.
	 */
	private OnClickListener listener;

	public interface OnClickListener {
		void onClickResend(MessageModel message);
	}

	public void setOnClickListener(OnClickListener l) {
		this.listener = l;
	}

	/**
	 * Used only for GIF emoji that FaceCommon cannot supply as a ready GifDrawable; the image is
	 * fetched by URL into the large face view.
	 */
	private GifEmojiDownloader_ gifEmojiDownloader = GifEmojiDownloader_
			.getInstance_(MeetInApplication.getContext());

	/**
	 * The partner built here gets its id from the session id and is what a tap on the partner's
	 * avatar opens; with a null session it stays null and no avatar tap is wired.
	 */
	public SingleChatAdapter(Context context, SessionModel sessionModel) {
		super(context);
		this.sessionModel = sessionModel;
		if (sessionModel != null) {
			partner = new MUser();
			partner.setId(CommonMethod.getOtherIdFromSessionId(sessionModel.getSessionId()));
			partner.setHeadImgURL(sessionModel.getHeadImgURL());
			partner.setNickName(sessionModel.getTitle());
		}

	}

	private SessionModel sessionModel;
	private MUser partner;

	private static final String TAG = SingleChatAdapter.class.getSimpleName();

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns the type stored with each item, so every type getMessageType
		// produces (0 to 10) must stay below this count.
		return 12;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemEntity historyEntity = getItem(position);
		// A non-null view from the base class is used as it is, and the single-chat binding below
		// is skipped.
		View itemView = super.getView(position, convertView, parent);
		if (itemView == null) {
			itemView = getSingleChatItemView(convertView, historyEntity,
					parent, position);
		}
		return itemView;
	}

	public void addSingleChatMessage(MessageModel entity) {
		addChatMessage(entity, getMessageType(entity));
	}

	public void addSingleChatMessage(Collection<MessageModel> chatList) {
		for (MessageModel entity : chatList) {
			addSingleChatMessage(entity);
		}
	}

	/**
	 * Sent and received messages get separate types: sent text 0 becomes 1 and received becomes 0;
	 * picture 1 becomes 4 or 3; GIF 4 becomes 6 or 5; 8 becomes 8 or 7; activity share 6 becomes
	 * 10 or 9. A message neither from nor to the user, or of another type, gives -1.
	 */
	public int getMessageType(MessageModel entity) {
		String uId = MeetInSharedPreferences.getUid(getContext());
		int type = -1;
		// messages sent by the current user map to the right-hand item types
		if (StringUtils.isEquals(entity.getFrom(), uId)) {
			if (entity.getType() == 0) {
				type = 1;
			} else if (entity.getType() == 1) {
				type = 4;
			} else if (entity.getType() == 4) {
				type = 6;
			} else if (entity.getType() == 8) {
				type = 8;
			} else if (entity.getType() == 6) {
				type = 10;
			}
		} else if (StringUtils.isEquals(entity.getTo(), uId)) {
			if (entity.getType() == 0) {
				type = 0;
			} else if (entity.getType() == 1) {
				type = 3;
			} else if (entity.getType() == 4) {
				type = 5;
			} else if (entity.getType() == 8) {
				type = 7;
			} else if (entity.getType() == 6) {
				type = 9;
			}
		}

		return type;
	}

	private View getSingleChatItemView(View convertView, ChatItemEntity entity,
			ViewGroup parent, int position) {
		// Returns null unchanged when the base class makes no row for this position.
		View itemView = getMessageItemView(convertView, parent, position);
		if (itemView != null) {
			final MessageModel singleEntity = (MessageModel) entity.getData();
			int messageType = getMessageType(singleEntity);
			// Types 7 and 8 are shown as inflated, with no binding at all.
			if (7 == messageType || 8 == messageType) {
				return itemView;
			} else if (9 == messageType || 10 == messageType) {
				// Activity rows carry a ChatItemViewActivityHolder, so they must return before the
				// cast to ChatItemViewHolder below.
				initActivityShareItem(itemView, entity);
				return itemView;
			}
			final ChatItemViewHolder holder = (ChatItemViewHolder) itemView.getTag();
			holder.data = singleEntity;
			initHeader(singleEntity, holder.headImage);

			SpannableStringBuilder text = null;
			GifDrawable gifDrawable = null;

			// Only text types get the face-string conversion and only GIF types try a local
			// GifDrawable; every other type leaves both null.
			if (messageType == 0 || messageType == 1) {
				text = FaceCommon.convertToFaceString(singleEntity.getBody(),
						MeetInApplication.getContext());

			} else if (6 == messageType || 5 == messageType) {
				gifDrawable = FaceCommon.getGifFaceDrawable(
						singleEntity.getBody(), getContext());
			}

			if (messageType == 0) {
				holder.messageView.setText(text);
				holder.messageView.setVisibility(View.VISIBLE);
				holder.largeFaceImageView.setVisibility(View.GONE);
			} else if (messageType == 3) {
				// Received picture: a bitmap already kept on the model is shown directly;
				// otherwise a load starts. The progress overlay hides only at exactly 100.
				holder.picView.setTag(position);
				if (singleEntity.getBitmap() != null) {
					holder.picView.setImageBitmap(singleEntity.getBitmap());
				} else {
					downloadPicture(singleEntity, holder);
				}
				if (singleEntity.getProgress() == 100) {
					holder.picView
							.setFrontViewVisibility(View.GONE);
				} else {
					holder.picView
							.setFrontViewVisibility(View.VISIBLE);
					holder.picView.updateProgress(singleEntity.getProgress());
				}

			} else if (messageType == 5) {
				// When no local GifDrawable exists, the emoji is downloaded from the URL derived
				// from the message body.
				if (gifDrawable != null) {
					holder.messageView.setVisibility(View.GONE);
					holder.largeFaceImageView.setVisibility(View.VISIBLE);
					holder.largeFaceImageView.setBackgroundDrawable(gifDrawable);
				} else {
					holder.messageView.setVisibility(View.GONE);
					holder.largeFaceImageView.setVisibility(View.VISIBLE);
					holder.messageView.setVisibility(View.GONE);
					String gifEmojiUrl = FaceCommon.getGifEmojiUrl(singleEntity
							.getBody());
					gifEmojiDownloader.displayGif(gifEmojiUrl,
							holder.largeFaceImageView);
				}

			} else if (messageType == 1 || messageType == 6) {
				if (messageType == 1) {
					holder.messageView.setText(text);
					holder.messageView.setVisibility(View.VISIBLE);
					holder.largeFaceImageView.setVisibility(View.GONE);
				} else {
					holder.messageView.setVisibility(View.GONE);
					holder.largeFaceImageView.setVisibility(View.VISIBLE);
					if (gifDrawable != null) {
						holder.largeFaceImageView.setBackgroundDrawable(gifDrawable);
					} else {
						gifEmojiDownloader.displayGif(FaceCommon.getGifEmojiUrl(singleEntity
								.getBody()), holder.largeFaceImageView);
					}
				}
				// status -1: send failed, 0: sending
				if (singleEntity.getStatus() == -1) {
					holder.reSendButton.setVisibility(View.VISIBLE);
					holder.sendProgressBar.setVisibility(View.GONE);
				} else if (singleEntity.getStatus() == 0) {
					holder.sendProgressBar.setVisibility(View.VISIBLE);
					holder.reSendButton.setVisibility(View.GONE);
				} else {
					holder.sendProgressBar.setVisibility(View.GONE);
					holder.reSendButton.setVisibility(View.GONE);
				}
				// The click reads holder.data at tap time rather than the captured entity, so a
				// recycled row resends the message it shows now. The listener is replaced on every
				// bind.
				holder.reSendButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickResend((MessageModel) holder.data);
						}
					}
				});

			} else if (4 == messageType) {
				// Sent picture: the first test shows progress while the value is neither 100 nor
				// -1 and the status is not 1. The status check after it can turn the overlay back
				// on: status -1 with progress 100 still shows it, but updates the bar only for
				// values from 1 to 99.
				holder.picView.setTag(position);
				if (singleEntity.getBitmap() != null) {
					holder.picView.setImageBitmap(singleEntity.getBitmap());
				} else {
					downloadPicture(singleEntity, holder);
				}
				if (singleEntity.getBitmap() != null) {
					holder.picView.setImageBitmap(singleEntity.getBitmap());
				}
				if (singleEntity.getProgress() != 100
						&& singleEntity.getProgress() != -1
						&& singleEntity.getStatus() != 1) {
					holder.picView
							.setFrontViewVisibility(View.VISIBLE);
					holder.picView.updateProgress(singleEntity.getProgress());
				} else {
					holder.picView
							.setFrontViewVisibility(View.GONE);
				}
				if (singleEntity.getStatus() != 1) {
					if (singleEntity.getStatus() == 0
							|| singleEntity.getStatus() == -1) {
						holder.picView
								.setFrontViewVisibility(View.VISIBLE);
						if (singleEntity.getProgress() > 0
								&& singleEntity.getProgress() < 100) {
							holder.picView.updateProgress(singleEntity
									.getProgress());
						}
					}
				}
			}
		}

		return itemView;
	}

	/**
	 * Messages from the current user show the current user's own avatar, or the layout's default
	 * when there is none. All others show the session's header, which opens the partner's profile
	 * when tapped.
	 */
	private void initHeader(MessageModel singleEntity, ImageView headImageView) {
		if (singleEntity.getFrom().equals(MeetInApplication.getuId())) {
			if (MeetInApplication.getMyInfo().getmUser().getHeadImgURL() != null) {
				String headURL = MeetInApplication.getMyInfo().getmUser()
						.getHeadImgURL();
				// The avatar is shown from a thumbnail URL derived from the full head image URL.
				String headThumbUrl = CommonMethod.getUserHeadThumbUrl(headURL);
				RoundedImageView.displayImage(headThumbUrl, headImageView);
			}
		} else if (sessionModel != null
				&& sessionModel.getHeadImgURL() != null) {
			CommonMethod.setChatHead(sessionModel, null, headImageView);
			headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (partner != null) {
						MeetInActivityNavigation.startProfileActivity(
								getContext(), partner);
					}
				}
			});
		}
	}

	private void initActivityShareItem(View convertView, ChatItemEntity entity) {
		final MessageModel messageModel = (MessageModel) entity.getData();
		// The message body is parsed into the title, description, thumb and link that the card
		// shows.
		final ActivityMessage data = ChatCommonMethod
				.getActivityMessage(messageModel.getBody());
		ChatItemViewActivityHolder holder = (ChatItemViewActivityHolder) convertView
				.getTag();
		holder.title.setText(data.getTitle());
		holder.desc.setText(data.getDes());
		holder.data = messageModel;
		// The thumb image is loaded only when a thumb url is present. Without one, a recycled row
		// drops the image (and any load) of the activity it showed before.
		if (!TextUtils.isEmpty(data.getThumb())) {
			ImageLoader.getInstance().displayImage(data.getThumb(),
					holder.imageView);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		// Tapping anywhere on the row opens the activity's URL in an HTML5 page with its title.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetInActivityNavigation.startHtml5(v.getContext(),
						data.getTitle(), data.getUrl());
			}
		});
	}

	/**
	 * Starts the network load that fills a picture row and feeds progress and result back into the
	 * model.
	 */
	private final void downloadPicture(final MessageModel singleEntity,
			ChatItemViewHolder holder) {

		// The thumbnail URL is derived from the body once and kept on the model, so later binds
		// reuse it.
		if (singleEntity.getThumbnail() == null) {
			String mediaOriginPhotoUrl = CommonMethod.getChatImageThumbUrl(
					singleEntity.getBody());
			singleEntity.setThumbnail(mediaOriginPhotoUrl);
		}

		Log.d(TAG, "mediaOriginPhotoUrl:" + singleEntity.getThumbnail());
		// Only http or https URLs are loaded; any other value leaves the picture view unchanged.
		if ( singleEntity.getThumbnail() != null
				&& (singleEntity.getThumbnail().startsWith("http://") || singleEntity
						.getThumbnail().startsWith("https://"))) {

			ImageLoader.getInstance().displayImage(singleEntity.getThumbnail(),
					holder.picView.getImageView(), null,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Status 1 with progress 100 makes the next bind hide the progress
							// front view; the kept bitmap makes it show the picture without
							// loading it (and notifying) again.
							singleEntity.setBitmap(loadedImage);
							singleEntity.setProgress(100);
							singleEntity.setStatus(1);
							notifyDataSetChanged();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Status -1 makes a sent picture keep its overlay on the next bind;
							// the bitmap stays null, so a later bind tries the load again.
							singleEntity.setStatus(-1);
							notifyDataSetChanged();
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							Log.d(TAG, "onProgressUpdate imageUri:" + imageUri);
							// Progress is stored as a whole percentage: 512 of 2048 bytes gives
							// 512 * 100 / 2048 = 25. Each update triggers a full list refresh.
							if(current >= 0) {
								singleEntity.setProgress(current
										* 100 / total);
								notifyDataSetChanged();
							}
						}
					});
		}
	}

	@Override
	public int getItemViewType(int position) {
		ChatItemEntity message = getItem(position);
		// Uses the type stored when the message was added, not a fresh getMessageType call.
		return message.getType();
	}

}
