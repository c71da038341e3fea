/*
 * Lists the user's contacts from the local database, loaded on a background thread and handed to
 * the UI thread, and opens a contact's profile on tap. While attached it listens on the event bus:
 * UpdateFriendsModel patches a listed contact's nickname and avatar, and BlockSomeone removes the
 * blocked contact from the list.
 */
package com.zenbetra.armeetin.usercenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.event.BlockSomeone;
import com.zenbetra.armeetin.event.UpdateFriendsModel;
import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 联系人
 */
@EFragment(R.layout.fragment_user_center_contact)
public class UserCenterContactFragment extends Fragment {

    @ViewById(R.id.listView)                                ListView listView;
    @ViewById(R.id.text_user_center_no_data)                TextView userCenterNoData;

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<FriendsModel> dataSource;
    private UserCenterContactListAdapter adapter;

    @AfterViews
    void initView() {
        dataSource = new ArrayList<>();
        adapter = new UserCenterContactListAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FriendsModel contact = adapter.getItem(position);
                // Opens the profile screen for an MUser built from the stored contact.
                MeetInActivityNavigation.startProfileActivity(getActivity(), new MUser(contact));
            }
        });
        // While the adapter is empty the list hides and userCenterNoData shows; refresh also sets
        // the text's visibility directly.
        listView.setEmptyView(userCenterNoData);
        loadSessionFromDB();
    }

    @Background
    void loadSessionFromDB() {
        List<FriendsModel> list = DataBaseManager.getContactsModel();
        // A null result leaves the list untouched; an empty list is still delivered and clears it.
        if(list!=null) {
            loadSessionSuccess(list);
        }
    }

    @UiThread
    void loadSessionSuccess(List<FriendsModel> list) {
        // Clearing first makes a reload replace entries rather than duplicate them.
        dataSource.clear();
        dataSource.addAll(list);
        refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered for the whole attachment, before initView has built dataSource, which the
        // handlers' null checks cover.
        MeetInApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MeetInApplication.getEventBus().unregister(this);
    }

    private void refresh() {
        if(adapter==null || adapter.getCount()==0) {
            userCenterNoData.setVisibility(View.VISIBLE);
        } else {
            userCenterNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by ProfileViewActivity after it saves a viewed profile. Only the first contact with
     * the same id is patched, and only its nickname and head image; a contact not already listed
     * is not added.
     */
    public void onEventMainThread(final UpdateFriendsModel source) {

        FriendsModel friendsModel = source.getFriendsModel();

        if(dataSource!=null && dataSource.size()>0) {
            boolean isFound = false;
            for(FriendsModel model : dataSource) {
                if(model.getId().equals(friendsModel.getId())) {
                    isFound = true;
                    model.setNickName(friendsModel.getNickName());
                    model.setHeadImgURL(friendsModel.getHeadImgURL());
                    break;
                }
            }
            if(isFound) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(BlockSomeone someone) {
        if(dataSource!=null && dataSource.size()>0) {
            boolean isFound = false;
            for(FriendsModel model : dataSource) {
                if(model.getId().equals(someone.getUid())) {
                    isFound = true;
                    // Leaving the loop right after remove matters: continuing the for-each
                    // iteration over the modified list could throw
                    // ConcurrentModificationException.
                    dataSource.remove(model);
                    break;
                }
            }
            if(isFound) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
