/*
 * Settings screen built with AndroidAnnotations, where each option row is bound to a method by its
 * view id. The methods clear the image caches, open a feedback chat, share the app to WeChat chat
 * or timeline, open the store page, show the block list, and log out. Clearing the cache runs off
 * the main thread and returns to it to close the shared loading dialog. Logging out asks for
 * confirmation, fires a logout request without waiting for its reply, and then quits the
 * application.
 */
package com.zenbetra.armeetin.cfg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.ui.LoadingDialog;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_config)
public class ConfigActivity extends MeetInBaseActivity {

    /**
     * Injected before afterViews runs, so it is only safe to use from there on.
     */
    @ViewById(R.id.text_app_version)
    protected TextView textAppVersion;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        setCommonTopbar(R.string.top_title_config);
        // If the package lookup fails, the name stays empty and the label shows the app name
        // followed by a single space.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textAppVersion.setText(getString(R.string.app_name) + " " + versionName);
    }

    @Click(R.id.config_item_clear_cache)
    public void config_item_clear_cache() {
        // The dialog is created on first use and reused afterwards. It cannot be cancelled, so it
        // stays up until hideDialog closes it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.deleting));
        }
        loadingDialog.setCancelable(false);
        loadingDialog.showLoading();
        cleanImageCache();
    }

    /**
     * Runs on a background thread, since clearing the disk cache touches files. It then calls
     * hideDialog to close the dialog.
     */
    @Background
    protected void cleanImageCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        hideDialog();
    }

    /**
     * Posted back to the main thread, because the dialog is a view and must be closed from there.
     */
    @UiThread
    protected void hideDialog() {
        loadingDialog.closeLoading();
    }

    @Click(R.id.config_item_feedback)
    public void config_item_feedback() {
        // Feedback is sent as a chat message to the contact returned by FriendsModel.getFlyingBoy.
        FriendsModel flyingBoy = FriendsModel.getFlyingBoy();
        MeetInActivityNavigation.startSingleChatActivity(this, flyingBoy);
    }

    @Click(R.id.config_item_share_app)
    public void config_item_share_app() {
        View popupWindowView = LayoutInflater.from(this).inflate(
                R.layout.weixin_send_layout, null);
        // Fills the screen width and is as tall as its content. Each of the three buttons
        // dismisses it after doing its job.
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button sendToFriend = (Button) popupWindowView
                .findViewById(R.id.sendToWX);
        Button shareToFriend = (Button) popupWindowView
                .findViewById(R.id.shareToWX);
        Button cancelButton = (Button) popupWindowView
                .findViewById(R.id.cancel);

        sendToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false sends to a single WeChat chat, and true (below) posts to the timeline.
                sendMessageToWX(false);
                mPopupWindow.dismiss();
            }
        });

        shareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToWX(true);
                mPopupWindow.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // The semi-transparent black background, together with focusable and outside-touchable,
        // lets a tap outside the popup close it.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#99000000"));
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        // Shown anchored to the bottom of the window, using the slide animation style.
        mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * One flag picks both the content class and the target platform, so the two always match. The
     * title, text and link come from ConfigManager keys. The listener is empty, so share results
     * are ignored.
     */
    private void sendMessageToWX(boolean sendToTimeline) {
        BaseShareContent content = sendToTimeline ? new CircleShareContent() : new WeiXinShareContent();
        content.setTitle(ConfigManager.get().get("SHARE_APP_TITLE"));
        content.setShareContent(ConfigManager.get().get("SHARE_APP_DESCRIPTION"));
        content.setTargetUrl(ConfigManager.get().get("SHARE_APP_URL"));
        content.setShareMedia(new UMImage(this, R.drawable.ic_launcher_rect));
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(content);
        mController.directShare(this, sendToTimeline ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            }
        });
    }

    @Click(R.id.config_item_give_me_five)
    public void config_item_give_me_five() {
        Intent gradeIntent = new Intent(Intent.ACTION_VIEW);
        gradeIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // Checking that some activity handles the market URI first avoids starting an intent
        // nobody can receive. With no store installed, a toast is shown instead.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(gradeIntent, PackageManager.GET_ACTIVITIES);
        if (list.size() > 0) {
            startActivity(gradeIntent);
        } else {
            CommonMethod.showToast(getString(R.string.noappstore));
        }
    }

    @Click(R.id.config_item_blockList)
    public void config_item_blockList() {
        MeetInActivityNavigation.startBlockUserListActivity(this);
    }

    @Click(R.id.config_item_quit)
    public void config_item_quit() {
        AlertDialog.Builder alertDialogBuilder = ReworldAlertDialog
                .getAlertDialogBuilder(ConfigActivity.this);
        alertDialogBuilder
                .setMessage(getString(R.string.config_sure_to_quit));
        alertDialogBuilder.setTitle(R.string.config_item_quit);
        alertDialogBuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout request is only fired off; MeetInApplication.quit runs right
                        // after without waiting for its reply.
                        quit();
                        MeetInApplication.quit();
                    }
                });

        // A null listener means Cancel just closes the dialog.
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    private void quit() {
        // This constructor takes no context or loading text, and onSuccess is empty, so whatever
        // the server replies is not acted on.
        new SimpleRequest<HDData>(HDData.class, Request.Method.POST, UrlManager.getLogoutUrl()) {
            @Override
            public void onSuccess(HDData resp) {
            }
        };
    }

}
