/*
 * Lists the users who voted up one post, whose id comes from the launching intent, in a
 * pull-to-refresh list with paging. refreshData loads the first page at offset zero and resets
 * UpUserListAdapter. Reaching the last row loads the next page from the adapter's stored index and
 * appends it. Each request field is non-null only while its request runs, which keeps loads of one
 * kind from overlapping.
 */
package com.zenbetra.armeetin.ui.post;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDUpUsers;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The layout comes from the annotation, so view setup lives in afterViews rather than in onCreate.
 */
@EActivity(R.layout.activity_up_user_list)
public class UpUserListActivity extends MeetInBaseActivity implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener {
    private UpUserListAdapter adapter;
    private SimpleRequest<HDData<HDUpUsers>> pullFromBottomRequest;
    private SimpleRequest<HDData<HDUpUsers>> httpRequest;
    private String postID;
    public static final String INTENT_KEY_POST_ID = "INTENT_KEY_POST_ID";
    /**
     * Filled in by the annotation framework before afterViews runs, which is why the field is not
     * private.
     */
    @ViewById(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before afterViews starts the first load that uses it.
        postID = getIntent().getStringExtra(INTENT_KEY_POST_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending callbacks from updating the adapter and list after the activity is gone.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        if (pullFromBottomRequest != null) {
            pullFromBottomRequest.cancel();
        }
    }

    @AfterViews
    public void afterViews() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        adapter = new UpUserListAdapter(this);
        actualListView.setAdapter(adapter);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_up_user_list_layout);
        // Applies the translucent status bar to the root layout, then styles the title bar, whose
        // left button closes the activity.
        usingTranslucentStatus(viewGroup);
        setCustomTitleBackgroundColor(getResources().getColor(R.color.app_main_color1));
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first load starts with the refresh animation (which calls onRefresh only on a pull).
        if (httpRequest == null) {
            mPullRefreshListView.setRefreshing();
            refreshData();
        }

    }


    @Override
    public void onLastItemVisible() {

        // One next-page request at a time; when there are no more pages a toast is shown instead.
        if (pullFromBottomRequest == null) {
            if (adapter.hasMore()) {
                // The adapter's index, taken from the last response, is where the next page
                // starts.
                String url = UrlManager.getUpUsers(postID, adapter.getIdx());
                Type classType = new TypeToken<HDData<HDUpUsers>>() {
                }.getType();
                pullFromBottomRequest = new SimpleRequest<HDData<HDUpUsers>>(classType, Request.Method.GET, url) {
                    @Override
                    public void onSuccess(HDData<HDUpUsers> resp) {
                        // Cleared on every outcome, so a later last-row callback can try again.
                        pullFromBottomRequest = null;
                        adapter.append(resp.getData());
                    }

                    @Override
                    public void onError(HDData<HDUpUsers> resp) {
                        pullFromBottomRequest = null;

                        super.onError(resp);
                    }

                    @Override
                    public void onException(VolleyError error) {
                        pullFromBottomRequest = null;

                        super.onException(error);
                    }
                };
            } else {
                CommonMethod.showToast(R.string.post_list_no_more);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull reloads the whole list from offset zero.
        refreshData();
    }

    public void refreshData() {

        if (httpRequest != null) {
            httpRequest.cancel();
        }
        if (pullFromBottomRequest != null) {
            // A pending next page belongs to the list this reload replaces.
            pullFromBottomRequest.cancel();
            pullFromBottomRequest = null;
        }
        String url = UrlManager.getUpUsers(postID, 0);
        Type classType = new TypeToken<HDData<HDUpUsers>>() {
        }.getType();
        // On success the list is replaced rather than appended to; every outcome clears
        // httpRequest and stops the refresh animation.
        httpRequest = new SimpleRequest<HDData<HDUpUsers>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDUpUsers> resp) {
                httpRequest = null;
                adapter.reset(resp.getData());
                mPullRefreshListView.onRefreshComplete();

            }

            @Override
            public void onError(HDData<HDUpUsers> resp) {
                super.onError(resp);
                httpRequest = null;
                mPullRefreshListView.onRefreshComplete();

            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                httpRequest = null;
                mPullRefreshListView.onRefreshComplete();

            }
        };
    }

}
