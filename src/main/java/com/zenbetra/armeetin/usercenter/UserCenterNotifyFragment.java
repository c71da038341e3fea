/*
 * A fragment that shows the user's feed notifications in a pull-to-refresh list backed by
 * UserCenterNotifyListAdapter. Pulling down requests idx 0 and replaces everything loaded; pulling
 * up requests the idx stored from the last response and appends to the list. The adapter holds all
 * loaded data and the paging state (idx and the more flag), and each request callback reads and
 * updates it. Tapping a row marks it read both locally and on the server, then opens its post
 * unless the post is missing or has status 1 or 2.
 */
package com.zenbetra.armeetin.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDFeedNotify;
import com.zenbetra.armeetin.http.model.HDFeedNotifys;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.NetworkUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_center_notify)
public class UserCenterNotifyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    @ViewById(R.id.pull_refresh_list)
    PullToRefreshListView listView;
    @ViewById(R.id.text_user_center_no_data)
    TextView userCenterNoData;

    /**
     * Created in initView and shared by all request callbacks; it holds the rows, the lookup maps
     * and the paging values.
     */
    private UserCenterNotifyListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initView() {
        listView.setOnRefreshListener(this);
        adapter = new UserCenterNotifyListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh starts here (setRefreshing only shows it), so the first page is fetched once
        // the activity exists and initView has built the adapter.
        listView.setRefreshing();
        onPullDownToRefresh(listView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getNotify(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The idx comes from the server's last response, which append stored in the adapter, so
        // each page continues where the previous one ended.
        getNotify(adapter.getIdx());
    }

    private void getNotify(final int idx) {
        // When the last response said there is no more, only a refresh (idx 0) is sent, but the
        // spinner must still be stopped or it would keep showing.
        if (idx == 0 || adapter.hasMore()) {
            // The anonymous TypeToken subclass keeps the nested generic type for Gson; a plain
            // class literal would lose the HDFeedNotifys type argument.
            Type type = new TypeToken<HDData<HDFeedNotifys>>() {
            }.getType();
            // idx is final so these callbacks can read it once the response arrives and choose
            // between reset and append.
            new SimpleRequest<HDData<HDFeedNotifys>>(type, Request.Method.GET, UrlManager.getFeedNotifyUrl(idx)) {
                @Override
                public void onSuccess(HDData<HDFeedNotifys> resp) {
                    // Index 0 replaces the list; any other index appends the next page.
                    if (idx == 0) adapter.reset(resp.getData()); else adapter.append(resp.getData());
                    // This shows the no-data text when the adapter ends up with no rows, for
                    // example when a refresh returns an empty list.
                    refresh();
                    listView.onRefreshComplete();
                }

                // A refused or failed request also stops the spinner; while it spins the list
                // takes no scroll or pull, so no other try could be made.
                @Override
                public void onError(HDData<HDFeedNotifys> resp) {
                    listView.onRefreshComplete();
                }

                @Override
                public void onException(VolleyError error) {
                    // The base class's handling of the Volley error runs before the spinner is
                    // stopped.
                    super.onException(error);
                    listView.onRefreshComplete();
                }
            };
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkUtils.isNet(getActivity())) {
            // The ListView's position includes the header views of the pull-to-refresh list, so
            // they are subtracted to get the adapter index; with one header, a tap at position 1
            // maps to item 0.
            position = position - listView.getRefreshableView().getHeaderViewsCount();
            HDFeedNotify item = adapter.getItem(position);
            // The adapter draws status 1 in the unread style, so setting 0 and notifying redraws
            // the row as read before the server call returns.
            item.setStatus(0);
            adapter.notifyDataSetChanged();
            // The row is marked read before the post check below, so it stays read even when the
            // post cannot be opened.
            readNotify(item);
            // The posts map is keyed by post ID and filled by reset and append; the lookup is null
            // when no loaded page included this post.
            final HDPost hdPost = adapter.getFeedNotifys().getPosts().get(item.getPostID());
            if (hdPost == null || hdPost.getStatus() == 2 || hdPost.getStatus() == 1) {
                CommonMethod.showToast(R.string.user_center_cant_open_post);
                return;
            }
            MeetInActivityNavigation.startPostDetailActivity(getActivity(), null, hdPost, null, null);
        } else {
            CommonMethod.showToast(R.string.net_error);
        }
    }

    private void readNotify(HDFeedNotify item) {
        // The notification's id is posted as notifyID. onSuccess is empty, so nothing here depends
        // on the reply, and the local status is already changed.
        new SimpleRequest<HDData>(HDData.class, Request.Method.POST, UrlManager.getCheckNotifyUrl(), new String[]{"notifyID", item.getId()}) {
            @Override
            public void onSuccess(HDData resp) {

            }
        };
    }

    /**
     * This is called after each successful load, so the no-data text tracks the current row count.
     */
    private void refresh() {
        if (adapter == null || adapter.getCount() == 0) {
            userCenterNoData.setVisibility(View.VISIBLE);
        } else {
            userCenterNoData.setVisibility(View.GONE);
        }
    }

}
