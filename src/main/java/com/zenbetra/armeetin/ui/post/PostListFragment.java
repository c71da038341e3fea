/*
 * Shows one paged feed of posts, ordered by newest or hottest, for the given area id and an
 * optional tag filter, in a pull-to-refresh list with a horizontal tag strip above it. A reload
 * runs through setRefreshing, onRefresh and refreshData, which fetches from offset zero and
 * replaces the adapter's contents. Reaching the last row fetches the next page from the adapter's
 * stored index and appends it. The httpRequest and pullFromBottomRequest fields each hold the one
 * request of their kind in flight and are cleared by its callbacks, so a null field means that
 * kind of load is idle. Loads start once the page is both created and visible, and event bus
 * messages for login, deletion and comment or vote changes reload or patch the list.
 */
package com.zenbetra.armeetin.ui.post;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.CommentDing;
import com.zenbetra.armeetin.event.DeletePost;
import com.zenbetra.armeetin.event.LoginSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;
import com.zenbetra.armeetin.http.model.HDPosts;
import com.zenbetra.armeetin.model.IDTagModel;
import com.zenbetra.armeetin.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostListFragment extends Fragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener {
    private String TAG = PostListFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 505;
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_AREAID = "key_areaId";
    public static final String KEY_TAGID = "key_tagId";
    /**
     * Values for type. The URL builders pick the time-ordered or hot-ordered URL from them; any
     * other value leaves the URL null.
     */
    public static final int TYPE_NEWEST = 0;
    public static final int TYPE_HOTTEST = 1;
    private PullToRefreshListView mPullRefreshListView;
    private int type;
    private PostListAdapter adapter;
    private SimpleRequest<HDData<HDPosts>> httpRequest;
    private SimpleRequest<HDData<HDPosts>> pullFromBottomRequest;
    private HListView tagListView;
    private PostTagListAdapter tagListAdapter;
    /**
     * Current tag filter; null means no filter. Both URL builders read it, and tag clicks,
     * refreshData and clearSelectedTagAndRefresh write it.
     */
    private String tagId;
    private String areaId;
    /**
     * isVisible mirrors the last setUserVisibleHint value and isViewCreated turns true at the end
     * of onCreateView. A load starts only once both hold, from whichever of setUserVisibleHint or
     * onActivityCreated sees that second.
     */
    private boolean isVisible;
    private boolean isViewCreated;
    private TextView postListNoData;

    /**
     * Packs the arguments that onCreate reads back. Created without them, getArguments returns
     * null and onCreate would throw.
     */
    public static PostListFragment newInstance(int type, String areaID, String tagID) {
        PostListFragment fragment = new PostListFragment();
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, type);
        params.putString(KEY_AREAID, areaID);
        params.putString(KEY_TAGID, tagID);
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt(KEY_TYPE);
        areaId = bundle.getString(KEY_AREAID);
        tagId = bundle.getString(KEY_TAGID);
        Log.d(TAG, "onCreate:" + type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView" + type);
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        postListNoData = (TextView) view.findViewById(R.id.text_post_list_no_data);

        // The fragment itself handles pull-down refresh and the last-row callback that drives
        // paging.
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        adapter = new PostListAdapter(getActivity(), PostListFragment.this);
        actualListView.setAdapter(adapter);

        tagListView = (HListView) view.findViewById(R.id.hvTag);
        // The tag strip starts hidden; toggleTagView shows it.
        tagListView.setVisibility(View.GONE);
        // Single-choice toggle over the tag strip, with the adapter's last selected index marking
        // the chosen tag. For example, with tag 1 chosen, tapping tag 3 unselects 1, sets tagId to
        // tag 3's id and reloads. Tapping 3 again finds it equal to the last index, toggles it off
        // and reloads with tagId null.
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IDTagModel item = tagListAdapter.getItem(position);
                // The toggle comes first, so the branches below read the new state.
                item.setSelected(!item.isSelected());

                if (position == tagListAdapter.getLastIndexSelected()) {
                    // last is selected
                    if (item.isSelected()) tagId = item.getId(); else tagId = null;

                    setRefreshing();
                } else {
                    // last is not selected
                    if (tagListAdapter.getLastIndexSelected() != -1) {
                        tagListAdapter.getItem(tagListAdapter.getLastIndexSelected()).setSelected(false);
                    }

                    tagId = item.getId();
                    setRefreshing();
                }

                // Recorded even when the tap turned the tag off, so a further tap on it toggles it
                // back on through the first branch.
                tagListAdapter.setLastIndexSelected(position);
                tagListAdapter.notifyDataSetChanged();
            }
        });
        // Tags come from the config; when it has none, ten generated tags fill the strip instead.
        List<IDTagModel> postTags = ConfigManager.get().getPostTags();
        if (postTags == null || postTags.size() == 0) {
            postTags = getTestData4TAG();
        }
        tagListAdapter = new PostTagListAdapter(getActivity(), postTags);
        tagListView.setAdapter(tagListAdapter);

        // Set last, so setUserVisibleHint cannot reach setRefreshing before the list and
        // empty-text views exist.
        isViewCreated = true;
        return view;
    }

    private HDPosts getTestData() {
        HDPosts hdPost = HDPosts.empty();
        for (int i = 0; i < 20; i++) {
            hdPost.getList().add(new HDPost());
        }
        hdPost.setMore(true);
        hdPost.setIdx(20);
        return hdPost;
    }

    /**
     * Flips the tag strip between shown and gone and returns the resulting View visibility
     * constant.
     */
    public int toggleTagView() {
        if (tagListView.getVisibility() == View.VISIBLE)
            tagListView.setVisibility(View.GONE);
        else
            tagListView.setVisibility(View.VISIBLE);
        return tagListView.getVisibility();
    }

    public boolean isTagViewVisible() {
        return tagListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds ten tags with ids "0" to "9", each label a fixed prefix followed by the same number.
     */
    private List<IDTagModel> getTestData4TAG() {
        List<IDTagModel> listData = new ArrayList<IDTagModel>();
        for (int i = 0; i < 10; i++) {
            listData.add(new IDTagModel("" + i, "问答" + i));
        }
        return listData;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated" + type);
        // Covers a page that became visible before its view existed, when setUserVisibleHint
        // skipped the load. The null check avoids starting a second load while one runs.
        if (isVisible && httpRequest == null) {
            setRefreshing();
        }
    }

    /**
     * Starts the refresh animation, and onRefresh sends the request (the pull-to-refresh view
     * calls it only for a pull). The empty-state text is hidden while loading.
     */
    private void setRefreshing() {
        postListNoData.setVisibility(View.GONE);
        mPullRefreshListView.setRefreshing();
        onRefresh(mPullRefreshListView);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach" + type);
        super.onDetach();
        // Paired with the register call in onAttach, so a detached fragment stops receiving
        // events.
        MeetInApplication.getEventBus().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach" + type);
        super.onAttach(activity);
        MeetInApplication.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume" + type);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause" + type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint" + type + "  isVisibleToUser:"+isVisibleToUser);
        // Stored even before the view exists, so onActivityCreated and the login handler can act
        // on it later.
        isVisible = isVisibleToUser;
        // httpRequest returns to null after each load, so this page reloads every time it becomes
        // visible again; only a load still in flight is not doubled.
        if (isViewCreated && isVisibleToUser && httpRequest == null) {
            setRefreshing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "setUserVisibleHint" + type);
        // Cancelling stops callbacks from touching views that were just torn down. The fields are
        // cleared too, as a cancelled request never clears them, so a new view loads again.
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        if (pullFromBottomRequest != null) {
            pullFromBottomRequest.cancel();
            pullFromBottomRequest = null;
        }
    }

    @Override
    public void onLastItemVisible() {

        Log.d(TAG, "onLastItemVisible");
        // One next-page request at a time; last-row callbacks that arrive while it runs are
        // ignored.
        if (pullFromBottomRequest == null) {
            // When the previous page reported no more, a toast is shown instead of a request.
            if (adapter.hasMore()) {
                String url = pullFromBottomUrl();
                Type classType = new TypeToken<HDData<HDPosts>>() {
                }.getType();
                // The page starts at the adapter's stored index, taken from the previous response.
                pullFromBottomRequest = new SimpleRequest<HDData<HDPosts>>(classType, Request.Method.GET, url) {
                    @Override
                    public void onSuccess(HDData<HDPosts> resp) {
                        // Cleared before appending, so the next last-row callback can fetch the
                        // following page.
                        pullFromBottomRequest = null;
                        adapter.append(resp.getData());
                        // Brings the empty-state text in line with the new row count.
                        refresh();
                    }

                    @Override
                    public void onError(HDData<HDPosts> resp) {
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

        // The pull-to-refresh header shows this abbreviated date and time as its last-updated
        // label.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Reloads with the current tag filter, so a pull keeps the chosen tag.
        refreshData(tagId);


    }

    /**
     * First-page URL, always at offset 0, with the same type rule as pullFromBottomUrl.
     */
    private String pullFromTopUrl() {
        String url = null;
        if (type == TYPE_HOTTEST) {
            url = UrlManager.getPostOrderByHot(areaId, 0, tagId);
        } else if (type == TYPE_NEWEST) {
            url = UrlManager.getPostOrderByTime(areaId, 0, tagId);

        }
        return url;
    }

    /**
     * Same as pullFromTopUrl but starting at the adapter's index, so order, area and tag match the
     * list being extended.
     */
    private String pullFromBottomUrl() {
        String url = null;
        if (type == TYPE_HOTTEST) {
            url = UrlManager.getPostOrderByHot(areaId, adapter.getIdx(), tagId);
        } else if (type == TYPE_NEWEST) {
            url = UrlManager.getPostOrderByTime(areaId, adapter.getIdx(), tagId);

        }
        return url;
    }

    public void refreshData(final String tagId) {

        // Stored first, so later paging URLs use the same filter as this reload.
        this.tagId = tagId;
        if (httpRequest != null) {
            // The field is not nulled here because the new request below replaces it.
            httpRequest.cancel();
        }
        if (pullFromBottomRequest != null) {
            // A pending next page belongs to the list this refresh replaces.
            pullFromBottomRequest.cancel();
            pullFromBottomRequest = null;
        }
        String url = pullFromTopUrl();
        Type classType = new TypeToken<HDData<HDPosts>>() {
        }.getType();
        // Success replaces the list rather than appending, then updates the empty text and stops
        // the refresh animation. Every outcome clears httpRequest, which lets setUserVisibleHint
        // and onActivityCreated start the next load.
        httpRequest = new SimpleRequest<HDData<HDPosts>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDPosts> resp) {
                httpRequest = null;
                adapter.reset(resp.getData());
                refresh();
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(HDData<HDPosts> resp) {
                super.onError(resp);
                // Stopping the animation on failure too keeps the header from spinning on.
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

    /**
     * Drops the filter and the strip's selection, then reloads. The saved index is checked so
     * nothing is unselected when no tag was chosen.
     */
    public void clearSelectedTagAndRefresh() {
        tagId = null;
        int lastSelected = tagListAdapter.getLastIndexSelected();
        tagListAdapter.setLastIndexSelected(-1);
        if (lastSelected >= 0) {
            tagListAdapter.getItem(lastSelected).setSelected(false);
            tagListAdapter.notifyDataSetChanged();
        }

        setRefreshing();
    }

    public void onEventMainThread(LoginSuccess data) {
        // Only the visible page reloads now; other pages reload when setUserVisibleHint next shows
        // them.
        if (isVisible) {
            setRefreshing();
        }
    }

    /**
     * Removes the first post whose id matches the deleted one. The break is required, since
     * continuing a for-each loop after removing from its list throws
     * ConcurrentModificationException.
     */
    public void onEventMainThread(DeletePost data) {
        List<HDPost> list = adapter.getPosts().getList();
        for (HDPost post : list) {
            if (data.getPostId().equals(post.getId())) {
                list.remove(post);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Copies the new up and reply counts into the counts map and sets the post's vote to "up" or
     * an empty string. The map must already hold an entry for the post's id, or get returns null
     * below.
     */
    public void onEventMainThread(CommentDing data) {
        List<HDPost> list = adapter.getPosts().getList();
        Map<String, HDPostCounter> counts = adapter.getPosts().getCounts();
        for (HDPost post : list) {
            if (post.getId().equals(data.getPost().getId())) {
                counts.get(post.getId()).setUp(data.getPostCounter().getUp());
                counts.get(post.getId()).setReply(data.getPostCounter().getReply());
                post.setVote(data.getPost().hasUpIt() ? "up" : "");
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Shows the empty-state text when the adapter is missing or has zero rows, hides it otherwise.
     */
    private void refresh(){
        if (adapter == null || adapter.getCount() == 0) {
            postListNoData.setVisibility(View.VISIBLE);
        } else {
            postListNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads from offset zero with the current filter.
     */
    public void moveToTop() {
        setRefreshing();
    }
}
