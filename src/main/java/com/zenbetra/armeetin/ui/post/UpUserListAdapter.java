/*
 * Backs the up-voter list with one growing HDUpUsers holding the rows, the paging index and the
 * more flag. reset replaces the rows with a first page and append adds a later one; both copy the
 * response's index and flag. getView binds each row through a recycled view holder that opens the
 * user's profile on click.
 */
package com.zenbetra.armeetin.ui.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDUpUser;
import com.zenbetra.armeetin.http.model.HDUpUsers;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.DateUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

public class UpUserListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Starts empty, so getCount returns 0 before the first response.
     */
    private HDUpUsers users = HDUpUsers.empty();

    public UpUserListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Clearing and then appending means the paging index and more flag also come from this
     * response.
     */
    public void reset(HDUpUsers resp) {
        users.getList().clear();
        append(resp);
    }

    public void append(HDUpUsers resp) {
        // Copied even when the page has no rows, so the response alone decides the next index and
        // whether more pages exist.
        users.setIdx(resp.getIdx());
        users.setMore(resp.isMore());
        // A null or empty list leaves the rows unchanged.
        if (resp.getList() != null && resp.getList().size() > 0) {
            users.getList().addAll(resp.getList());
        }
        notifyDataSetChanged();
    }


    public boolean hasMore() {
        return users.isMore();
    }

    public int getIdx() {
        return users.getIdx();
    }

    @Override
    public int getCount() {
        return users.getList().size();
    }

    @Override
    public HDUpUser getItem(int position) {
        return users.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpUserViewHolder holder;
        // A view is reused only if it carries a holder in its tag; otherwise a new row is inflated
        // and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (UpUserViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_up_user, parent, false);
            holder = new UpUserViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The first row hides its divider; rows are recycled, so every other row must set it
        // visible again.
        if (position == 0) {
            holder.dividingLine.setVisibility(View.GONE);
        } else {
            holder.dividingLine.setVisibility(View.VISIBLE);
        }

        HDUpUser upUser = getItem(position);
        holder.refresh(context, upUser);
        return convertView;
    }

    static class UpUserViewHolder {
        View convertView;
        RoundedImageView riHeader;
        TextView tvName;
        TextView tvTag;
        TextView tvTime;
        View dividingLine;

        public UpUserViewHolder(View convertView) {
            this.convertView = convertView;
            riHeader = (RoundedImageView) convertView.findViewById(R.id.ri_up_user_Head);
            tvName = (TextView) convertView.findViewById(R.id.tv_up_user_name);
            tvTag = (TextView) convertView.findViewById(R.id.tv_up_user_tag);
            tvTime = (TextView) convertView.findViewById(R.id.tv_up_user_time);
            dividingLine = convertView.findViewById(R.id.v_up_user_dividing_line);
        }

        private void refresh(final Activity context, HDUpUser upUser) {
            final MUser user = upUser.getUser();
            RoundedImageView.displayImage(user.getHeadImgURL(), riHeader);
            tvName.setText(user.getNickName());
            ViewDisplayUtils.renderGenderTag(tvTag, user);
            // The time is scaled from seconds to milliseconds, for example 90 becomes 90000; the
            // long literal keeps the product in long arithmetic.
            long timeLong = upUser.getTime() * 1000L;
            String time = DateUtils.dateDescribeForNewStrategy(timeLong);
            tvTime.setText(time);

            // Set on every bind because row views are recycled. The listener captures this row's
            // user, so a reused view opens the right profile.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetInActivityNavigation.startProfileActivity(context, user);
                }
            });
        }

    }
}
