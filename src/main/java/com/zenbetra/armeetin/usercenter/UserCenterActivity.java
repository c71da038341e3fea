/*
 * Hosts the user centre as three fragment tabs (session, notify, contact) in a FragmentTabHost,
 * each with an indicator whose badge marks unseen items. The session and notify badges mirror two
 * flags in MeetInSharedPreferences: they are shown from the flags at start, and selecting a tab
 * clears its flag and its badge. The KEY_ACTIVE_INDEX intent extra picks the opening tab, and the
 * activity stays on the event bus from onCreate to onDestroy.
 */
package com.zenbetra.armeetin.usercenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.tcp.model.UINotifyCommand;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_center)
public class UserCenterActivity extends MeetInBaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the tab index to open, one of TAB_SESSION, TAB_NOTIFY or TAB_CONTACT;
     * missing means TAB_SESSION.
     */
    public static final String KEY_ACTIVE_INDEX = "KEY_ACTIVE_INDEX";
    private String TAG = UserCenterActivity.class.getSimpleName();

    @ViewById(android.R.id.tabhost)                   FragmentTabHost mTabHost;
    FragmentManager fragmentManager;

    /**
     * Indicator holders keyed by tab tag, so the change listener can reach a badge from the tabId
     * it receives.
     */
    private Map<String, TabItemViewHolder> tabs;


    // Tabs
    private static final String[] TABS = {"session", "notify" ,"contact"};
    /**
     * These indices follow the order in which afterViews adds the tabs, which is also the index
     * setCurrentTab expects.
     */
    public static final int TAB_SESSION = 0;
    public static final int TAB_NOTIFY = 1;
    public static final int TAB_CONTACT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Paired with the unregister in onDestroy.
        MeetInApplication.getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        MeetInApplication.getEventBus().unregister(this);
    }

    @AfterViews
    void afterViews() {

        setCommonTopbar(R.string.top_title_user_center);
        setCustomTitleRightButton(R.drawable.icon_topbar_config, this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentManager = getSupportFragmentManager();

        // setup must run before any addTab; tab fragments are placed into android.R.id.tabcontent.
        mTabHost.setup(this, fragmentManager, android.R.id.tabcontent);

        tabs = new HashMap<String,TabItemViewHolder>(3);
        int idx = 0;
        TabItemViewHolder tabHolderSession = new TabItemViewHolder(getLayoutInflater(), R.drawable.selector_home_tabicon_plane,
                R.string.user_center_tab0_tip);
        mTabHost.addTab(mTabHost.newTabSpec(TABS[idx]).setIndicator(tabHolderSession.view), UserCenterSessionFragment_.class, null);
        tabs.put(TABS[idx], tabHolderSession);
        // Badges start from the persisted flags; the contact tab has no flag, so its badge keeps
        // the layout's default visibility.
        if(MeetInSharedPreferences.hasNewNotify4Message()) {
            tabHolderSession.showBadge();
        } else {
            tabHolderSession.cleanBadge();
        }

        idx++;
        TabItemViewHolder tabHolderNotify = new TabItemViewHolder(getLayoutInflater(), R.drawable.selector_home_tabicon_plane,
                R.string.user_center_tab1_tip);
        mTabHost.addTab(mTabHost.newTabSpec(TABS[idx]).setIndicator(tabHolderNotify.view), UserCenterNotifyFragment_.class, null);
        tabs.put(TABS[idx], tabHolderNotify);
        if(MeetInSharedPreferences.hasNewNotify4Posts()) {
            tabHolderNotify.showBadge();
        } else {
            tabHolderNotify.cleanBadge();
        }

        idx++;
        TabItemViewHolder tabHolderContact = new TabItemViewHolder(getLayoutInflater(), R.drawable.selector_home_tabicon_plane,
                R.string.user_center_tab2_tip);
        mTabHost.addTab(mTabHost.newTabSpec(TABS[idx]).setIndicator(tabHolderContact.view), UserCenterContactFragment_.class, null);
        tabs.put(TABS[idx], tabHolderContact);

        // Set after all addTab calls, so the automatic selection of tab 0 by the first addTab is
        // not reported. Each tag in TABS was put into tabs, so the lookup below finds a holder for
        // each tab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.d(TAG, "tabId:"+tabId);
                if(tabId.equals(TABS[TAB_SESSION])) {
                    MeetInSharedPreferences.setHasNewNotify4Message(false);
                } else if(tabId.equals(TABS[TAB_NOTIFY])) {
                    MeetInSharedPreferences.setHasNewNotify4Posts(false);
                }
                // The contact tab has no stored flag; only its badge is hidden.
                tabs.get(tabId).cleanBadge();
            }
        });

        int startTab = getIntent().getIntExtra(KEY_ACTIVE_INDEX, TAB_SESSION);
        // TabHost notifies the listener only when the index changes; for the default session tab
        // nothing fires, hence the explicit clearing below. For TAB_NOTIFY both the listener and
        // this block clear the same flag and badge.
        mTabHost.setCurrentTab(startTab);
        if(startTab==TAB_SESSION) {
            MeetInSharedPreferences.setHasNewNotify4Message(false);
            tabHolderSession.cleanBadge();
        } else if(startTab==TAB_NOTIFY) {
            MeetInSharedPreferences.setHasNewNotify4Posts(false);
            tabHolderNotify.cleanBadge();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "fragment:"+fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:requestCode "+requestCode+"  resultCode:"+resultCode);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE and the more severe levels above it drop the image loader's
        // in-memory cache; milder levels keep it.
        if (level >= TRIM_MEMORY_MODERATE) {
            Log.d(TAG, "clearMemoryCache");
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Main-thread subscriber for UINotifyCommand events; the body takes no action.
     */
    public void onEventMainThread(final UINotifyCommand cmd) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View view) {
        // Only btnCustomTitleRightFirst is handled, opening the config screen; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.btnCustomTitleRightFirst:
                // config page
                MeetInActivityNavigation.startConfig(this);
                break;
            default:
                break;
        }
    }


    /**
     * Indicator for one tab: a title taken from a string resource and a badge TextView switched
     * between VISIBLE and GONE.
     */
    private class TabItemViewHolder {
        TextView txtBadge;
        TextView txtTitle;

        View view;

        public TabItemViewHolder(LayoutInflater inflater, int iconID, int textID) {
            // Inflated without a parent; setIndicator attaches it to the tab widget.
            view = inflater.inflate(R.layout.activity_user_center_tabindicator, null);
            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            txtBadge = (TextView)view.findViewById(R.id.txtBadge);
            txtTitle.setText(getResources().getString(textID));
        }

        public boolean isBadgeShow() {
            return txtBadge.getVisibility() == View.VISIBLE;
        }

        public void cleanBadge() {
            txtBadge.setVisibility(View.GONE);
        }

        public void showBadge() {
            txtBadge.setVisibility(View.VISIBLE);
        }
    }
}
