/*
 * Static helpers for the feed screens: they style TextViews and ImageViews from model values, hide
 * or toggle the soft keyboard, build bottom popup menus for sharing, reporting, deleting or
 * chatting about a post or reply, check login and edit rights, and rewrite picture URLs to request
 * sized variants. No state is kept apart from the log tag. Each popup method inflates a fresh
 * layout, wires button listeners that capture the model and dismiss that same PopupWindow, then
 * configures and shows it. A Rectangle parsed by getRectangleFromUrl can be passed to
 * getPostOnlyOnePictureUrl, which scales it through getOnly1PicRectangle and writes the doubled
 * size into the URL.
 */
package com.zenbetra.armeetin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.DeletePost;
import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.h5.NativeShareItem;
import com.zenbetra.armeetin.model.h5.NativeShareItems;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ViewDisplayUtils {
    private static final String TAG = "ViewDisplayUtils";

    public static void renderGenderTag(TextView textView, MUser user) {
        // Delegates with the user's gender code and tag id, so both overloads style the view the
        // same way.
        renderGenderTag(textView, user.getGender(), user.getTagID());
    }

    public static void renderGenderTag(TextView textView, int gender, String tagID) {
        // Only gender 0 gets the female icon, background and color; every other value, including
        // unknown codes, falls through to the male style.
        if (gender == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.feed_female, 0, 0, 0);
            // The 2dp gap is converted to pixels with the view's own context, so it scales with
            // screen density.
            textView.setCompoundDrawablePadding(DisplayUtils.dp2px(
                    textView.getContext(), 2.0F));
            textView.setBackgroundResource(R.drawable.shape_round_coner_female_bg);
            textView.setTextColor(textView.getResources().getColor(
                    R.color.app_female_color));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.feed_male, 0, 0, 0);
            textView.setCompoundDrawablePadding(DisplayUtils.dp2px(
                    textView.getContext(), 2.0F));
            textView.setBackgroundResource(R.drawable.shape_round_coner_male_bg);
            textView.setTextColor(textView.getResources().getColor(
                    R.color.app_male_color));
        }
        // The text is cleared on every path that has no tag name, so a reused TextView never keeps
        // the previous user's tag. A blank id skips the config lookup, and an id that the config
        // cannot resolve to a non-blank name also ends with empty text.
        if (StringUtils.isNotBlank(tagID)) {
            String tagName = ConfigManager.get().getUserTag(tagID);
            if (StringUtils.isNotBlank(tagName)) {
                textView.setText(tagName);
            } else {
                textView.setText("");
            }
        }else{
            textView.setText("");
        }
    }

    /**
     * Shows the view with the given text when it is not blank, otherwise removes it from layout
     * with GONE. The old text is left in place when hidden, so a later call that shows the view
     * must pass a value.
     */
    public static void renderTextOrHide(TextView txt, String tagName){
        if(StringUtils.isNotBlank(tagName)){
            txt.setVisibility(View.VISIBLE);
            txt.setText(tagName);
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of two image resources by a flag; the caller supplies both ids, so there is no
     * default image.
     */
    public static void renderImageViewResource(ImageView img, boolean condition, int renderResourceID, int otherwise){
        if (condition) {
            img.setImageResource(renderResourceID);
        } else {
            img.setImageResource(otherwise);
        }
    }

    /**
     * Same choice as above, but sets the view background instead of its image content.
     */
    public static void renderBackgroundResource(ImageView img, boolean condition, int renderResourceID, int otherwise){
        if (condition) {
            img.setBackgroundResource(renderResourceID);
        } else {
            img.setBackgroundResource(otherwise);
        }
    }

    /**
     * TextView overload that puts the chosen drawable on the left as a compound drawable.
     */
    public static void renderImageViewResource(TextView textView, boolean condition, int renderResourceID, int otherwise){
        Drawable drawable;
        if(condition){
            drawable = textView.getResources().getDrawable(renderResourceID);  // 要显示的图片
            // setCompoundDrawables draws with the bounds already set on the drawable, so the
            // bounds are set to its minimum size first; without this the icon would have zero size
            // and not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } else {
            drawable = textView.getResources().getDrawable(otherwise);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // Passing null for the top, right and bottom slots clears any drawables previously placed
        // there.
        textView.setCompoundDrawables(drawable, null, null, null); // 设置图片在资源的左边显示
    }

    /**
     * Both states share the same background selector; only the left icon and the text color change
     * between the checked and unchecked look. Colors are read from the activity's resources.
     */
    public static void renderAnonymousTextView(Activity activity, TextView textView, boolean isAnonymous){
        if (isAnonymous) {
            textView.setBackgroundResource(R.drawable.selector_anony_bg);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anony_icon_checked, 0, 0, 0);
            textView.setTextColor(activity.getResources().getColor(
                    R.color.anonymous_text_color_checked));
        } else {
            textView.setBackgroundResource(R.drawable.selector_anony_bg);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anony_icon_unchecked, 0, 0, 0);
            textView.setTextColor(activity.getResources().getColor(
                    R.color.anonymous_text_color));
        }
    }

    /**
     * Returns whatever hideSoftInputFromWindow reports, using the window token of the view that
     * currently has focus in the activity.
     */
    public static boolean hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0) ;
    }

    /**
     * Flips the keyboard between shown and hidden; HIDE_NOT_ALWAYS means that a hide requested
     * here does not close a keyboard the user opened explicitly.
     */
    public static void toggleKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 	InputMethodManager.HIDE_NOT_ALWAYS) ;
    }

    /**
     * Bottom popup for a feed post. Cancel, both share buttons and report are always wired; delete
     * replaces report only when the current user owns the post and its status is 0.
     */
    public static void showPostShareDialog(final Context context, final HDPost model) {

        View popupWindowView = LayoutInflater.from(context).inflate(
                R.layout.feed_post_share, null);
        // Full screen width and wrapped height, so the sheet spans the bottom edge at the height
        // of its layout.
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnCancel = (Button) popupWindowView
                .findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // 微信社交分享
        Button wxCircle = (Button) popupWindowView.findViewById(R.id.wx_circle);
        wxCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click fetches the share service by the same descriptor and replaces its
                // share media, so the content set here is the one sent. Title and text come from
                // config keys, the link is built from the post id, and the image is the app's
                // launcher icon.
                final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setTitle(ConfigManager.get().get("SHARE_APP_TITLE"));
                circleMedia.setShareContent(ConfigManager.get().get("SHARE_APP_DESCRIPTION"));
                circleMedia.setTargetUrl("http://m.app.example/m/share/post/" + model.getId());
                UMImage localImage = new UMImage(context, R.drawable.ic_launcher_rect);
                circleMedia.setShareMedia(localImage);
                mController.setShareMedia(circleMedia);
                // The listener callbacks are empty, so success or failure of the share gives no
                // feedback here.
                mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    }
                });
            }
        });
        Button wxFriends = (Button) popupWindowView.findViewById(R.id.wx_friends);
        wxFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the circle share, but with WeiXinShareContent sent to the WEIXIN
                // platform instead of WEIXIN_CIRCLE.
                final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTitle(ConfigManager.get().get("SHARE_APP_TITLE"));
                weixinContent.setShareContent(ConfigManager.get().get("SHARE_APP_DESCRIPTION"));
                weixinContent.setTargetUrl("http://m.app.example/m/share/post/" + model.getId());
                UMImage localImage = new UMImage(context, R.drawable.ic_launcher_rect);
                weixinContent.setShareMedia(localImage);
                mController.setShareMedia(weixinContent);
                mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    }
                });
            }
        });

        Button btnReport = (Button) popupWindowView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The report request is built as an anonymous SimpleRequest for the post id;
                // onSuccess shows a toast. The popup is dismissed right after, without waiting for
                // the reply.
                new SimpleRequest<HDData>(HDData.class,
                        Request.Method.POST, UrlManager.getPostReport(model.getId())) {

                    @Override
                    public void onSuccess(HDData resp) {
                        CommonMethod.showToast(R.string.reportsuccess);
                    }
                };
                mPopupWindow.dismiss();
            }
        });

        Button btnDelete = (Button) popupWindowView.findViewById(R.id.btnDelete);
        // Owners of a post with status 0 see delete in place of report; every other case shows
        // report and hides delete, so exactly one of the two is visible.
        if(model.isOwner() && model.getStatus() == 0){
            btnReport.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation in a separate AlertDialog. The popup is dismissed once
                    // the dialog is shown, and the dialog stays on screen on its own.
                    AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(context);
                    builder.setTitle(context.getString(R.string.delete));
                    builder.setMessage(context.getString(R.string.confirmDeletePosts));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SimpleRequest<HDData>(HDData.class,
                                    Request.Method.POST, UrlManager.getPostDelete(model.getId())){

                                @Override
                                public void onSuccess(HDData resp) {
                                    // On success a DeletePost event carrying the id goes out on
                                    // the app event bus, and subscribers to that event remove the
                                    // post; nothing here touches the list directly.
                                    MeetInApplication.getEventBus().post(new DeletePost(model.getId()));
                                }
                            };
                        }
                    });
                    // A null listener on the negative button just closes the dialog.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    mPopupWindow.dismiss();
                }
            });
        } else {
            btnReport.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }

        // Parsed as an ARGB value with alpha 00, this gives a fully transparent background.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        mPopupWindow.update();
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        // Focusable plus outside touchable with a background drawable set lets a tap outside the
        // sheet or the back key dismiss it; on older Android versions outside dismissal only works
        // when a background drawable is present.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        // Shown at the bottom of the window with no offset, animated with the popupWindowAnim
        // style.
        mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Popup built from share items supplied by a web page. Each share button appears only when its
     * item exists, the report button is reused as an open in browser action, and delete is always
     * hidden.
     */
    public static void showPostShareDialog(final Context context, final NativeShareItems model) {

        View popupWindowView = LayoutInflater.from(context).inflate(
                R.layout.feed_post_share, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnCancel = (Button) popupWindowView
                .findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        NativeShareItem wxTimeline = model.getWxTimeline();
        Button wxCircle = (Button) popupWindowView.findViewById(R.id.wx_circle);
        // A null timeline item hides the circle button, so no listener is ever attached to it.
        if(wxTimeline == null){
            wxCircle.setVisibility(View.GONE);
        } else {
            // 微信社交分享
            wxCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                    CircleShareContent circleMedia = new CircleShareContent();
                    // The listener reads model.getWxTimeline() again at click time instead of the
                    // captured local variable, so title, description, link and icon come from
                    // whatever item the model holds when tapped.
                    circleMedia.setTitle(model.getWxTimeline().getTitle());
                    circleMedia.setShareContent(model.getWxTimeline().getDesc());
                    circleMedia.setTargetUrl(model.getWxTimeline().getUrl());
                    // The share image is built from the item's icon, not from a bundled drawable
                    // as in the post overload.
                    UMImage urlImage = new UMImage(context, model.getWxTimeline().getIcon());
                    circleMedia.setShareMedia(urlImage);
                    mController.setShareMedia(circleMedia);
                    mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                        }
                    });
                }
            });
        }

        NativeShareItem wxFriend = model.getWxFriend();
        Button wxFriends = (Button) popupWindowView.findViewById(R.id.wx_friends);
        // A null friend item hides the friends button in the same way.
        if(wxFriend == null){
            wxFriends.setVisibility(View.GONE);
        } else {
        wxFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTitle(model.getWxFriend().getTitle());
                // Title, link and icon come from the friend item, but the description is the
                // SHARE_APP_DESCRIPTION config value, not the item's own text.
                weixinContent.setShareContent(ConfigManager.get().get("SHARE_APP_DESCRIPTION"));
                weixinContent.setTargetUrl(model.getWxFriend().getUrl());
                UMImage urlImage = new UMImage(context, model.getWxFriend().getIcon());
                weixinContent.setShareMedia(urlImage);
                mController.setShareMedia(weixinContent);
                mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    }
                });
            }
        });
        }

        // The report slot is hidden unless the page allows opening in a browser and h5URL is
        // non-empty; if both hold, it is relabeled and opens that URL.
        if(!model.isOpenInBrowser() || TextUtils.isEmpty(model.h5URL)){
            popupWindowView.findViewById(R.id.btnReport).setVisibility(View.GONE);
        } else {
            Button isOpenInBrowser = (Button) popupWindowView.findViewById(R.id.btnReport);
            isOpenInBrowser.setText("通过浏览器打开");
            isOpenInBrowser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_VIEW intent with the page URI lets the system pick an app that can
                    // display it. The popup stays open after the click.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(model.h5URL);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            });
        }

        // Items from a web page never offer delete, whatever the ownership.
        popupWindowView.findViewById(R.id.btnDelete).setVisibility(View.GONE);

        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        mPopupWindow.update();
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Bottom popup for a reply with cancel, report and chat; mUser is the user whose profile the
     * chat button opens, and it is passed separately from the reply.
     */
    public static void showReplyDialog(final Context context, final HDReply model, final MUser mUser) {

        View popupWindowView = LayoutInflater.from(context).inflate(
                R.layout.feed_reply_share, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnCancel = (Button) popupWindowView
                .findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        Button btnReport = (Button) popupWindowView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports by reply id with the same toast on success; the popup closes without
                // waiting for the reply.
                new SimpleRequest<HDData>(HDData.class,
                        Request.Method.POST, UrlManager.getReplyReport(model.getId())) {

                    @Override
                    public void onSuccess(HDData resp) {
                        CommonMethod.showToast(R.string.reportsuccess);
                    }
                };
                mPopupWindow.dismiss();
            }
        });

        Button btnChat = (Button) popupWindowView.findViewById(R.id.btnChat);
        // Anonymous replies hide the chat button so the author's profile cannot be opened from
        // here. The listener is still attached below, but a GONE view receives no clicks.
        if(model.isAnms()){
            btnChat.setVisibility(View.GONE);
        }
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetInActivityNavigation.startProfileActivity(context, mUser);
                mPopupWindow.dismiss();
            }
        });

        ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
        mPopupWindow.update();
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns true only for a logged-in user whose profile is complete. With no uId it opens
     * registration and returns false; with an incomplete profile it logs out first, then opens
     * registration and returns false.
     */
    public static boolean isLogin(final Context context){
        boolean isLogin = MeetInApplication.getuId() != null;
        if(!isLogin){
            MeetInActivityNavigation.startRegisterActivity(context);
        } else if(!MeetInApplication.getMyInfo().isUserInfoComplete()){
            try{
                // A failure during logout is logged but does not stop the redirect to
                // registration.
                MeetInApplication.quit(false);
            }catch (Exception e) {
                Log.e("isLogin", "userInfoNotComplete", e);
            }
            MeetInActivityNavigation.startRegisterActivity(context);
            isLogin = false;
        } else {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Edit rights hold when areaID equals the id of either the home area or the area currently
     * shown in HomeActivity. Each side is null-checked first, so a missing area just makes that
     * side false.
     */
    public static boolean hasAuthToEdit(String areaID){
        return (MeetInApplication.getHomeArea() != null && MeetInApplication.getHomeArea().getArea().getId().equals(areaID))
                || (HomeActivity.getCurrentArea() != null && HomeActivity.getCurrentArea().getArea().getId().equals(areaID));
    }

    public static boolean hasAuthToEdit(HDPost post){
        // The area check runs first; the owner flag is only consulted when the post's area matches
        // neither area.
        return hasAuthToEdit(post.getAreaID()) || post.isOwner();
    }

    /**
     * Rewrites a head image URL to its 100x100 variant, for example ".../head/a.jpg" becomes
     * ".../head_100x100/a.jpg". Null or empty input is returned unchanged.
     */
    public static String getHeadUrl4Small(String headUrl){
        if(!TextUtils.isEmpty(headUrl)) {
            // String.replace changes every occurrence of "head" in the URL, not just the first.
            return headUrl.replace("head", "head_100x100");
        }
        return headUrl;
    }

    /**
     * Rewrites every "post" in the URL to "post_200x200", the thumbnail size used for lists.
     */
    public static String getPostPictureUrl4List(String pictureUrl){
        return pictureUrl.replace("post", "post_200x200");
    }

    /**
     * Reads width and height from the last path segment, for example ".../post_640_480.jpg" gives
     * 640 by 480. Returns null when there is no underscore, when either number is 0, or when
     * parsing fails for any reason.
     */
    public static Rectangle getRectangleFromUrl(String pictureUrl){
        Rectangle rectangle = null;
        try {
            // The segment keeps its leading slash, which does not matter because only the part
            // after the first underscore is used. A URL with no slash, or a null URL, throws here
            // and is caught below, giving null.
            String name = pictureUrl.substring(pictureUrl.lastIndexOf("/"));
            if(!name.contains("_")){
                return null;
            }
            int start = name.indexOf("_");
            int end;
            if(name.contains(".")){
                end = name.indexOf(".");
            } else {
                end = name.length();
            }
            // The text between the first underscore and the first dot is split on underscores; for
            // "/post_640_480.jpg" that is "640_480", which gives ["640", "480"]. A missing second
            // number or a non-numeric part throws and is caught.
            String[] w_h = name.substring(start + 1, end).split("_");
            int width = Integer.parseInt(w_h[0]);
            int height = Integer.parseInt(w_h[1]);
            // A zero in either dimension leaves rectangle null, so callers get null rather than a
            // zero-sized box.
            if(width != 0 && height != 0){
                rectangle = new Rectangle();
                rectangle.width = width;
                rectangle.height = height;
            }
        }catch (Exception e){
            Log.e(TAG, "getRectangleFromUrl", e);
        }
        return rectangle;
    }

    /**
     * Plain holder for a width and height. Both start at 0, which getPostOnlyOnePictureUrl treats
     * as unknown size.
     */
    public static class Rectangle {
        public float width = 0;
        public float height = 0;
    }

    /**
     * A zero width or height falls back to the list thumbnail, because getOnly1PicRectangle
     * cannot handle zero. The density argument is not used.
     */
    public static String getPostOnlyOnePictureUrl(String pictureUrl, Rectangle rectangle, float density){
        if ((rectangle.width == 0) || (rectangle.height == 0)){
            return getPostPictureUrl4List(pictureUrl);
        } else {
            // Example: a 400x600 source scales to 96x145, which is doubled to 192x290 and gives
            // "post_192x290".
            rectangle = getOnly1PicRectangle(rectangle);

            // The size is doubled before it goes into the URL, so the server returns twice the
            // layout size. The float is truncated on the cast.
            int w = (int)(rectangle.width * 2);
            int h = (int)(rectangle.height * 2);

            String replaceWith = new StringBuffer().append("post_").append(w).append("x").append(h).toString();
            // Every "post" in the URL gets the size suffix, as in getPostPictureUrl4List.
            return pictureUrl.replace("post", replaceWith);
        }
    }

    // 只有1张图片时
    public static Rectangle getOnly1PicRectangle(Rectangle rectangle) {
        // The ratio is height over width, and the result fits in a 145-unit box. A ratio of 2 or
        // more is fixed at 93x145. A ratio from 1 up to 2 is 145 high, e.g. 1.5 gives width
        // (int)(145/1.5) = 96. A ratio above 0.35 and below 1 is 145 wide, e.g. 0.5 gives height
        // 72. Anything flatter, 0.35 included, is fixed at 145x50.
        float ratio = rectangle.height / rectangle.width;
        // A new Rectangle is returned, so the caller's source size is left untouched.
        rectangle = new Rectangle();
        if (ratio >= 2) {
            rectangle.width = 93;
            rectangle.height = 145;
        } else if (ratio < 2 && ratio >= 1) {
            rectangle.width = (int) (145 / ratio);
            rectangle.height = 145;
        } else if (ratio < 1 && ratio > 0.35) {
            rectangle.width = 145;
            rectangle.height = (int) (145 * ratio);
        } else {
            rectangle.width = 145;
            rectangle.height = 50;
        }
        return rectangle;
    }

    /**
     * Detail views always request the fixed 640x434 variant, replacing every "post" in the URL.
     */
    public static String getPostPictureUrl4Detail(String pictureUrl){
        return pictureUrl.replace("post", "post_640x434");
    }
}
