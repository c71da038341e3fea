/*
 * A list adapter that gathers pages of posts into one HDPosts object and draws each post as a row.
 * reset and append merge a response's list and maps into that object and redraw. getView reuses
 * rows through ViewHolder, finds each post's owner and counter by id, and refresh fills in the
 * avatar, text, pictures, like and comment counts, liker avatars and the first two replies. Clicks
 * go through one switch on the view id. A like changes the model and its counter at once and sends
 * a POST request whose answer is not used.
 */
package com.zenbetra.armeetin.ui.post;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;
import com.zenbetra.armeetin.http.model.HDPosts;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.CommonDip;
import com.zenbetra.armeetin.ui.view.PostsListPictureView;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

import java.util.List;

public class PostListAdapter extends BaseAdapter {
    private static final String TAG = "PostListAdapter";
    private Context context;
    private Fragment fragment;
    /**
     * This one object holds all the data shown. reset and append change its collections in place,
     * so getPosts returns this same object rather than a copy.
     */
    private HDPosts posts = HDPosts.empty();

    private CommonDip dip;
    /**
     * How many liker avatar slots fit across the row. Slots from this index on are hidden once, in
     * the ViewHolder constructor.
     */
    private int maxUpHeader;

    public PostListAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        dip = new CommonDip(context.getResources());
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The int cast drops the fraction. For example, with a width of 1080, dip.$70 at 210 and
        // dip.$30 at 90, (1080 − 210) / 90 = 9.66, which becomes 9.
        maxUpHeader = (int) ((screenWidth - dip.$70) / dip.$30);
    }

    /**
     * Only the list, users and counts are cleared. Likers and replies from earlier responses stay,
     * and append overwrites their keys from resp.
     */
    public void reset(HDPosts resp) {
        posts.getList().clear();
        posts.getUsers().clear();
        posts.getCounts().clear();
        append(resp);
    }

    /**
     * idx and more are always copied from resp, even when resp has no posts. Each collection is
     * merged only when it is non-null and non-empty. On a duplicate key, putAll keeps the value
     * from resp. resp itself must not be null.
     */
    public void append(HDPosts resp) {
        posts.setIdx(resp.getIdx());
        posts.setMore(resp.isMore());
        if (null != resp.getList() && resp.getList().size() > 0) {
            posts.getList().addAll(resp.getList());
        }

        if (null != resp.getUsers() && resp.getUsers().size() > 0) {
            posts.getUsers().putAll(resp.getUsers());
        }

        if (null != resp.getCounts() && resp.getCounts().size() > 0) {
            posts.getCounts().putAll(resp.getCounts());
        }
        if (null != resp.getLikeUsers() && resp.getLikeUsers().size() > 0) {
            posts.getLikeUsers().putAll(resp.getLikeUsers());
        }
        if (null != resp.getReplies() && resp.getReplies().size() > 0) {
            posts.getReplies().putAll(resp.getReplies());
        }
        notifyDataSetChanged();
    }

    /**
     * Both this and getIdx return the paging values copied from the most recent append.
     */
    public boolean hasMore() {
        return posts.isMore();
    }

    public int getIdx() {
        return posts.getIdx();
    }

    @Override
    public int getCount() {
        return posts.getList().size();
    }

    @Override
    public HDPost getItem(int position) {
        return posts.getList().get(position);
    }

    /**
     * Every row reports id 0, so item ids can't tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and given a ViewHolder only when there is no view to reuse. A
        // reused row gets its holder back from the tag, and refresh then overwrites whatever the
        // row showed before.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_postlist, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HDPost model = getItem(position);
        // Owner and counter are looked up by id and can be missing from the response. refresh
        // needs both: a missing owner is known by its id alone (its profile loads by id), and a
        // missing counter starts at zero and is kept, so a like on the row counts on it.
        MUser owner = posts.getUsers().get(model.getUserID());
        if (owner == null) {
            owner = new MUser();
            owner.setId(model.getUserID());
        }

        HDPostCounter postCounter = posts.getCounts().get(model.getId());
        if (postCounter == null) {
            postCounter = new HDPostCounter();
            posts.getCounts().put(model.getId(), postCounter);
        }
        holder.refresh(model, owner, postCounter);
        return convertView;
    }

    /**
     * One holder per inflated row, kept in the row's tag. It listens for clicks on most of its
     * subviews, and its model, owner and postCounter fields are replaced on every refresh, so a
     * click acts on the post the row shows now.
     */
    private class ViewHolder implements View.OnClickListener {
        View rootView;
        ImageView ivHead;
        TextView tvName;
        TextView tvTimeAndAdr;
        TextView tvContent;
        TextView tvTag;
        PostsListPictureView pvMain;
        TextView tvComment;
        TextView tvDing;
        TextView tvShare;
        TextView tvGender;

        /**
         * Ten fixed avatar slots. The constructor binds them by the resource names up_header_0 to
         * up_header_9.
         */
        RoundedImageView[] upRoundedImageViews = new RoundedImageView[10];
        View upCommentDividingLine;

        ViewGroup upListLayout;
        ImageButton ibUp;
        ImageButton ibRight;
        ViewGroup commentListLayout;
        LinearLayout upHeaderLayout;

        TextView tvCommentTitle;
        TextView tvComment1;
        TextView tvCommentName1;
        TextView tvComment2;
        TextView tvCommentName2;

        public ViewHolder(View convertView) {
            rootView = convertView;
            ivHead = (ImageView) convertView.findViewById(R.id.rvHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvTimeAndAdr = (TextView) convertView.findViewById(R.id.tvTimeAndAdr);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            pvMain = (PostsListPictureView) convertView.findViewById(R.id.pvMain);
            tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            tvDing = (TextView) convertView.findViewById(R.id.tvDing);
            tvShare = (TextView) convertView.findViewById(R.id.tvShare);
            tvGender = (TextView) convertView.findViewById(R.id.tvGender);

            upCommentDividingLine = convertView.findViewById(R.id.up_comment_dividing_line);
            upListLayout = (ViewGroup) convertView.findViewById(R.id.up_list_layout);
            ibUp = (ImageButton) convertView.findViewById(R.id.ib_up);
            ibRight = (ImageButton) convertView.findViewById(R.id.ib_right);
            commentListLayout = (ViewGroup) convertView.findViewById(R.id.comment_list_layout);
            upHeaderLayout = (LinearLayout) convertView.findViewById(R.id.up_header_layout);
            // Ids are looked up by name at run time. Slots with i + 1 > maxUpHeader are hidden
            // here for good. With maxUpHeader 7, slots 7 to 9 are hidden, and setUpList never
            // touches them because its loop stops at maxUpHeader.
            for (int i = 0; i < 10; i++) {
                String name = "up_header_" + i;
                int rid = context.getResources().getIdentifier(name, "id", context.getPackageName());
                upRoundedImageViews[i] = (RoundedImageView) convertView.findViewById(rid);
                if (i + 1 > maxUpHeader) {
                    upRoundedImageViews[i].setVisibility(View.GONE);
                }
            }
            tvCommentTitle = (TextView) convertView.findViewById(R.id.tv_comment_title);
            tvComment1 = (TextView) convertView.findViewById(R.id.tv_comment_1);
            tvCommentName1 = (TextView) convertView.findViewById(R.id.tv_comment_name_1);
            tvComment2 = (TextView) convertView.findViewById(R.id.tv_comment_2);
            tvCommentName2 = (TextView) convertView.findViewById(R.id.tv_comment_name_2);

            upListLayout.setOnClickListener(this);
            tvDing.setOnClickListener(this);
            tvShare.setOnClickListener(this);
            // A click on the row root reaches onClick under the root's own id, so it opens the
            // detail screen from the llItem case.
            convertView.setOnClickListener(this);
            ibUp.setOnClickListener(this);
            ivHead.setOnClickListener(this);
            tvName.setOnClickListener(this);
            tvGender.setOnClickListener(this);
            tvTimeAndAdr.setOnClickListener(this);
        }

        /**
         * Set by refresh. onClick reads these, so they must be bound before any click arrives.
         */
        HDPost model;
        MUser owner;
        HDPostCounter postCounter;


        @Override
        public void onClick(View v) {
            // Each case first checks ViewDisplayUtils.isLogin. If that returns false, the click
            // does nothing more here.
            switch (v.getId()) {
                case R.id.rvHead:
                case R.id.tvName:
                case R.id.tvGender:
                case R.id.tvTimeAndAdr:
                    if (!ViewDisplayUtils.isLogin(context)) {
                        return;
                    }
                    // For an anonymous post, a toast is shown and the owner's profile is not
                    // opened.
                    if (model.isAnms()) {
                        CommonMethod.showToast(R.string.annoycannottalk);
                        return;
                    }
                    if (model.isOwner()) {
                        MeetInActivityNavigation.startProfileActivity(context, owner);
                    } else {
                        MeetInActivityNavigation.startProfileActivity(context, owner);
                    }
                    break;
                case R.id.up_list_layout: {
                    if (!ViewDisplayUtils.isLogin(context)) {
                        return;
                    }
                    MeetInActivityNavigation.startUpUserListActivity(context, model.getId());
                    break;
                }
                case R.id.ib_up:
                case R.id.tvDing: {
                    if (!ViewDisplayUtils.isLogin(context)) {
                        return;
                    }
                    // A like needs hasAuthToEdit; without it a toast is shown. The like is a
                    // toggle. If the post is already liked, an unlike is sent, vote is cleared and
                    // up drops by one. Otherwise a like is sent, vote becomes "up" and up rises by
                    // one. For example, a count of 5 on a post not yet liked becomes 6. The
                    // counter is the object kept in the counts map, so the change survives row
                    // reuse.
                    if (ViewDisplayUtils.hasAuthToEdit(model)) {
                        if (model.hasUpIt()) {
                            requestLikeOrUnlikePost(model.getId(), false);
                            model.setVote("");
                            postCounter.setUp(postCounter.getUp() - 1);
                        } else {
                            requestLikeOrUnlikePost(model.getId(), true);
                            model.setVote("up");
                            postCounter.setUp(postCounter.getUp() + 1);
                        }
                        // Redraws the list so the new count and liked icon appear without waiting
                        // for the server.
                        notifyDataSetChanged();
                    } else {
                        CommonMethod.showToast(R.string.notinhostworldtips);
                    }
                    break;
                }
                case R.id.llItem:
                    if (!ViewDisplayUtils.isLogin(context)) {
                        return;
                    }
                    if (ViewDisplayUtils.hasAuthToEdit(model)) {
                        // Passes the whole posts object plus this row's model, counter and owner.
                        // PostListFragment.REQUEST_CODE is used so the result goes back to the
                        // fragment.
                        MeetInActivityNavigation.startPostDetailActivity(fragment, PostListFragment.REQUEST_CODE, posts, model, postCounter, owner);
                    } else {
                        CommonMethod.showToast(R.string.notinhostworldtips);
                    }
                    break;
                case R.id.tvShare:
                    if (!ViewDisplayUtils.isLogin(context)) {
                        return;
                    }
                    ViewDisplayUtils.showPostShareDialog(context, model);
                    break;
            }
        }

        /**
         * Binds one post to a reused row. Every view is set on both branches, so nothing from the
         * row's previous post stays visible.
         */
        public void refresh(HDPost model, MUser owner, HDPostCounter postCounter) {
            this.model = model;
            this.owner = owner;
            this.postCounter = postCounter;

            tvDing.setTag(model);
            tvShare.setTag(model);
            ivHead.setTag(model);

            // An empty head URL sets the default avatar. Without it, a reused row would keep the
            // last post's picture.
            if (!TextUtils.isEmpty(owner.getHeadImgURL()))
                RoundedImageView.displayImage(ViewDisplayUtils.getHeadUrl4Small(owner.getHeadImgURL()), ivHead);
            else
                ivHead.setImageResource(R.drawable.defaultavatar);
            tvName.setText(owner.getNickName());
            ViewDisplayUtils.renderGenderTag(tvGender, owner);

            final SpannableStringBuilder timeBuilder = getTimeStringBuilder(model);
            // getTimeStringBuilder always adds a space after the date. The trim makes a text that
            // holds only spaces hide the view.
            if (!TextUtils.isEmpty(timeBuilder.toString().trim())) {
                tvTimeAndAdr.setVisibility(View.VISIBLE);
                tvTimeAndAdr.setText(timeBuilder.toString());
            } else {
                tvTimeAndAdr.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getImgURL())) {
                pvMain.setVisibility(View.VISIBLE);
                // imgURL holds several URLs split by commas, so "a.jpg,b.jpg" gives two pictures
                // to pvMain.
                pvMain.displayImage(model.getImgURL().split(","));
            } else {
                pvMain.setVisibility(View.GONE);
            }
            CommonMethod.setText(tvContent, model.getContent());
            CommonMethod.setText(tvTag, model.tagName());
            // A count of zero shows a fixed word instead of 0. Non-zero counts go through
            // bigNumberProcessing.
            if (postCounter.getUp() != 0) {
                tvDing.setText(CommonMethod.bigNumberProcessing(postCounter.getUp()));
            } else {
                tvDing.setText("赞");
            }
            if (postCounter.getReply() != 0) {
                tvComment.setText(CommonMethod.bigNumberProcessing(postCounter.getReply()));
            } else {
                tvComment.setText("评论");
            }

            // The liked icon follows hasUpIt, which the like toggle in onClick changes through
            // setVote.
            if (model.hasUpIt()) {
                tvDing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reply_liked, 0, 0, 0);
                ibUp.setImageResource(R.drawable.icon_reply_liked);
            } else {
                tvDing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reply_like, 0, 0, 0);
                ibUp.setImageResource(R.drawable.icon_reply_like);
            }

            // Each of setUpList and setCommentList can only set this to true. The divider shows
            // when the likers section, the comments section or both are visible.
            boolean hasUpComment = false;
            hasUpComment = setUpList(model, hasUpComment);

            hasUpComment = setCommentList(model, hasUpComment);
            if (hasUpComment) {
                upCommentDividingLine.setVisibility(View.VISIBLE);
            } else {
                upCommentDividingLine.setVisibility(View.GONE);
            }
        }

        private boolean setCommentList(HDPost model, boolean hasUpComment) {
            // The section shows only when replies is non-empty and replyCount is above 0. The
            // title shows the full replyCount, but at most the first two replies are drawn.
            List<HDReply> replies = posts.getReplies(model.getId());
            int replyCount = posts.getReplyCount(model.getId());
            if (replies != null && !replies.isEmpty() && replyCount > 0) {
                commentListLayout.setVisibility(View.VISIBLE);
                hasUpComment = true;
                tvCommentTitle.setText("共有" + replyCount + "条评论");
                {
                    final HDReply reply1 = replies.get(0);
                    tvComment1.setVisibility(View.VISIBLE);
                    // The second reply's views are hidden first and shown again only when a second
                    // reply exists, so a reused row can't keep an old second reply.
                    tvComment2.setVisibility(View.GONE);
                    tvCommentName2.setVisibility(View.GONE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    final MUser user1 = posts.getUsers().get(reply1.getUserID());
                    String name1;
                    if (user1 != null) {
                        name1 = user1.getNickName();
                    } else {
                        // When the replier isn't in the users map, the raw user id is shown as the
                        // name.
                        name1 = reply1.getUserID();
                    }
                    tvCommentName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reply1.isAnms()) {
                                CommonMethod.showToast(R.string.annoycannottalk);
                            } else {
                                MeetInActivityNavigation.startProfileActivity(context, user1);
                            }
                        }
                    });
                    tvCommentName1.setText(name1);
                    builder.append(name1);
                    builder.append(" ");
                    builder.append(reply1.getContent());
                    // The colour span starts after the name and its space, so only the reply text
                    // is coloured. For name "Ann" and content "hi", the builder is "Ann hi" and
                    // the span covers indexes 4 to 6.
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_font_color2)), name1.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvComment1.setText(builder);

                    if (replies.size() > 1) {
                        SpannableStringBuilder builder2 = new SpannableStringBuilder();
                        tvComment1.setVisibility(View.VISIBLE);
                        tvComment2.setVisibility(View.VISIBLE);
                        final HDReply reply2 = replies.get(1);
                        final MUser user2 = posts.getUsers().get(reply2.getUserID());
                        String nickName;
                        if (user2 != null) {
                            nickName = user2.getNickName();
                        } else {
                            nickName = reply2.getUserID();
                        }
                        tvCommentName2.setVisibility(View.VISIBLE);
                        tvCommentName2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (reply2.isAnms()) {
                                    CommonMethod.showToast(R.string.annoycannottalk);
                                } else {
                                    MeetInActivityNavigation.startProfileActivity(context, user2);
                                }
                            }
                        });
                        tvCommentName2.setText(nickName);
                        builder2.append(nickName);
                        builder2.append(" ");
                        builder2.append(reply2.getContent());
                        // Same layout as the first reply: name, space, then the coloured content
                        // starting at nickName.length() + 1.
                        builder2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_font_color2)), nickName.length() + 1, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvComment2.setText(builder2);
                    }
                }
            } else {
                commentListLayout.setVisibility(View.GONE);
            }

            return hasUpComment;
        }

        //up list
        private boolean setUpList(HDPost model, boolean hasUpComment) {
            if (null != posts && null != posts.getLikeUsers()) {
                // The post's liker user ids, in list order. Each id is looked up in the users map
                // to get an avatar.
                List<String> upUsers = posts.getLikeUsers(model);

                if (upUsers != null && !upUsers.isEmpty()) {
                    hasUpComment = true;
                    upListLayout.setVisibility(View.VISIBLE);

                    if (posts.getUsers() == null) {
                        Log.e(TAG, "no users");
                    } else {
                        // The loop is bounded by both maxUpHeader and the ten slots. With
                        // maxUpHeader 7 and 3 likers, slots 0 to 2 are filled and 3 to 6 are
                        // hidden. Slots 7 to 9 were already hidden by the constructor.
                        for (int i = 0; i < maxUpHeader && i < upRoundedImageViews.length; i++) {
                            final RoundedImageView upHeader = upRoundedImageViews[i];
                            if (i < upUsers.size()) {
                                upHeader.setVisibility(View.VISIBLE);
                                final String userId = upUsers.get(i);
                                final MUser user = posts.getUsers().get(userId);
                                if (user != null) {
                                    upHeader.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MeetInActivityNavigation.startProfileActivity(context, user);
                                        }
                                    });
                                    RoundedImageView.displayImage(ViewDisplayUtils.getHeadUrl4Small(user.getHeadImgURL()), upHeader);
                                } else {
                                    Log.e(TAG, "no user id " + userId);
                                    // A liker missing from the users map gets no avatar, so the
                                    // row shows none of a recycled row's; the later ones are drawn.
                                    upHeader.setVisibility(View.GONE);
                                }
                            } else {
                                // Slots beyond the number of likers are hidden, so a reused row
                                // doesn't show extra avatars from an earlier post.
                                upHeader.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    upListLayout.setVisibility(View.GONE);
                }
            } else {
                upListLayout.setVisibility(View.GONE);
            }
            return hasUpComment;
        }
    }

    public HDPosts getPosts() {
        return posts;
    }

    /**
     * Static, so it needs no adapter; refresh uses it for the time line. It builds the date text
     * and a space. Then it adds an anonymous marker if the post is anonymous, and after that
     * either a "published at" phrase with the address or, for an anonymous post with no address, a
     * bare "published" word. A named post with no address gives just the date and its trailing
     * space.
     */
    public static SpannableStringBuilder getTimeStringBuilder(HDPost model) {
        SpannableStringBuilder timeBuilder = new SpannableStringBuilder();
        timeBuilder.append(model.dateDescribeForNewStrategy());
        timeBuilder.append(" ");
        if (model.isAnms()) {
            timeBuilder.append("匿名");
        }
        if (!TextUtils.isEmpty(model.getAddr())) {
            timeBuilder.append("发布于 ").append(model.getAddr());
        } else {
            if (model.isAnms()) {
                timeBuilder.append("发布");
            }
        }
        return timeBuilder;
    }

    /**
     * isLike is true for a like and false for an unlike. The success callback does nothing, so
     * the server's answer never changes the local state.
     */
    private void requestLikeOrUnlikePost(String id, boolean isLike) {
        // Both actions use a POST to a URL built from the post id. isLike picks the up URL or the
        // unlike URL.
        String url;
        if (isLike) {
            url = UrlManager.getPostUp(id);
        } else {
            url = UrlManager.getPostUnlike(id);
        }
        new SimpleRequest<HDData>(HDData.class, Request.Method.POST, url) {
            @Override
            public void onSuccess(HDData resp) {

            }
        };
    }

}
