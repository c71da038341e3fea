/*
 * Shows the users the current account has blocked as a paged, swipeable list and lets each one be
 * unblocked. onCreate builds the list and its adapter, then asks the server for the first page.
 * Every page that arrives is appended to one HDBlockList held by the adapter, whose idx and more
 * flag decide whether and from where the next page is fetched. A scroll that comes to rest at the
 * bottom triggers that next fetch. Swiping a row and tapping its button posts an unblock request
 * and, on success, drops that user from the adapter.
 */
package com.zenbetra.armeetin.cfg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDBlockList;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class BlockUserListActivity extends MeetInBaseActivity {
    private SwipeMenuListView listView;
    private BlockListAdapter adapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user_list);
        setCommonTopbar(R.string.config_item_block_list);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        tvNoData = (TextView) findViewById(R.id.text_no_data);

        setUpListView();

        // setUpListView must run first, because it is what creates the adapter whose idx is read
        // here; calling this earlier would fail on a null adapter.
        getBlockList(adapter.getIdx());
    }

    /**
     * Fetches the block-list page starting at idx. The request object is not kept; its result
     * reaches the list only through onSuccess, which merges the page into the adapter.
     */
    private void getBlockList(int idx) {
        Type type = new TypeToken<HDData<HDBlockList>>() {
        }.getType();
        new SimpleRequest<HDData<HDBlockList>>(type, this, Request.Method.GET, UrlManager.getBlockUserListsUrl(idx), getString(R.string.loading)) {
            @Override
            public void onSuccess(HDData<HDBlockList> resp) {
                adapter.append(resp.getData());
            }
        };
    }

    /**
     * Posts the uid as the blockUser parameter; the row is removed locally only after the server
     * reports success, so a failed request leaves the list unchanged.
     */
    private void cancelBlock(final String uid) {
        new SimpleRequest<HDData>(HDData.class, this, Request.Method.POST, UrlManager.getCancelBlockUrl(),
                getString(R.string.loading), "blockUser", uid) {
            @Override
            public void onSuccess(HDData resp) {
                adapter.removeItem(uid);
            }
        };
    }

    /**
     * Written by onScroll and read by onScrollStateChanged, so a page load waits until the list
     * stops moving while its last row is on screen.
     */
    private boolean isReachBottom;

    private void setUpListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        BlockUserListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f67264")));
                // The button width is given in dp and converted to pixels, so it keeps the same
                // physical size on screens of different density.
                deleteItem.setWidth(DisplayUtils.dp2px(BlockUserListActivity.this, 65));
                deleteItem.setTitle(R.string.cancel_block);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(DisplayUtils.sp2px(BlockUserListActivity.this, 4));

                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds a single menu item, so index 0 is the unblock button.
                switch (index) {
                    case 0:
                        cancelBlock(adapter.getItem(position).getId());
                        break;
                }
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isReachBottom && adapter.isMore()) {
                    getBlockList(adapter.getIdx());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible. For example, 20 rows with row 12 first and 8
                // on screen gives 12 + 8 = 20. An empty list also counts, since 0 + 0 = 0.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isReachBottom = true;
                } else {
                    isReachBottom = false;
                }
            }
        });
        // The text view is shown in place of the list while the adapter holds no rows.
        listView.setEmptyView(tvNoData);
        adapter = new BlockListAdapter(this);
        listView.setAdapter(adapter);
    }


    private static class BlockListAdapter extends BaseAdapter {
        /**
         * Starts from an empty list so getCount and getIdx work before the first page arrives;
         * later pages are added to this same object rather than replacing it.
         */
        private HDBlockList blockList = HDBlockList.empty();
        private Context context;

        public BlockListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return blockList.getList().size();
        }

        @Override
        public MUser getItem(int position) {
            return blockList.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_blockuser, parent, false);
                holder = new ViewHolder();
                holder.ivHead = (ImageView) convertView.findViewById(R.id.imgUserHead);
                holder.tvName = (TextView) convertView.findViewById(R.id.txtNickName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The ViewHolder caches the two child views, so recycled rows skip the findViewById
            // lookups.
            MUser item = getItem(position);
            // With no head image the default one is shown, and a load still on its way for the
            // previous user of a recycled row is cancelled.
            if (!TextUtils.isEmpty(item.getHeadImgURL())) {
                String thumbUrl = CommonMethod.getUserHeadThumbUrl(item.getHeadImgURL());
                RoundedImageView.displayImage(thumbUrl, holder.ivHead);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
                holder.ivHead.setImageResource(R.drawable.defaultavatar);
            }
            holder.tvName.setText(item.getNickName());
            return convertView;
        }

        /**
         * Adds the page's users when the page has a list, then always takes the server's more flag
         * and idx, so the next fetch starts where this page ended. A page with a null list still
         * updates paging.
         */
        public void append(HDBlockList blockList) {
            if (blockList.getList() != null) {
                this.blockList.getList().addAll(blockList.getList());
            }
            this.blockList.setMore(blockList.isMore());
            this.blockList.setIdx(blockList.getIdx());
            notifyDataSetChanged();
        }

        public int getIdx() {
            return blockList.getIdx();
        }

        public boolean isMore() {
            return blockList.isMore();
        }

        /**
         * Stopping at the first match removes only one entry with that id, and the loop never
         * advances its iterator after the list has been changed.
         */
        public void removeItem(String uid) {
            List<MUser> list = blockList.getList();
            for (MUser mUser : list) {
                if (mUser.getId().equals(uid)) {
                    list.remove(mUser);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        class ViewHolder {
            ImageView ivHead;
            TextView tvName;
        }
    }
}
