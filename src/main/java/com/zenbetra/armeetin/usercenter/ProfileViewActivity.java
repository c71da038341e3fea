/*
 * Shows one user's profile: a header with avatar, nickname, gender, age and school above a paged
 * list of that user's posts. afterViews decides from the intent user whether viewers are seeing
 * their own profile, which swaps the data to the app's cached MyInfo and picks the title button
 * (edit or chat). The profile response replaces the shared user and ud fields, and the header then
 * re-renders from them. For other users the result is also merged into the friends database on a
 * background thread and announced with an UpdateFriendsModel event. Posts load page by page
 * through getPostsData, with postsRequest acting as the in-flight guard.
 */
package com.zenbetra.armeetin.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.event.UpdateFriendsModel;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDProfile;
import com.zenbetra.armeetin.http.model.HDProfilePosts;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;
import com.zenbetra.armeetin.model.MyInfo;
import com.zenbetra.armeetin.model.UserInfo;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DateUtils;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ProfileViewActivity extends MeetInBaseActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Intent extra holding the MUser to display; afterViews reads it without a null check, so it
     * must be present.
     */
    public static final String INTENT_KEY_USER = "INTENT_KEY_USER";

    public static final String FROM_PROFILE = "FROM_PROFILE";
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private ProfilePostListAdapter adapter;

    /**
     * user and ud start from the intent, or from MyInfo for the own profile, and are replaced
     * wholesale when the profile response arrives; the header always renders from their current
     * values.
     */
    MUser user;
    MUserDetail ud;
    /**
     * True when the intent user's id equals the logged-in uid; it chooses the profile URL, the
     * title button, the header click and whether results go to MyInfo or to the friends table.
     */
    boolean viewBySelf = false;
    private SimpleRequest<HDData<HDProfile>> profileRequest;
    /**
     * Non-null only while a posts page request is outstanding; getPostsData starts no new one
     * while it is set, and every callback path nulls it again.
     */
    private SimpleRequest postsRequest;

    private ProfileHeaderViewHolder header;

    private TextView profileListNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);
        afterViews();
    }

    public void afterViews() {

        // For the own profile the intent's user object is dropped in favour of the cached MyInfo
        // copy, so the header starts from locally stored data before any network reply.
        user = getIntent().getParcelableExtra(INTENT_KEY_USER);
        if (StringUtils.isEquals(user.getId(), MeetInApplication.getuId())) {
            viewBySelf = true;
            user = MeetInApplication.getMyInfo().getmUser();
            ud = MeetInApplication.getMyInfo().getmDetil();
            setCustomTitleRightText(getString(R.string.profile_editor_topbar_btn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetInActivityNavigation.startProfileEditor(ProfileViewActivity.this);
                }
            });

        } else {
            setCustomTitleRightButton(R.drawable.profile_chat_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetInActivityNavigation.startSingleChatActivity(ProfileViewActivity.this, user);
                }
            });
        }
        setCustomTitleBackground(R.color.transparent);
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request's onSuccess calls header.refresh(), and header is only assigned a few steps
        // below, so header creation has to stay ahead of any delivered reply.
        getProfileData();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        profileListNoData = (TextView) findViewById(R.id.text_profile_list_no_data);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        mPullRefreshListView.setOnRefreshListener(this);

        mPullRefreshListView.setOnLastItemVisibleListener(this);

        actualListView = mPullRefreshListView.getRefreshableView();

        adapter = new ProfilePostListAdapter(this, viewBySelf);
        header = new ProfileHeaderViewHolder();


        // Added before setAdapter, since on platform versions before KitKat ListView rejects
        // header views added after an adapter is set.
        actualListView.addHeaderView(header.view);
        actualListView.setAdapter(adapter);

        // Shows the refresh indicator, then the first posts load through onRefresh (setRefreshing
        // does not call it).
        mPullRefreshListView.setRefreshing();
        onRefresh(mPullRefreshListView);


        // Own profile uses a local string; other users get the server-configured
        // MSG_PROFILE_NOPOSTPROMPT text.
        if (TextUtils.equals(user.getId(), MeetInApplication.getuId())) {
            profileListNoData.setText(R.string.profile_no_data);
        } else {
            profileListNoData.setText(ConfigManager.get().get("MSG_PROFILE_NOPOSTPROMPT"));
        }

        // Title bar height, subtracted below so the fade is measured only over the part of the
        // header not covered by the overlaid title bar.
        actionbarHeight = (int) (getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the topmost visible child is examined; rows whose id is -1 (View.NO_ID)
                // leave the title colour unchanged.
                View child = absListView.getChildAt(0);
                if (child != null) {
                    // 顶端可见第一个view不是header，设置背景颜色
                    if (child.getId() != -1 && child.getId() != R.id.profile_Header) {
                        setCustomTitleBackground(R.color.app_main_color1);
                    } else if (child.getId() == R.id.profile_Header) {
                        // Fades the title from transparent to opaque as the header slides under
                        // it. Example: header 600 px and title bar 168 px give headerHeight 432;
                        // with the header's bottom at 300 px, headerBottom is 132 and alpha = (432
                        // - 132) * 255 / 432 = 177.
                        int headerHeight = header.view.getHeight()-actionbarHeight;
                        int headerBottom = child.getBottom()-actionbarHeight;
                        // Clamped once the header's bottom passes above the title bar, so alpha
                        // stops at 255 instead of exceeding it.
                        if (headerBottom < 0) headerBottom = 0;
                        int alpha = (headerHeight - headerBottom) * 255 / headerHeight;
                        int colorHex = Color.TRANSPARENT;
                        // Color.TRANSPARENT is 0, so the result is alpha in the top byte over RGB
                        // (30, 221, 220); with the header fully shown, headerBottom equals
                        // headerHeight and alpha is 0.
                        colorHex |= alpha << 24 | 30 << 16 | 221 << 8 | 220;
                        setCustomTitleBackgroundColor(colorHex);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Re-renders the header from the current user and ud whenever the screen returns to the
        // foreground, e.g. after the profile editor closes.
        super.onResume();
        header.refresh();
    }

    /**
     * Holds the inflated list header and binds the profile fields to it; it reads the activity's
     * user and ud directly, so each refresh shows whatever they hold at that moment.
     */
    private class ProfileHeaderViewHolder implements View.OnClickListener {
        private View view = getLayoutInflater().inflate(R.layout.activity_profile_view_header, null);

        /**
         * Field initializers run in declaration order, so these lookups search the view inflated
         * just above.
         */
        ImageView imgUserHead = (ImageView) view.findViewById(R.id.imgUserHead);
        TextView txtNickName = (TextView) view.findViewById(R.id.txtNickName);
        TextView txtGender = (TextView) view.findViewById(R.id.txtGender);
        TextView txtAge = (TextView) view.findViewById(R.id.txtAge);
        TextView txtSchool = (TextView) view.findViewById(R.id.txtSchool);
        TextView txtSignature = (TextView) view.findViewById(R.id.txtSignature);

        public ProfileHeaderViewHolder() {

            // The avatar tap opens the full-size picture of the head image URL current at click
            // time.
            imgUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetInActivityNavigation.startBigPictureActivity(ProfileViewActivity.this, user.getHeadImgURL(), null);
                }
            });
            // Renders at once so the header shows the intent or cached data before the profile
            // response arrives.
            refresh();
            // Only the own profile makes the whole header a shortcut to the editor.
            if (viewBySelf) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MeetInActivityNavigation.startProfileEditor(ProfileViewActivity.this);
                    }
                });
            }
        }

        public void refresh() {

            RoundedImageView.displayImage(user.getHeadImgURL(), imgUserHead);

            txtNickName.setText(user.getNickName());

            ViewDisplayUtils.renderGenderTag(txtGender, user);

            txtSignature.setText(user.getSignature());
            // For other users ud stays null until the profile response arrives, so age and school
            // keep their inflated text until then.
            if (ud != null) {
                txtAge.setText(DateUtils.formatAgeAndConstellation(ud.getBirthday(), ud.getConstellation()));
                txtSchool.setText(ud.getSchwork());
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    private void getProfileData() {
        // Own profile and other users come from different endpoints; only the latter needs the id.
        String url = viewBySelf ? UrlManager.getMyProfileUrl() : UrlManager.getOtherProfileUrl(user.getId());
        // The anonymous TypeToken subclass keeps the full generic type HDData<HDProfile> so Gson
        // can deserialize the nested payload.
        Type type = new TypeToken<HDData<HDProfile>>() {
        }.getType();

        profileRequest = new SimpleRequest<HDData<HDProfile>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDProfile> resp) {
                user = resp.getData().getUser();
                ud = resp.getData().getUserDetail();
                if(viewBySelf) {
                    // Own profile: stored both in shared preferences and in the application's
                    // in-memory copy.
                    MyInfo myInfo = new MyInfo(user, ud);
                    MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(), myInfo);
                    MeetInApplication.setMyInfo(myInfo);
                } else {
                    // Other users: handed to the @Background method, so the database work leaves
                    // the callback thread.
                    saveProfileData(new UserInfo(user, ud));
                }

                header.refresh();
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
            }
        };

    }

    /**
     * Runs on a background thread through the AndroidAnnotations-generated subclass. It merges the
     * profile into the friends table, refreshes the chat session's name and avatar, then posts
     * UpdateFriendsModel, which UserCenterContactFragment uses to patch its contact list.
     */
    @Background
    void saveProfileData(UserInfo userInfo) {
        MUser user = userInfo.getmUser();
        MUserDetail userDetail = userInfo.getmDetil();
        FriendsModel friendsModel = DataBaseManager.getFriendsModel(user.getId());
        // An existing row keeps its type and other fields; only the profile fields below are
        // overwritten, and userDetail must be non-null here.
        if(friendsModel != null) {

            friendsModel.setNickName(user.getNickName());
            friendsModel.setSignature(user.getSignature());
            friendsModel.setTagID(user.getTagID());
            friendsModel.setBirthday(userDetail.getBirthday());
            friendsModel.setCity(userDetail.getCity());
            // Concatenating with "" turns the constellation value into the string the model
            // stores.
            friendsModel.setConstellation("" + userDetail.getConstellation());
            friendsModel.setHeadImgURL(user.getHeadImgURL());
            friendsModel.setHeight(userDetail.getHeight());
            friendsModel.setProvince(userDetail.getProvince());
            friendsModel.setSchwork(userDetail.getSchwork());
        } else {
            // No stored row yet: one is built from the whole UserInfo and marked with type 2.
            friendsModel = new FriendsModel(userInfo);
            friendsModel.setType(2);
        }
        DataBaseManager.createOrUpdateFriend(friendsModel);
        // The session key is derived from the friend id, so the conversation entry picks up the
        // new nickname and head image.
        DataBaseManager.updateSession(CommonMethod.getSessionId(friendsModel.getId()),
                friendsModel.getNickName(), null, 0L, friendsModel.getHeadImgURL(), 0L);

        MeetInApplication.getEventBus().post(new UpdateFriendsModel(friendsModel));
    }

    /**
     * Loads one page of posts starting at idx; 0 replaces the list, any other value appends. A
     * request starts only when none is pending and the adapter reports more; otherwise the refresh
     * indicator is stopped at once so it never keeps spinning.
     */
    private void getPostsData(final int idx) {
        Type type = new TypeToken<HDData<HDProfilePosts>>() {
        }.getType();
        if(postsRequest==null && adapter.hasMore()) {
            postsRequest = new SimpleRequest<HDData<HDProfilePosts>>(type, Request.Method.GET, UrlManager.getProfilePosts(user.getId(), idx)) {
                @Override
                public void onSuccess(HDData<HDProfilePosts> resp) {
                    postsRequest = null;
                    mPullRefreshListView.onRefreshComplete();
                    if(idx==0) {
                        adapter.reset(resp.getData());
                    } else {
                        adapter.append(resp.getData());
                    }
                }

                @Override
                public void onError(HDData<HDProfilePosts> resp) {
                    super.onError(resp);
                    // Clearing the guard on failure lets the next pull or scroll to the end retry
                    // the same page.
                    postsRequest = null;
                    mPullRefreshListView.onRefreshComplete();
                }

                @Override
                public void onException(VolleyError error) {
                    super.onException(error);
                    postsRequest = null;
                    mPullRefreshListView.onRefreshComplete();
                }
            };
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Also called directly from afterViews for the first load.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Forgets any pending paging request so a pull to refresh is not blocked by it;
        // adapter.hasMore() still decides whether page 0 is fetched.
        postsRequest = null;
        getPostsData(0);
    }

    /**
     *  用于处理标题栏
     */
    private int actionbarHeight;

    /**
     * Asks for the page after what the adapter already holds; while a request is pending the
     * postsRequest guard turns this into a no-op.
     */
    @Override
    public void onLastItemVisible() {
        getPostsData(adapter.getIdx());
    }

    /**
     * The list header is not part of this adapter, so getCount() is 0 whenever no posts are loaded
     * and the no-data text shows.
     */
    public void refresh() {
        if(adapter==null || adapter.getCount()==0) {
            profileListNoData.setVisibility(View.VISIBLE);
        } else {
            profileListNoData.setVisibility(View.GONE);
        }
    }
}
