/*
 * Backs a post's reply list: a block of hot replies followed by the main list, both read from one
 * HDReplys object that reset and append fill from server pages. Each row is laid out by a
 * ViewHolder that looks up the reply's counter and author in maps keyed by reply id and user id.
 * Taps on a row open a profile, delete the reply or toggle a like. Likes change the local model
 * and counter at once and roll back if the request fails, while a deletion changes the model only
 * after the server answers. After any such change notifyDataSetChanged redraws every visible row
 * from the shared data.
 */
package com.zenbetra.armeetin.home.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.http.model.HDReplyCounter;
import com.zenbetra.armeetin.http.model.HDReplys;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DateUtils;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 显示评论列表的Adapter
 */

public class PostDetailReplyListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build dialogs and start profile screens.
     */
    private Context context;

    /**
     * The single data set that every row reads; reset and append change its collections instead of
     * replacing the object, so a caller holding the result of getReplys sees each update.
     */
    private HDReplys replys = HDReplys.empty();

    public PostDetailReplyListAdapter(Context context) {
        this.context = context;
    }

    public HDReplys getReplys() {
        return replys;
    }

    public boolean hasMore() {
        return replys.isMore();
    }

    /**
     * Empties all five collections and then appends the new page, so only r is listed afterwards;
     * idx and the more flag come from r through append.
     */
    public void reset(HDReplys r) {
        replys.getList().clear();
        replys.getHots().clear();
        replys.getRefers().clear();
        replys.getUsers().clear();
        replys.getCounts().clear();

        append(r);
    }

    /**
     * The paging cursor and more flag always come from the latest page, while its lists go on the
     * end and its maps are merged, so a later entry for the same key replaces an earlier one. Null
     * or empty parts of r are skipped.
     */
    public void append(HDReplys r) {
        replys.setIdx(r.getIdx());
        replys.setMore(r.isMore());

        if (r.getList() != null && r.getList().size() > 0)
            replys.getList().addAll(r.getList());
        if (r.getHots() != null && r.getHots().size() > 0)
            replys.getHots().addAll(r.getHots());
        if (r.getRefers() != null && r.getRefers().size() > 0)
            replys.getRefers().putAll(r.getRefers());
        if (r.getUsers() != null && r.getUsers().size() > 0)
            replys.getUsers().putAll(r.getUsers());
        if (r.getCounts() != null && r.getCounts().size() > 0)
            replys.getCounts().putAll(r.getCounts());
    }

    @Override
    public int getCount() {
        // Hot replies show only next to a non-empty main list: 3 hots and 10 replies give 13 rows,
        // but 3 hots and 0 replies give 0.
        return (replys.getList() == null || replys.getList().size() == 0) ? 0
                : replys.getHots().size() + replys.getList().size();
    }

    @Override
    public HDReply getItem(int position) {
        // Positions below the hot count index hots, and the rest index list after subtracting that
        // count; with 2 hots, position 2 maps to list item 0.
        return isPositionHot(position) ? replys.getHots().get(position) : replys.getList().get(
                position - replys.getHots().size());
    }

    private boolean isPositionHot(int position) {
        // True for positions 0 through hots size minus 1; with no hots it is false for every
        // position.
        return position <= replys.getHots().size() - 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row stores its holder as the view tag, a reused row takes it
        // back, and refresh rebinds the row for the new position.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_post_detail_reply_list_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.refresh(position);
        return convertView;
    }

    /**
     * Binds one row and handles its clicks, keeping the reply, counter and user it last bound so
     * that the click handlers act on what the row currently shows.
     */
    private class ViewHolder implements View.OnClickListener {

        View view;

        int position;

        MUser user;

        HDReply reply;

        HDReplyCounter counter;

        //评论分区控件
        LinearLayout layoutReplySectionTitle;

        View replyItemBackgroundLayout;

        TextView txtReplySectionTitle;

        //是否同意了此条评论
        ImageButton imgBtnLike;

        //自己可删除未被删的评论
        TextView txtDel;

        //用户头像
        ImageView imgUserHead;

        //用户昵称
        TextView txtNickName;

        //用户性别
        TextView txtGender;

        //楼层
        TextView txtFloor;

        //评论内容
        TextView txtContent;

        //发表时间
        TextView txtTime;

        //赞的数量
        TextView txtLikedCount;

        //引用的评论
        LinearLayout layoutRefers;
        TextView txtReferFloor;
        TextView txtReferContent;

        /**
         * Looks up the child views once per inflated row and registers this holder as the click
         * listener for the section title, the delete text, the like button and the three author
         * views.
         */
        public ViewHolder(View v) {
            view = v;

            layoutReplySectionTitle = (LinearLayout) v.findViewById(R.id.layoutReplySectionTitle);
            replyItemBackgroundLayout = v.findViewById(R.id.reply_item_background_layout);
            txtReplySectionTitle = (TextView) v.findViewById(R.id.txtReplySectionTitle);
            txtReplySectionTitle.setOnClickListener(this);
            imgUserHead = (ImageView) v.findViewById(R.id.imgUserHead);
            txtNickName = (TextView) v.findViewById(R.id.txtNickName);
            txtGender = (TextView) v.findViewById(R.id.txtGender);
            txtContent = (TextView) v.findViewById(R.id.txtContent);
            txtFloor = (TextView) v.findViewById(R.id.txtFloor);
            txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtLikedCount = (TextView) v.findViewById(R.id.txtLikedCount);
            txtDel = (TextView) v.findViewById(R.id.txtDel);
            imgBtnLike = (ImageButton) v.findViewById(R.id.imgBtnLike);
            layoutRefers = (LinearLayout) v.findViewById(R.id.layoutRefer);
            txtReferFloor = (TextView) v.findViewById(R.id.txtReferFloor);
            txtReferContent = (TextView) v.findViewById(R.id.txtReferContent);

            txtDel.setOnClickListener(this);
            imgBtnLike.setOnClickListener(this);
            imgUserHead.setOnClickListener(this);
            txtNickName.setOnClickListener(this);
            txtGender.setOnClickListener(this);
        }

        public void refresh(int position) {
            this.position = position;

            refresh();
        }

        /**
         * Resolves the reply for the position, then its counter from the counts map by reply id
         * and its author from the users map by user id, and sets the views from these three.
         */
        private void refresh() {
            reply = getItem(position);

            counter = replys.getCounts().get(reply.getId());

            user = replys.getUsers().get(reply.getUserID());

            // The like icon uses the liked drawable when the current user has voted up.
            ViewDisplayUtils.renderImageViewResource(imgBtnLike, reply.hasUpIt(),
                    R.drawable.icon_reply_liked, R.drawable.icon_reply_like);

            // Statuses 1 and 2 get a gray background; status 0 and any other value get white.
            switch (reply.getStatus()) {

                case 1:
                case 2: {
                    // 被删除
                    replyItemBackgroundLayout.setBackgroundColor(
                            replyItemBackgroundLayout.getResources().getColor(R.color.common_light_gray));
                    break;
                }
                case 0:
                default:
                    replyItemBackgroundLayout.setBackgroundColor(
                            replyItemBackgroundLayout.getResources().getColor(R.color.white));
                    break;
            }

            // Section headers are decided row by row: the hot header appears only on row 0, and
            // the all-replies header only on the main-list row whose floor is 1.
            boolean isHot = isPositionHot(position);
            if (isHot) {
                txtFloor.setText(reply.getFloor() + "楼");
                if (position == 0) {
                    txtReplySectionTitle.setText(R.string.post_reply_section_hots);
                    layoutReplySectionTitle.setVisibility(View.VISIBLE);
                } else
                    layoutReplySectionTitle.setVisibility(View.GONE);
            } else {
                // A floor of -1 is worked out from the position within the main list and stored on
                // the reply, so later redraws keep it; with 2 hots, position 2 gets floor 1 and
                // position 5 gets floor 4.
                if (reply.getFloor() == -1) {
                    int floor = position - replys.getHots().size() + 1;
                    reply.setFloor(floor);
                }
                txtFloor.setText(reply.getFloor() + "楼");
                if (reply.getFloor() == 1) {
                    txtReplySectionTitle.setText(R.string.post_reply_section_all);
                    layoutReplySectionTitle.setVisibility(View.VISIBLE);
                } else
                    layoutReplySectionTitle.setVisibility(View.GONE);
            }

            // Avatar, nickname and gender tag are set only when the author is in the users map.
            if (user != null) {
                RoundedImageView.displayImage(ViewDisplayUtils.getHeadUrl4Small(user.getHeadImgURL()),
                        imgUserHead);

                txtNickName.setText(user.getNickName());
                // 用户性别
                ViewDisplayUtils.renderGenderTag(txtGender, user);
            }

            // Delete is offered only on the current user's own reply, and only while its status is
            // 0.
            if (reply.isOwner() && reply.getStatus() == 0) {
                txtDel.setVisibility(View.VISIBLE);
            } else {
                txtDel.setVisibility(View.GONE);
            }

            txtContent.setText(reply.getContent());
            txtTime.setText(DateUtils.dateDescribeForNewStrategy(reply.getCreateTime()));
            // The liked line appears only for a positive up count; for example, 3 gives "3人赞过".
            if (counter.getUp() > 0) {
                txtLikedCount.setVisibility(View.VISIBLE);
                txtLikedCount.setText(counter.getUp() + "人赞过");
            } else
                txtLikedCount.setVisibility(View.GONE);

            // A quoted reply is shown only when this reply names one and the refers map holds it;
            // otherwise the quote block is hidden.
            if (StringUtils.isNotBlank(reply.getReplyID())) {
                HDReply refer = replys.getRefers().get(reply.getReplyID());
                if (refer != null) {
                    layoutRefers.setVisibility(View.VISIBLE);
                    txtReferFloor.setText(refer.getFloor() + "楼: ");
                    txtReferContent.setText(refer.getContent());
                } else {
                    layoutRefers.setVisibility(View.GONE);
                }
            } else {
                layoutRefers.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgUserHead:
                case R.id.txtNickName:
                case R.id.txtGender:
                    // An anonymous reply shows a toast instead of a profile; for any other reply,
                    // owned or not, the profile opens for the user bound to this row.
                    if (reply.isAnms()) {
                        CommonMethod.showToast(R.string.annoycannottalk);
                    } else if (reply.isOwner()) {
                        MeetInActivityNavigation.startProfileActivity(context, user);
                    } else {
                        // 跳转到评论人的profile页
                        MeetInActivityNavigation.startProfileActivity(context, user);
                    }
                    break;
                case R.id.imgBtnLike:
                    onImgBtnLike();
                    break;
                case R.id.txtDel:
                    // Deleting waits for confirmation in a dialog; only the positive button calls
                    // onReplyDel.
                    final AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(
                            PostDetailReplyListAdapter.this.context);
                    builder.setMessage(R.string.confirmDeleteReply);
                    builder.setTitle(R.string.dialog_default_title);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // 执行删除动作
                            onReplyDel();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
            }
        }

        private void onReplyDel() {
            // The reply confirmed now, kept for the answer: the row may show another by then.
            final HDReply reply = this.reply;
            // POSTs to the delete URL built from the reply id.
            new SimpleRequest<HDData>(new TypeToken<HDData>() {
            }.getType(), Request.Method.POST, UrlManager.getReplyDelete(reply.getId())) {
                @Override
                public void onSuccess(HDData resp) {
                    // The reply is marked deleted on the client only after the server confirms.
                    // The rows then redraw without reloading the list.
                    reply.setStatus(2);
                    reply.setContent("该评论已删除");
                    notifyDataSetChanged();
                }
            };
        }

        private void onImgBtnLike() {
            // The reply and counter tapped, kept for a rollback: the row may show another by then.
            final HDReply reply = this.reply;
            final HDReplyCounter counter = this.counter;
            // A reply with status 2 ends here unchanged; any other status toggles the vote.
            if (reply.getStatus() == 2) {
                // 该评论已被删除
                return;
            } else {
                // If not yet liked, the vote becomes "up" and the up count rises by one before the
                // request goes out, so the row changes at once; with 4 ups the count shows 5 until
                // a failure brings it back to 4.
                if (!reply.hasUpIt()) {
                    reply.setVote("up");
                    counter.setUp(counter.getUp() + 1);
                    syncVote(reply);
                    notifyDataSetChanged();
                    ViewDisplayUtils.renderImageViewResource(imgBtnLike, reply.hasUpIt(),
                            R.drawable.icon_reply_liked, R.drawable.icon_reply_like);

                    // The like request carries the post id; a server error and a network exception
                    // both call cancelUp, while success keeps the local change.
                    new SimpleRequest<HDData>(new TypeToken<HDData>() {
                    }.getType(), Request.Method.POST, UrlManager.getReplyUp(reply.getId()), "postID",
                            reply.getPostID()) {
                        @Override
                        public void onSuccess(HDData resp) {
                        }

                        @Override
                        public void onError(HDData resp) {
                            cancelUp();
                        }

                        @Override
                        public void onException(VolleyError error) {
                            cancelUp();
                        }

                        private void cancelUp() {
                            // The rollback restores the earlier empty vote on every copy.
                            reply.setVote("");
                            counter.setUp(counter.getUp() - 1);
                            syncVote(reply);
                            notifyDataSetChanged();
                        }
                    };

                } else {
                    // If already liked, the vote is cleared and the count drops by one at once,
                    // and the request below undoes both on failure.
                    reply.setVote("");
                    counter.setUp(counter.getUp() - 1);
                    syncVote(reply);
                    notifyDataSetChanged();
                    ViewDisplayUtils.renderImageViewResource(imgBtnLike, reply.hasUpIt(),
                            R.drawable.icon_reply_liked, R.drawable.icon_reply_like);

                    // Follows the like request's pattern against the unlike URL, with cancelUnlike
                    // as the rollback.
                    new SimpleRequest<HDData>(new TypeToken<HDData>() {
                    }.getType(), Request.Method.POST, UrlManager.getReplyUnlike(reply.getId()), "postID",
                            reply.getPostID()) {
                        @Override
                        public void onSuccess(HDData resp) {
                        }

                        @Override
                        public void onError(HDData resp) {
                            cancelUnlike();
                        }

                        @Override
                        public void onException(VolleyError error) {
                            cancelUnlike();
                        }

                        private void cancelUnlike() {
                            // The rollback restores "up" on every copy.
                            reply.setVote("up");
                            counter.setUp(counter.getUp() + 1);
                            syncVote(reply);
                            notifyDataSetChanged();
                        }
                    };
                }
            }
        }

        /**
         * 由于hots与list的数据是并行数组，需要同步各自的Vote数据
         */
        private void syncVote(HDReply reply) {
            // 同步list
            if (replys != null && replys.getList() != null) {
                // Hots and list can hold separate objects for one reply id, so the vote is copied
                // to every object with that id. The counter needs no such step, because both
                // copies find the same entry in the counts map by id.
                for (HDReply replyCursor : replys.getList()) {
                    if (TextUtils.equals(reply.getId(), replyCursor.getId())) {
                        replyCursor.setVote(reply.getVote());
                    }
                }
            }
            // 同步hots
            if (replys != null && replys.getHots() != null) {
                for (HDReply replyCursor : replys.getHots()) {
                    if (TextUtils.equals(reply.getId(), replyCursor.getId())) {
                        replyCursor.setVote(reply.getVote());
                    }
                }
            }
        }

    }
}
