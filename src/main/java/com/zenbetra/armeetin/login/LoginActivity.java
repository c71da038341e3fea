/*
 * Runs the login screen, which signs a user in either with a phone number plus an SMS code or
 * through WeChat, Weibo or QQ authorization. Getting a code starts a 60-second countdown on the
 * get-code button, and the phone and code fields together control whether the login button is
 * enabled. The SMS path sends the phone and code to a check URL, and the third-party path sends an
 * open ID and platform type to a login URL. Both paths read an HDCheckRegSms reply and then either
 * save the login data and finish, or offer a registration-info screen. That screen's result
 * returns through onActivityResult, which uses the checkRegSms and needRestart fields set earlier
 * on the SMS path.
 */
package com.zenbetra.armeetin.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.LoginSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRegSms;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CipherUtil;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.NetworkUtils;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends MeetInBaseActivity {

    /**
     * Request code used to start the registration-info screen; onActivityResult matches on it to
     * decide whether to finish or to reset the code input.
     */
    public static final int REQUEST_CODE_REG_INFO = 181;

    @ViewById(R.id.top_Tips)
    TextView topTips;

    @ViewById(R.id.edtPhone)
    EditText edtPhone;

    @ViewById(R.id.edtCode)
    EditText edtCode;

    @ViewById(R.id.tvGetCode)
    TextView tvGetCode;

    @ViewById(R.id.tv_login_now)
    TextView tvLoginNow;

    @ViewById(R.id.tv_wx_login)
    TextView tvWXLogin;

    @ViewById(R.id.tv_wb_login)
    TextView tvWBLogin;

    @ViewById(R.id.tv_qq_login)
    TextView tvQQLogin;

    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Seconds left on the resend countdown. It is 60 while idle, and other code sets it to 0 to
     * end a running countdown on its next tick.
     */
    private int time = 60;
    private String phone;
    private String code;

    //第三方登录开关关闭时的值
    private String OFF = "1";

    /**
     * Countdown task posted on tvGetCode. It is non-null only while a countdown is scheduled, and
     * it sets itself back to null when the count reaches zero.
     */
    private Runnable checkResend;

    /**
     * One social service instance handles SSO handler registration, OAuth verification, platform
     * profile lookup and the SSO result callback in onActivityResult.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    // QQ登陆参数
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Passed together with QQ_APP_ID when the QQ SSO handler is registered in regToQQ.
     */
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Non-cancelable, so every path that shows it must dismiss it itself: auth error, cancel, a
     * null auth bundle, or the profile callback.
     */
    private ProgressDialog progressDialog;

    /**
     * Reply from the last SMS code check. A non-null value tells onActivityResult that the
     * registration screen came from the SMS path and not from a third-party login.
     */
    private HDCheckRegSms checkRegSms;
    /**
     * Set only in showNotRegisteredDialog from saveRegData; onActivityResult reads it after a
     * successful registration-info result.
     */
    private boolean needRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the Weibo SSO handler; regToQQ adds the QQ one. These are the handlers
        // onActivityResult later looks up by request code.
        mController.getConfig().setSsoHandler(
                new SinaSsoHandler()
        );
        regToQQ();

        // The dialog is built once here and reused for every third-party login attempt; it starts
        // dismissed.
        progressDialog = ReworldAlertDialog.getProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.doing_login));
        progressDialog.dismiss();
    }

    /**
     * Turns off each third-party button whose config switch equals OFF. A null or any other value
     * leaves the button enabled, so a missing key keeps that login available.
     */
    private void checkSwitch() {
        //微信
        String wxSwitch = ConfigManager.get().get("ANDROID_WEIXIN_SWITCH");
        if (TextUtils.equals(wxSwitch, OFF)) {
            tvWXLogin.setEnabled(false);
            tvWXLogin.setText(R.string.not_open_yet);
        }

        //微博
        String wbSwitch = ConfigManager.get().get("ANDROID_WEIBO_SWITCH");
        if (TextUtils.equals(wbSwitch, OFF)) {
            tvWBLogin.setEnabled(false);
            tvWBLogin.setText(R.string.not_open_yet);
        }

        //QQ
        String qqSwitch = ConfigManager.get().get("ANDROID_QQ_SWITCH");
        if (TextUtils.equals(qqSwitch, OFF)) {
            tvQQLogin.setEnabled(false);
            tvQQLogin.setText(R.string.not_open_yet);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the image of the top bar's right button after the base class has finished its
        // post-create setup.
        getButtonRight().setImageResource(R.drawable.publish_send_enable);
    }

    /**
     * Runs once the annotated views are bound, so the views used here and in checkSwitch are
     * non-null by this point.
     */
    @AfterViews
    void init() {
        setCommonTopbar(R.string.login);
        // Prefills the phone field from the launching intent's "phone" extra; a missing extra
        // gives null, which leaves the field empty.
        edtPhone.setText(getIntent().getStringExtra("phone"));
        tvLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSubmit();
            }
        });
        usingTranslucentStatus();
        checkSwitch();
    }

    /**
     * Checks run in order: empty phone, then mobile-number format, then network. Only when all
     * three pass is a code requested.
     */
    @Click(R.id.tvGetCode)
    void getCode() {
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
        } else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            showTopAlertText(getString(R.string.input_correct_phone_number), 2000);
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                getMessageCode(edtPhone.getText().toString().trim());
            } else {
                showTopAlertText(getString(R.string.net_error), 2000);
            }
        }
    }

    /**
     * Keeps the trimmed phone in a field so toggleButton and checkSubmit can read it without
     * touching the view.
     */
    @AfterTextChange(R.id.edtPhone)
    void phoneChange() {
        phone = edtPhone.getText().toString().trim();
        toggleButton();
    }

    @AfterTextChange(R.id.edtCode)
    void codeChange() {
        code = edtCode.getText().toString().trim();
        toggleButton();
    }

    /**
     * Adds the QQ SSO handler with the QQ app ID and key so that QQ authorization can be handled.
     */
    private void regToQQ() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQ_APP_ID, QQ_APP_KEY);
        qqSsoHandler.addToSocialSDK();
    }

    /*social start*/
    @Click(R.id.tv_wx_login)
    void clickWxLogin() {

        // WeChat is tried only when the helper reports the app as usable; otherwise the click does
        // nothing. Unlike Weibo and QQ, no progress dialog is shown here; it appears only once
        // authorization completes.
        if (CommonMethod.isWXAppInstalledAndSupported(this)) {
            openPlatformAuth(SHARE_MEDIA.WEIXIN);
        }
    }

    @Click(R.id.tv_wb_login)
    void clickWbLogin() {
        CommonMethod.showDialog(progressDialog);
        openPlatformAuth(SHARE_MEDIA.SINA);
    }

    @Click(R.id.tv_qq_login)
    void clickQQLogin() {
        CommonMethod.showDialog(progressDialog);
        openPlatformAuth(SHARE_MEDIA.QQ);
    }

    /**
     * Two stages: OAuth verification returns a bundle, then a platform profile request returns a
     * map that is handed to openPlatFormLogin. The progress dialog is dismissed at whichever stage
     * ends the attempt.
     */
    private void openPlatformAuth(final SHARE_MEDIA share_media) {
        mController.doOauthVerify(LoginActivity.this, share_media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                CommonMethod.dismissDialog(progressDialog);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A null bundle counts as a failed authorization: it shows a toast and dismisses
                // the dialog without fetching the profile.
                if (null != value) {
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        CommonMethod.showDialog(progressDialog);
                    }
                    Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();

                    mController.getPlatformInfo(LoginActivity.this, share_media, new SocializeListeners.UMDataListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            CommonMethod.dismissDialog(progressDialog);

                            // The QQ profile map is not read for its open ID here; the openid is
                            // copied from the auth bundle into the map under "openID", which is
                            // the key the QQ case in openPlatFormLogin reads.
                            if (share_media == SHARE_MEDIA.QQ) {
                                String openid = value.getString("openid");
                                info.put("openID", openid);
                            }
                            openPlatFormLogin(share_media, status, info);
                        }
                    });

                } else {
                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    CommonMethod.dismissDialog(progressDialog);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                CommonMethod.dismissDialog(progressDialog);
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns a platform profile map into type, open ID, nickname, avatar URL and sex, then passes
     * them to openPlatformLogin, the request method whose name differs only in case.
     */
    private void openPlatFormLogin(final SHARE_MEDIA share_media, int status, Map<String, Object> info) {
        String type = "";
        String openId, nickName, headImageUrl = "";
        // -1 stands for an unknown sex and is kept when a platform's gender value matches none of
        // the cases below.
        int sex = -1;

        // Only status 200 with a non-null map proceeds; any other status shows the login-failed
        // toast and logs the status.
        if (status == 200 && info != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = info.keySet();
            // Logs every key=value pair of the profile before the fields are picked out.
            for (String key : keys) {
                sb.append(key + "=" + info.get(key).toString() + "\r\n");
            }
            Log.d(TAG, sb.toString());

            switch (share_media) {
                case WEIXIN:
                    type = "wx";
                    openId = info.get("openid").toString();
                    nickName = info.get("nickname").toString();
                    headImageUrl = info.get("headimgurl").toString();
                    sex = (int) info.get("sex");
                    // WeChat reports 2 for one sex. This maps it to 0 so the value matches the 0/1
                    // scheme used for QQ, while 1 passes through unchanged; a WeChat sex of 0 also
                    // stays 0.
                    if(sex==2){sex=0;}
                    break;
                case SINA:
                    type = "wb";
                    // The Weibo uid arrives as a long and is turned into a string to serve as the
                    // open ID.
                    long uid = (long) info.get("uid");
                    openId = String.valueOf(uid);
                    nickName = (String) info.get("screen_name");
                    headImageUrl = (String) info.get("profile_image_url");
                    sex = (int) info.get("gender");
                    break;
                case QQ:
                    type = "qq";
                    openId = info.get("openID").toString();
                    nickName = info.get("screen_name").toString();
                    headImageUrl = info.get("profile_image_url").toString();
                    // One of two gender strings maps to 1 and the other to 0; any other text
                    // leaves sex at -1.
                    String gender = info.get("gender").toString();
                    if (TextUtils.equals(gender, "男")) {
                        sex = 1;
                    } else if (TextUtils.equals(gender, "女")) {
                        sex = 0;
                    }
                    break;
                // A platform other than the three handled ends the method without a request or a
                // toast.
                default:
                    return;
            }
            openPlatformLogin(type, openId, nickName, headImageUrl, sex);
        } else {
            Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "发生错误：" + status);
        }
    }

    /**
     * 根据不同的requestCode, resultCode处理不同的业务逻辑
     *
     * @see Activity#onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any SSO handler registered for this request code gets the result first, so an OAuth
        // reply returning here can reach its listener before the registration checks below run.
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Once registration info is filled in, the SMS path either restarts the app or posts
        // LoginSuccess and finishes; the third-party path only sets the result and finishes.
        if (requestCode == REQUEST_CODE_REG_INFO) {
            if (resultCode == RESULT_OK) {
                // A non-null checkRegSms marks the SMS path, where login data was already saved
                // when the dialog's positive button was pressed.
                if (checkRegSms != null) {
                    // saved before RegInfo: saving that answer again would undo what RegInfo saved
                    if (needRestart) {
                        MeetInApplication.restart();
                    } else {
                        MeetInApplication.getEventBus().post(new LoginSuccess());
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Third-party path: the result goes back to the caller without posting
                    // LoginSuccess from here.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Returning without success ends a running countdown (time 0 stops it on its next
                // tick) or resets the idle button, then clears the code so a new code must be
                // entered.
                if (checkResend != null) {
                    time = 0;
                } else {
                    time = 60;
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText(getString(R.string.send_message_code));
                }
                edtCode.setText(null);
            }
        }
    }

    /*social end*/

    /**
     * <ul>
     * <li>获取短信验证码</li>
     * <li>参数：phone必传</li>
     * <p/>
     * </ul>
     */
    private void getMessageCode(String phone) {
        // The mac sent with the request is the MD5 of the phone number followed by a fixed suffix,
        // computed by CipherUtil.
        String mac = CipherUtil.string2MD5(phone + "MESSAGE_CODE_KEY_PLACEHOLDER");
        String url = UrlManager.getSendRegSms();
        // The TypeToken carries the full generic type HDData<HDRegSms>, so the reply can be parsed
        // with its nested data type.
        Type classType = new TypeToken<HDData<HDRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("mobile", phone);
        hashmap.put("mac", mac);
        // The string passed here is the progress message shown while sending. onResponse closes
        // that dialog before it branches.
        new SimpleRequest<HDData<HDRegSms>>(classType, this, Request.Method.POST, url, getString(R.string.sending_message_code), hashmap) {
            @Override
            public void onSuccess(HDData<HDRegSms> response) {
                // Starts the countdown on the get-code button. A new Runnable is made only if none
                // is pending, then posted to run at once.
                initCheckResend();
                tvGetCode.post(checkResend);

                String successMsg = response.getDesc();
                if (TextUtils.isEmpty(successMsg)) {
                    successMsg = getString(R.string.message_code_success);
                }
                CommonMethod.showToast(successMsg);
            }

            // Code 0 is the only success code; any other value goes to onError, which shows the
            // server's desc or a network-error text.
            @Override
            public void onResponse(HDData<HDRegSms> response) {
                closeDialog();
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDRegSms> response) {
                super.onError(response);
                String errorMsg = response.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                showTopAlertText(errorMsg, 2000);
            }
        };
    }

    //检查短信验证码    mobile,type=login,code
    private void checkMessageCode(final String phone, String code) {
        // Sends mobile, code and type "login" to the identify-check URL and reads the reply as
        // HDData<HDCheckRegSms>.
        String url = UrlManager.getCheckIdentifyUrl();
        Type classType = new TypeToken<HDData<HDCheckRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("mobile", phone);
        hashmap.put("code", code);
        hashmap.put("type", "login");
        new SimpleRequest<HDData<HDCheckRegSms>>(classType, this, Request.Method.POST, url, getString(R.string.logining), hashmap) {
            @Override
            public void onSuccess(HDData<HDCheckRegSms> response) {
                HDCheckRegSms data = response.getData();
                // A success code with no data still counts as a failed login and shows a failure
                // tip.
                if (data == null) {
                    showTopAlertText("登陆失败", 2000);
                } else {
                    checkRegSms = data;
                    // A full login needs both the reg flag and no missing user data. Otherwise the
                    // user is offered the registration-info screen.
                    if (data.reg && !data.needSupplementUserData()) {
                        //登录成功
                        boolean needRestart = CommonMethod.saveRegData(data, LoginActivity.this);
                        // This needRestart is a local from saveRegData, so the field of the same
                        // name is not changed on this path.
                        if (needRestart) {
                            MeetInApplication.restart();
                        } else {
                            MeetInApplication.getEventBus().post(new LoginSuccess());
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // checkRegSms is already set to this data, which is how onActivityResult
                        // later recognises the SMS path.
                        showNotRegisteredDialog(data);
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDCheckRegSms> response) {
                closeDialog();
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDCheckRegSms> response) {
                super.onError(response);
                String errorMsg = response.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                showTopAlertText(errorMsg, 2000);
            }
        };
    }

    //第三方登录 openID，type=qq,wx,wb
    private void openPlatformLogin(String type, final String openID, final String nickname, final String headimgurl, final int sex) {
        // Each profile field is logged before the request is sent.
        Log.d(TAG, "type:" + type);
        Log.d(TAG, "openID:" + openID);
        Log.d(TAG, "nickname:" + nickname);
        Log.d(TAG, "headimgurl:" + headimgurl);
        Log.d(TAG, "sex:" + sex);

        String url = UrlManager.getOpenPlatformLoginUrl();
        Type classType = new TypeToken<HDData<HDCheckRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<>();
        // Only openID and type are sent. The nickname, avatar and sex are kept for the
        // registration screen in case the account is not registered.
        hashmap.put("openID", openID);
        hashmap.put("type", type);
        new SimpleRequest<HDData<HDCheckRegSms>>(classType, this, Request.Method.POST, url, getString(R.string.logining), hashmap) {
            @Override
            public void onSuccess(HDData<HDCheckRegSms> response) {
                HDCheckRegSms data = response.getData();
                // Success with null data ends here silently: no login, no dialog, no tip.
                if (data != null) {
                    // Unlike the SMS check, needSupplementUserData is not consulted here; the reg
                    // flag alone decides a direct login.
                    if (data.reg) {
                        //登录成功
                        boolean needRestart = CommonMethod.saveRegData(data, LoginActivity.this);
                        if (needRestart) {
                            MeetInApplication.restart();
                        } else {
                            MeetInApplication.getEventBus().post(new LoginSuccess());
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // checkRegSms is not set on this path, so onActivityResult takes its
                        // third-party branch when the registration screen returns.
                        showThirdPartyNotRegisteredDialog(type, openID, nickname, headimgurl, sex);
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDCheckRegSms> response) {
                closeDialog();
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDCheckRegSms> response) {
                super.onError(response);
                String errorMsg = response.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                showTopAlertText(errorMsg, 2000);
            }
        };
    }

    /**
     * Each tick lowers time by one and reposts itself after 1000 ms. From 60, the first tick shows
     * "59s" and the 59th shows "1s". The 60th tick reaches 0, restores the button text, enables
     * it, resets time to 60 and clears checkResend.
     */
    private void initCheckResend() {
        if (checkResend == null) {
            checkResend = new Runnable() {

                @Override
                public void run() {
                    time--;
                    // Using <= instead of == lets an outside write of time = 0 stop the countdown:
                    // the next tick makes it -1 and takes this branch.
                    if (time <= 0) {
                        time = 60;
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(getString(R.string.send_message_code));
                        checkResend = null;
                    } else {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setText(time + "s");
                        // Reposts the field, not this, so the chain stops once the field is null.
                        tvGetCode.postDelayed(checkResend, 1000);
                    }
                }
            };
        }
    }

    /**
     * The login button is enabled only while both the stored phone and the stored code are
     * non-empty after trimming.
     */
    private void toggleButton() {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            tvLoginNow.setEnabled(true);
        } else {
            tvLoginNow.setEnabled(false);
        }
    }

    /**
     * Checks run in order: empty phone, phone format (read again from the field), then empty code.
     * Only when all pass is the code checked with the server.
     */
    void checkSubmit() {
        if (TextUtils.isEmpty(phone)) {
            showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
        } else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            showTopAlertText(getString(R.string.input_correct_phone_number), 2000);
        } else if (TextUtils.isEmpty(code)) {
            showTopAlertText(getResources().getString(R.string.finish_input) + getResources().getString(R.string.message_code), 2000);
        } else {
            checkMessageCode(phone, code);
        }
    }

    /**
     * Here time is the display duration in milliseconds, separate from the countdown field of the
     * same name.
     */
    private void showTopAlertText(String text, long time) {
        // A new tip is dropped while another is still visible, so at most one tip shows at a time.
        // Empty text or a non-positive duration is ignored.
        if (TextUtils.isEmpty(text) || time <= 0 || topTips.getVisibility() != View.GONE) {
            return;
        }
        topTips.setText(text);
        // Fades the tip in over 500 ms. After the given delay it fades out over another 500 ms and
        // is set back to GONE, which lets the next tip through.
        Animation in = new AlphaAnimation(0, 1);
        in.setDuration(500);
        topTips.startAnimation(in);
        topTips.setVisibility(View.VISIBLE);
        topTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation in = new AlphaAnimation(1, 0);
                in.setDuration(500);
                topTips.startAnimation(in);
                topTips.setVisibility(View.GONE);
            }
        }, time);
    }

    /**
     * Shown when the SMS check finds the account unregistered or in need of more data; it offers
     * the registration-info screen or a cancel that clears the code.
     */
    private void showNotRegisteredDialog(final HDCheckRegSms data) {
        AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(this);
        builder.setMessage(R.string.not_registered);
        builder.setTitle(R.string.dialog_default_title);
        builder.setPositiveButton(R.string.go_finish_info, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saves the login data before opening the registration screen and keeps the
                // restart flag for onActivityResult to act on.
                needRestart = CommonMethod.saveRegData(data, LoginActivity.this);
                // The screen is started for a result, which comes back through onActivityResult
                // under REQUEST_CODE_REG_INFO.
                MeetInActivityNavigation.startRegisterInfoActivity(LoginActivity.this, REQUEST_CODE_REG_INFO);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ends a countdown still running at the next tick; a finished one left time at 60.
                if (checkResend != null) {
                    time = 0;
                }
                edtCode.setText(null);
            }
        });
        builder.create().show();
    }

    /**
     * Offers registration for an unlinked third-party account. Cancel only closes the dialog and
     * leaves the countdown and inputs as they are.
     */
    private void showThirdPartyNotRegisteredDialog(final String type, final String openID, final String nickname, final String headimgurl, final int sex) {
        AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(this);
        builder.setMessage(R.string.third_party_not_registered);
        builder.setTitle(R.string.dialog_default_title);
        builder.setPositiveButton(R.string.go_finish_info, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the platform profile to the registration screen, which is started for a
                // result under REQUEST_CODE_REG_INFO.
                MeetInActivityNavigation.startRegisterInfoActivity(LoginActivity.this, REQUEST_CODE_REG_INFO, openID, nickname, headimgurl, sex, type);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
