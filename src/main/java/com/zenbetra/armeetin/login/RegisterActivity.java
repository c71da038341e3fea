/*
 * Handles sign-up by phone number with an SMS code, and sign-in through third-party accounts, in
 * one screen. Text watchers cache the trimmed phone and code and enable the register button.
 * Requesting a code starts a 60-second resend countdown that shares the time and checkResend
 * fields. Submitting checks the code with the server, then saves the answer and opens the
 * register-info screen, or offers login for an existing account. The third-party path runs OAuth,
 * fetches the profile and maps it to common fields. It then posts openID and type, and either
 * finishes logged in or opens register-info, whose result returns through onActivityResult.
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

/**
 * 注册页面
 */
@EActivity(R.layout.activity_inputinfo)
public class RegisterActivity extends MeetInBaseActivity {

    /**
     * Tag for the Log.d output of the third-party profile data and login fields.
     */
    private String TAG = RegisterActivity.class.getSimpleName();
    /**
     * When a result for this request code comes back RESULT_OK, onActivityResult passes RESULT_OK
     * on and finishes this screen too.
     */
    public static final int REQUEST_CODE_LOGIN = 101;
    /**
     * Request code for the register-info screen. Both the phone path and the third-party path use
     * it, and onActivityResult branches on it.
     */
    public static final int REQUEST_CODE_REG_INFO = 102;

    /**
     * Banner used by showTopAlertText. It only accepts a new message while it is GONE.
     */
    @ViewById(R.id.rlTips)
    TextView topTips;
    @ViewById(R.id.edtPhone)
    EditText edtPhone;
    @ViewById(R.id.edtCode)
    EditText edtCode;
    @ViewById(R.id.tvGetCode)
    TextView tvGetCode;
    @ViewById(R.id.tv_register_now)
    TextView tvRegisterNow;
    @ViewById(R.id.tvLogin)
    TextView tvLogin;

    /**
     * Seconds left in the resend countdown; 60 is the idle value. checkResend decrements it once a
     * second, and setting it to 0 makes a running countdown end at its next tick.
     */
    private int time = 60;

    @ViewById(R.id.tv_wx_login)
    TextView tvWXLogin;
    @ViewById(R.id.tv_wb_login)
    TextView tvWBLogin;
    @ViewById(R.id.tv_qq_login)
    TextView tvQQLogin;

