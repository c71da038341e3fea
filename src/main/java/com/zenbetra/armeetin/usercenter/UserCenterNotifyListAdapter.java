/*
 * A list adapter that merges every loaded page of feed notifications into one HDFeedNotifys. That
 * object holds the notification list, lookup maps of users, posts and replies keyed by ID, and the
 * idx and more values from the latest response. reset empties that object in place and then
 * appends a page, while append merges a page into it. getView renders each row according to the
 * notification type, 1 through 4. The title is spanned text with clickable user names or
 * highlighted counts, and the content line comes from the post or from the reply. Rows with status
 * 1 get the unread title color and their highlights.
 */
package com.zenbetra.armeetin.usercenter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDFeedNotify;
import com.zenbetra.armeetin.http.model.HDFeedNotifys;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.model.MUser;

import java.util.Map;

public class UserCenterNotifyListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * One span object is shared by the count highlights of types 2 and 3, and its color is copied
     * for the floor span of type 4.
     */
    private ForegroundColorSpan highlightSpan;
    private Context context;
    /**
     * This starts empty rather than null, so getCount works before the first response, and reset
     * clears its collections without replacing the object.
     */
    private HDFeedNotifys notifies = HDFeedNotifys.empty();

    public UserCenterNotifyListAdapter(Context context) {
        this.context = context;
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.top_bar_bg_color));
    }

    /**
     * The list and all three maps are cleared first, so a refresh leaves nothing from earlier
     * pages before the response is merged in.
     */
    public void reset(HDFeedNotifys resp) {
        notifies.getList().clear();
        notifies.getUsers().clear();
        notifies.getPosts().clear();
        notifies.getReplies().clear();
        append(resp);
    }

    /**
     * idx and more are overwritten by every response. List items are added in response order.
     * putAll replaces any map entry whose key repeats, so the newest user, post or reply wins.
     * Null or empty collections are skipped.
     */
    public void append(HDFeedNotifys resp) {
        notifies.setIdx(resp.getIdx());
        notifies.setMore(resp.isMore());
        if (resp.getList() != null && resp.getList().size() > 0) {
            notifies.getList().addAll(resp.getList());
        }
        if (resp.getUsers() != null && resp.getUsers().size() > 0) {
            notifies.getUsers().putAll(resp.getUsers());
        }
        if (resp.getReplies() != null && resp.getReplies().size() > 0) {
            notifies.getReplies().putAll(resp.getReplies());
        }
        if (resp.getPosts() != null && resp.getPosts().size() > 0) {
            notifies.getPosts().putAll(resp.getPosts());
        }
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        return notifies.isMore();
    }

    public int getIdx() {
        return notifies.getIdx();
    }

    @Override
    public int getCount() {
        // Only the list gives rows; the three maps are lookups used while binding a row.
        return notifies.getList().size();
    }

    @Override
    public HDFeedNotify getItem(int position) {
        return notifies.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once per recycled row, and their TextViews are cached in the tag so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_center_notify_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            // Without LinkMovementMethod the UserSpan names in the title would not receive taps.
            holder.tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HDFeedNotify item = getItem(position);
        // Every type uses this post: types 1 to 3 take their content from it, and postOwner is
        // found through its user ID.
        final HDPost hdPost = notifies.getPosts().get(item.getPostID());

        final Map<String, MUser> mapUser = notifies.getUsers();
        final Map<String, HDReply> mapReplies = notifies.getReplies();

        // postOwner may be absent from the users map, and then the image-only fallback shows empty
        // content.
        final MUser postOwner = mapUser.get(hdPost.getUserID());

        if (item.getStatus() == 1) {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.notifyitem_title));
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.notifyitem_content));
        }

        if (item.getType() == 1) {
            // An empty post body gets the owner's nickname followed by a fixed suffix, or empty
            // text when the owner is unknown.
            if (TextUtils.isEmpty(hdPost.getContent())) {
                if (postOwner != null) {
                    holder.tvContent.setText(postOwner.getNickName() + "分享的图片");
                } else {
                    holder.tvContent.setText("");
                }
            } else {
                holder.tvContent.setText(hdPost.getContent());
            }
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            String[] users = null;
            // upUsers is a comma-separated list of IDs. Each known ID becomes a clickable
            // nickname, and names are joined with '、'. The loop stops at the first ID missing from
            // the users map, so later IDs are dropped even if they are known.
            if (!TextUtils.isEmpty(item.getUpUsers())) {
                users = item.getUpUsers().split(",");
                int i = 0;
                for (; i < users.length; i++) {
                    if (mapUser.containsKey(users[i])) {
                        final SpannableString str = new SpannableString(mapUser.get(users[i]).getNickName());
                        str.setSpan(new UserSpan(mapUser.get(users[i])), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (i != 0) {
                            builder.append('、');
                        }
                        builder.append(str);
                    } else {
                        break;
                    }
                }
            }
            // size counts every split ID, not only the ones shown. With upUsers "a,b" and upCount
            // 5, 5 > 2 appends a suffix carrying 5; with upCount 2 no suffix is added.
            final int size = users == null ? 0 : users.length;
            final String upUsersString = (item.getUpCount() > size ? "等" + item.getUpCount() + "人" : "");
            builder.append(upUsersString)
                    .append("赞了你发布的帖子");
            holder.tvTitle.setText(builder);
        } else if (item.getType() == 2) {
            if (TextUtils.isEmpty(hdPost.getContent())) {
                if (postOwner != null) {
                    holder.tvContent.setText(postOwner.getNickName() + "分享的图片");
                } else {
                    holder.tvContent.setText("");
                }
            } else {
                holder.tvContent.setText(hdPost.getContent());
            }
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            // Types 2 and 3 differ only in the fixed title text; the reply count is highlighted
            // only while the row is unread.
            final SpannableString str = new SpannableString(item.getReplyCount() + "条");
            if (item.getStatus() == 1) {
                str.setSpan(highlightSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("你发布的帖子总共收到了").append(str).append("评论");
            holder.tvTitle.setText(builder);
        } else if (item.getType() == 3) {
            if (TextUtils.isEmpty(hdPost.getContent())) {
                if (postOwner != null) {
                    holder.tvContent.setText(postOwner.getNickName() + "分享的图片");
                } else {
                    holder.tvContent.setText("");
                }
            } else {
                holder.tvContent.setText(hdPost.getContent());
            }
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            final SpannableString str = new SpannableString(item.getReplyCount() + "条");
            if (item.getStatus() == 1) {
                str.setSpan(highlightSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("你参与的帖子总共收到了").append(str).append("评论");
            holder.tvTitle.setText(builder);
        } else if (item.getType() == 4) {
            final String replyUserID = item.getReplyUserID();
            final HDReply hdReply = mapReplies.get(item.getReplyID());
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            final SpannableString strName = new SpannableString(mapUser.get(replyUserID).getNickName());
            // The name is highlighted only when the row is unread and the replying user's ID does
            // not start with "0".
            if (item.getStatus() == 1 && !replyUserID.startsWith("0")) {
                strName.setSpan(highlightSpan, 0, strName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final SpannableString strFloor = new SpannableString(hdReply.getFloor() + "楼");
            if (item.getStatus() == 1) {
                // A new span is used here because strName may already carry highlightSpan, and one
                // span object set twice in the same builder would be moved rather than duplicated.
                strFloor.setSpan(new ForegroundColorSpan(highlightSpan.getForegroundColor()), 0, strFloor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(strName)
                    .append("回复了你")
                    .append(strFloor)
                    .append("的评论");
            holder.tvTitle.setText(builder);
            // Type 4 takes its content from the reply rather than from the post.
            holder.tvContent.setText(hdReply.getContent());
        }
        return convertView;
    }

    /**
     * The fragment reads the posts map from this returned object when a row is tapped.
     */
    public HDFeedNotifys getFeedNotifys() {
        return notifies;
    }

    @Override
    public void onClick(View v) {

    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
    }

    /**
     * Tapping the name opens that user's profile. The super call applies the link style, including
     * the underline, and the color is then replaced with the top bar color.
     */
    private class UserSpan extends ClickableSpan {

        private MUser user;

        public UserSpan(MUser user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            MeetInActivityNavigation.startProfileActivity(widget.getContext(), user);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.top_bar_bg_color));
        }
    }
}