    /**
     * Shared by the third-party flows. It is shown on the Weibo or QQ click, or after WeChat
     * authorization completes, and dismissed on error, cancel, a null bundle or when the platform
     * profile arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * A switch value equal to this string disables the matching third-party button.
     */
    private String OFF ="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mController is a field initializer, so it already exists here before the SSO handlers
        // are attached. The progress dialog is built once with its message and kept hidden until a
        // third-party flow shows it.
        super.onCreate(savedInstanceState);
        // 配置需要分享的相关平台
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        regToQQ();
        progressDialog = ReworldAlertDialog.getProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.doing_login));
        progressDialog.dismiss();
    }

    /**
     * Reads three config switches. A value equal to OFF disables that button and replaces its
     * label. Any other value, including null (TextUtils.equals(null, "1") is false), leaves the
     * button as laid out.
     */
    private void checkSwitch(){
        String wxSwitch = ConfigManager.get().get("ANDROID_WEIXIN_SWITCH");
        if (TextUtils.equals(wxSwitch, OFF)){
            tvWXLogin.setEnabled(false);
            tvWXLogin.setText(R.string.not_open_yet);
        }
        String wbSwitch = ConfigManager.get().get("ANDROID_WEIBO_SWITCH");
        if (TextUtils.equals(wbSwitch, OFF)){
            tvWBLogin.setEnabled(false);
            tvWBLogin.setText(R.string.not_open_yet);
        }
        String qqSwitch = ConfigManager.get().get("ANDROID_QQ_SWITCH");
        if (TextUtils.equals(qqSwitch, OFF)){
            tvQQLogin.setEnabled(false);
            tvQQLogin.setText(R.string.not_open_yet);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // getButtonRight comes from the base class; the top bar exists once the base onPostCreate
        // has run.
        super.onPostCreate(savedInstanceState);
        getButtonRight().setImageResource(R.drawable.publish_send_enable);
    }

    @AfterViews
    void init() {
        // Runs after the views are bound, so every @ViewById field is usable here. That is why
        // checkSwitch is called from this method and not from onCreate.
        setCommonTopbar(R.string.register);
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        usingTranslucentStatus();

        checkSwitch();
    }

    @AfterTextChange(R.id.edtPhone)
    void phoneChange() {
        // The cached value is what toggleButton and checkSubmit test for emptiness.
        phone = edtPhone.getText().toString().trim();
        toggleButton();
    }

    @AfterTextChange(R.id.edtCode)
    void codeChange() {
        code = edtCode.getText().toString().trim();
        toggleButton();
    }

    /**
     * The time parameter hides the countdown field and only sets how long the banner stays up. An
     * empty hint or a time of 0 or less does nothing. A message sent while the banner is visible
     * is dropped, not queued. For example, with 2000 the banner fades in over 500 ms, and its 500
     * ms fade-out starts 2000 ms after the call.
     */
    private void showTopAlertText(final String hint, long time) {
        if (TextUtils.isEmpty(hint) || time <= 0) {
            return;
        }
        if (topTips.getVisibility() == View.GONE) {
            topTips.setText(hint);
            final Animation in = new AlphaAnimation(0.0f, 1.0f);
            in.setDuration(500);
            topTips.startAnimation(in);
            topTips.setVisibility(View.VISIBLE);
            topTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation out = new AlphaAnimation(1.0f, 0.0f);
                    out.setDuration(500);
                    topTips.startAnimation(out);
                    topTips.setVisibility(View.GONE);
                }
            }, time);
        }
    }

    @Click(R.id.tvGetCode)
    void getCode() {
        // Checks run in order: empty number, then invalid format, then no network. Only input that
        // passes all three reaches the request.
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
        } else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            showTopAlertText(getString(R.string.input_correct_phone_number), 2000);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            getMessageCode(edtPhone.getText().toString().trim());
        } else {
            showTopAlertText(getString(R.string.net_error), 2000);
        }
    }
    //用户体验相关start


    /**
     * 通过手机号注册
     */
    @Click(R.id.tv_register_now)
    void clickRegisterNow() {
        // The button is enabled only when both phone and code are non-empty, but checkSubmit
        // checks again, including the number format.
        checkSubmit();
    }

    /**
     * 点击登录
     */
    @Click(R.id.tvLogin)
    void clickLogin() {

        // Opens the login screen through the shared navigation helper.
        MeetInActivityNavigation.startLoginActivity(this);
    }
    //用户体验相关end

    //第三方登录相关start
    private void regToQQ(){
        // Registers the QQ SSO handler with the SDK. onCreate calls this before any QQ
        // authorization can start.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * 点击微信登录
     */
    @Click(R.id.tv_wx_login)
    void clickWxLogin() {
        // If CommonMethod reports WeChat as not installed or not supported, the click does
        // nothing. No progress dialog is shown yet on this path; onComplete shows it after
        // authorization.
        boolean isSupport = CommonMethod.isWXAppInstalledAndSupported(this);
        if (!isSupport) {
            return;
        }
        openPlatformAuth(SHARE_MEDIA.WEIXIN);
    }

    /**
     * 点击微博登录
     */
    @Click(R.id.tv_wb_login)
    void clickWbLogin() {
        CommonMethod.showDialog(progressDialog);
        openPlatformAuth(SHARE_MEDIA.SINA);
    }

    /**
     * 点击QQ登录
     */
    @Click(R.id.tv_qq_login)
    void clickQQLogin() {
        CommonMethod.showDialog(progressDialog);
        openPlatformAuth(SHARE_MEDIA.QQ);
    }

    /**
     * 第三方授权
     */
    private void openPlatformAuth(final SHARE_MEDIA share_media) {

        // The listener turns a non-null authorization bundle into a profile request, and the
        // profile then goes to openPlatFormLogin. A null bundle counts as failure and only
        // dismisses the dialog.
        mController.doOauthVerify(this, share_media, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(RegisterActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(RegisterActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                CommonMethod.dismissDialog(progressDialog);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {

                if (value != null) {
                    // WeChat skipped the dialog on click, so it is shown here for the profile
                    // fetch.
                    if (share_media == SHARE_MEDIA.WEIXIN){
                        CommonMethod.showDialog(progressDialog);
                    }

                    Toast.makeText(RegisterActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
                    //获取相关授权信息
                    mController.getPlatformInfo(RegisterActivity.this, share_media, new SocializeListeners.UMDataListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            CommonMethod.dismissDialog(progressDialog);
                            // For QQ the openid comes from the authorization bundle, not the
                            // profile. It is stored under "openID", which is the key
                            // openPlatFormLogin's QQ case reads.
                            if (share_media == SHARE_MEDIA.QQ) {
                                String openid = value.getString("openid");
                                info.put("openID", openid);
                            }
                            // The SDK status is passed through unchanged; openPlatFormLogin treats
                            // only 200 as success.
                            openPlatFormLogin(share_media, status, info);
                        }
                    });
                } else {
                    Toast.makeText(RegisterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    CommonMethod.dismissDialog(progressDialog);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(RegisterActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                CommonMethod.dismissDialog(progressDialog);
            }
        });
    }

    private void openPlatFormLogin(SHARE_MEDIA share_media, int status, Map<String, Object> info) {

        // Any status other than 200, or a null map, ends in a login-failure toast with the status
        // logged.
        if (status == 200 && info != null) {

            StringBuilder sb = new StringBuilder();
            Set<String> keys = info.keySet();
            for (String key : keys) {
                // Logs every profile entry as key=value, one per line.
                sb.append(key + "=" + info.get(key).toString() + "\r\n");
            }
            Log.d(TAG, sb.toString());

            String type;
            String openID;
            String nickname;
            String headimgurl;
            int sex;
            // Each platform names its fields differently, so each case maps its own keys onto
            // type, openID, nickname, avatar URL and sex before the same login call.
            switch (share_media) {
                case WEIXIN:
                    type = "wx";
                    openID = info.get("openid").toString();
                    nickname = info.get("nickname").toString();
                    headimgurl = info.get("headimgurl").toString();
                    sex = (int) info.get("sex");
                    // WeChat sex 2 becomes 0 and 1 stays 1, giving the same 1/0 scheme as the QQ
                    // case; other values pass through unchanged.
                    if (sex == 2) {
                        sex = 0;
                    }
                    openPlatformLogin(type, openID, nickname, headimgurl, sex);
                    break;
                case QQ:
                    type = "qq";
                    openID = info.get("openID").toString();
                    nickname = info.get("screen_name").toString();
                    headimgurl = info.get("profile_image_url").toString();
                    // The gender text is compared with two fixed labels: "男" gives 1, "女" gives 0,
                    // and anything else stays -1.
                    String gender = info.get("gender").toString();
                    sex = -1;
                    if (TextUtils.equals(gender, "男")) {
                        sex = 1;
                    } else if (TextUtils.equals(gender, "女")) {
                        sex = 0;
                    }
                    openPlatformLogin(type, openID, nickname, headimgurl, sex);
                    break;
                case SINA:
                    type = "wb";
                    // The Weibo uid is read as a long and sent as its decimal string; its gender
                    // value is used as it is.
                    long uid = (long) info.get("uid");
                    openID = String.valueOf(uid);
                    nickname = (String) info.get("screen_name");
                    headimgurl = (String) info.get("profile_image_url");
                    sex = (int) info.get("gender");
                    openPlatformLogin(type, openID, nickname, headimgurl, sex);
                    break;
                // Platforms other than these three get no login request.
                default:
                    break;
            }
        } else {
            Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "发生错误：" + status);
        }
    }
    /**
     * 第三方注册或登录
     */
    private void openPlatformLogin(final String type, final String openID, final String nickname, final String headimgurl, final int sex) {
        // Only openID and type are posted. Nickname, avatar and sex are used only if the server
        // reports the account as not registered, in which case they go to the register-info
        // screen.
        Log.d(TAG, "type:" + type);
        Log.d(TAG, "openID:" + openID);
        Log.d(TAG, "nickname:" + nickname);
        Log.d(TAG, "headimgurl:" + headimgurl);
        Log.d(TAG, "sex:" + sex);

        String url = UrlManager.getOpenPlatformLoginUrl();
        // The anonymous TypeToken subclass keeps the full generic type HDData<HDCheckRegSms>, so
        // Gson can parse the response into it.
        Type classType = new TypeToken<HDData<HDCheckRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("openID", openID);
        hashmap.put("type", type);

        // 1 为 POST 请求
        new SimpleRequest<HDData<HDCheckRegSms>>(classType, this,
                Request.Method.POST, url, getString(R.string.logining), hashmap) {
            @Override
            public void onSuccess(HDData<HDCheckRegSms> response) {
                HDCheckRegSms data = response.getData();
                // A null data object ends the flow with no message.
                if (data != null) {

                    if (data.reg ) {
                        // saveRegData's return value chooses the path: a full app restart, or a
                        // LoginSuccess event followed by finishing with RESULT_OK.
                        boolean needRestart = CommonMethod.saveRegData(data, RegisterActivity.this);
                        if (needRestart) {
                            MeetInApplication.restart();
                        } else {
                            MeetInApplication.getEventBus().post(new LoginSuccess());
                            setResult(RESULT_OK);
                            finish();
                        }

                    } else {
                        // Not registered yet, so the third-party profile goes to the register-info
                        // screen. Its result is handled in onActivityResult with checkRegSms
                        // unchanged.
                        MeetInActivityNavigation.startRegisterInfoActivity(RegisterActivity.this, REQUEST_CODE_REG_INFO, openID, nickname, headimgurl, sex, type);
                    }
                }

            }

            @Override
            public void onResponse(HDData<HDCheckRegSms> response) {
                // Closes the loading dialog first, then sends code 0 to onSuccess and any other
                // code to onError. All three requests in this class follow this pattern.
                closeDialog();
                int resultCode = response.getCode();
                if (resultCode == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDCheckRegSms> resp) {
                super.onError(resp);
                // The server description is shown when present; otherwise the generic network
                // error text is shown.
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                RegisterActivity.this.showTopAlertText(errorMsg, 2000);
            }
        };

    }
    //第三方登录相关end

    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    //用户体验注册部分相关回传数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 获取分享、登录相关回传数据
         */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // Passes results for SDK request codes to the SSO handler so the doOauthVerify listener
        // fires. Other codes return null and are skipped.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }


        // A successful login started from here counts as success for this screen as well.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            RegisterActivity.this.setResult(RESULT_OK);
            RegisterActivity.this.finish();
        }

        if (requestCode == REQUEST_CODE_REG_INFO) {
            if (resultCode == RESULT_OK) {
                // checkRegSms is set only by checkMessageCode. Non-null means the phone path led
                // to register-info, with needRestart already taken from the save done then. Null
                // means finish without posting an event.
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
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Register-info was left without success. A running countdown is made to reset
                // itself: for example, time 37 set to 0, the next tick decrements it to -1, and
                // the tick restores 60, enables the button and clears checkResend. With no
                // countdown the button is reset directly. Clearing the code makes codeChange
                // disable the register button.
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

    /**
     * 获取验证码
     */
    private void getMessageCode(final String phone) {
        //mac = md5(手机号+秘钥)
        String mac = CipherUtil.string2MD5(phone + "MESSAGE_CODE_KEY_PLACEHOLDER");
        // The mac computed above is the MD5 of the phone number joined with a fixed key string.
        // Both mobile and mac are posted so the server can check the pair.
        String url = UrlManager.getSendRegSms();

        Type classType = new TypeToken<HDData<HDRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("mobile", phone);
        hashmap.put("mac", mac);
        new SimpleRequest<HDData<HDRegSms>>(classType, this,
                Request.Method.POST, url, getString(R.string.sending_message_code), hashmap) {
            @Override
            public void onSuccess(HDData<HDRegSms> response) {
                // The runnable is created only when none exists. Posting it runs the first tick at
                // once, so the button goes straight to "59s" and stays disabled while the
                // countdown runs.
                initCheckResend();
                tvGetCode.post(checkResend);

                // The server description wins; otherwise the default success text is shown as a
                // toast.
                String successMsg = response.getDesc();
                if (TextUtils.isEmpty(successMsg)) {
                    successMsg = getString(R.string.message_code_success);
                }
                CommonMethod.showToast(successMsg);
            }

            @Override
            public void onResponse(HDData<HDRegSms> response) {
                closeDialog();
                int resultCode = response.getCode();
                if (resultCode == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDRegSms> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                RegisterActivity.this.showTopAlertText(errorMsg, 2000);
            }
        };
    }


    /**
     * Each tick lowers time by one and reposts itself after 1000 ms. Starting from 60, the button
     * shows 59s down to 1s, and the sixtieth tick brings time to 0, restores 60, re-enables the
     * button and sets checkResend to null. The null field marks the countdown as idle for
     * onActivityResult, and the next successful send creates a new runnable.
     */
    private void initCheckResend() {
        if (checkResend == null) {
            checkResend = new Runnable() {
                @Override
                public void run() {
                    time--;
                    if (time <= 0) {
                        time = 60;
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(getString(R.string.send_message_code));
                        checkResend = null;
                    } else {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setText(time + "s");
                        // The tick is rescheduled through the field, so after a reset to null no
                        // further tick is posted.
                        tvGetCode.postDelayed(checkResend, 1000);
                    }
                }
            };
        }
    }

    /**
     * Trimmed input cached by the text-change handlers.
     */
    private String phone;
    private String code;
    /**
     * Non-null exactly while a resend countdown is running.
     */
    private Runnable checkResend;

    private void toggleButton() {
        // Enabled only when both cached values are non-empty; whitespace-only input was trimmed to
        // empty.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            tvRegisterNow.setEnabled(true);
        } else {
            tvRegisterNow.setEnabled(false);
        }
    }

    /**
     * 发送请求前的检查
     */
    void checkSubmit() {
        // Emptiness is tested on the cached fields, but the format check reads the view again.
        boolean noPhone = TextUtils.isEmpty(phone);
        boolean noCode = TextUtils.isEmpty(code);

        if (noPhone) {
            showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
        } else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            showTopAlertText(getString(R.string.input_correct_phone_number), 2000);
        } else if (noCode) {
            showTopAlertText(getResources().getString(R.string.finish_input) + getResources().getString(R.string.message_code), 2000);
        } else {
            checkMessageCode(phone, code);
        }
    }

    /**
     * The last answer of the code check, kept for onActivityResult; it is null when the server
     * returned no data.
     */
    private HDCheckRegSms checkRegSms;
    /**
     * saveRegData's result from the code check, used when register-info later returns RESULT_OK.
     */
    private boolean needRestart;

    /**
     * 校验验证码
     */
    private void checkMessageCode(final String phone, String code) {
        // Posts mobile, code and the fixed type "reg". The answer decides between registering,
        // completing the profile, or offering login.
        String url = UrlManager.getCheckIdentifyUrl();
        Type classType = new TypeToken<HDData<HDCheckRegSms>>() {
        }.getType();
        Map<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("mobile", phone);
        hashmap.put("code", code);
        hashmap.put("type", "reg");
        new SimpleRequest<HDData<HDCheckRegSms>>(classType, this,
                Request.Method.POST, url, getString(R.string.checking_code), hashmap) {
            @Override
            public void onSuccess(HDData<HDCheckRegSms> data) {
                HDCheckRegSms checkRegSms = data.getData();
                // Stored on the activity even when null, so onActivityResult sees the latest
                // answer.
                RegisterActivity.this.checkRegSms = checkRegSms;
                if (checkRegSms == null) {
                    showTopAlertText("校验失败", 2000);
                } else {
                    // Registered with incomplete data, or not registered: save first, then open
                    // register-info. Registered and complete: nothing is saved until the user
                    // confirms login in the dialog.
                    if (checkRegSms.reg) {
                        if (checkRegSms.needSupplementUserData()) {
                            needRestart = CommonMethod.saveRegData(checkRegSms, RegisterActivity.this);
                            MeetInActivityNavigation.startRegisterInfoActivity(RegisterActivity.this, REQUEST_CODE_REG_INFO);
                        } else {
                            //已经注册
                            showAlreadyRegisteredDialog(checkRegSms);
                        }
                    } else {
                        needRestart = CommonMethod.saveRegData(checkRegSms, RegisterActivity.this);
                        MeetInActivityNavigation.startRegisterInfoActivity(RegisterActivity.this, REQUEST_CODE_REG_INFO);
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDCheckRegSms> response) {
                closeDialog();
                int resultCode = response.getCode();
                if (resultCode == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDCheckRegSms> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                RegisterActivity.this.showTopAlertText(errorMsg, 2000);
            }
        };
    }

    /**
     * 显示号已经被注册的对话框
     */
    private void showAlreadyRegisteredDialog(final HDCheckRegSms data) {
        // Confirming saves the account data, then restarts the app or posts LoginSuccess and
        // finishes with RESULT_OK. Cancelling ends a running countdown at its next tick and clears
        // the code so the user can request a new one.
        AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(RegisterActivity.this);
        builder.setMessage(R.string.already_registered);
        builder.setTitle(R.string.dialog_default_title);
        builder.setPositiveButton(R.string.do_login, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean needRestart = CommonMethod.saveRegData(data, RegisterActivity.this);
                if (needRestart) {
                    MeetInApplication.restart();
                } else {
                    MeetInApplication.getEventBus().post(new LoginSuccess());
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                time = 0;
                edtCode.setText(null);
            }
        });

        builder.create().show();

    }
}
