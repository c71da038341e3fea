/*
 * Collects a phone number, validates it and checks connectivity, then posts it with an MD5
 * signature to the SMS registration endpoint through the app-wide Volley queue while a cancellable
 * loading dialog is shown. On a zero response code it marks the message as sent and opens the
 * phone-check screen with the mobile and interval from the response. The entered number and the
 * sent flag are saved with instance state, so a recreated activity goes straight to the check
 * screen instead of asking again.
 */
package com.zenbetra.armeetin.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.MIGsonRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRegSms;
import com.zenbetra.armeetin.ui.LoadingDialog;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CipherUtil;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input_phone)
public class InputPhoneActivity extends MeetInBaseActivity implements View.OnClickListener {
    private String TAG = "InputPhoneActivity";
    @ViewById(R.id.etPhone)
    EditText edtPhone;
    Button btnGetCode;
    @ViewById(R.id.ivNext)
    ImageView ivClear;
    /**
     * Set only after a successful send; it is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private boolean hasSendMessage = false;
    private LoadingDialog loadingDialog = null;
    /**
     * Held in a field so the loading dialog's cancel listener can cancel the request that is in
     * flight.
     */
    private MIGsonRequest<HDData<HDRegSms>> request = null;
    /**
     * An OK result for this request code finishes the activity.
     */
    public static final int REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation after a code was already sent, input is skipped: the check screen is
        // reopened with an interval of 60 and this activity finishes. A null phone or a false flag
        // falls through to the normal input screen.
        if (savedInstanceState != null) {
            String phone = savedInstanceState.getString("phone");
            boolean hasSend = savedInstanceState.getBoolean("hasSendMessage");
            if (phone != null && hasSend) {
                MeetInActivityNavigation.startCheckPhoneActivity(this, phone, 60);
                finish();
            }
        }
    }

    @AfterViews
    void init() {
        setCustomTitleText(this.getString(R.string.login));
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, this);
    }

    @Click(R.id.btnGetCode)
    void clickButton() {
        // An invalid trimmed number shows a toast and sends nothing; a valid number without
        // network shows the network error toast instead.
        if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            CommonMethod.showToast(getString(R.string.input_correct_phone_number));
            return;
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                getMessageCode(edtPhone.getText().toString().trim());
            } else {
                CommonMethod.showToast(getString(R.string.net_error));
            }
        }
    }

    private void getMessageCode(final String phone) {
        loadingDialog = new LoadingDialog(this, getString(R.string.sending_message_code));
        // Dismissing the dialog cancels the request, so Volley delivers no response for it
        // afterwards.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        loadingDialog.showLoading();
        // request signature: MD5 of the phone number plus a shared key
        String mac = CipherUtil.string2MD5(phone + "MESSAGE_CODE_KEY_PLACEHOLDER");
        String url = UrlManager.getSendRegSms();
        Type classType = new TypeToken<HDData<HDRegSms>>() {}.getType();
        request = new MIGsonRequest<HDData<HDRegSms>>(Request.Method.POST, url,
                classType, new Response.Listener<HDData<HDRegSms>>() {
                    @Override
                    public void onResponse(HDData<HDRegSms> response) {
                        loadingDialog.closeLoading();
                        // The server description is shown whatever the code, so failure messages
                        // also reach the user.
                        if (!TextUtils.isEmpty(response.getDesc())) {
                            CommonMethod.showToast(response.getDesc());
                        }
                        // Only code 0 counts as success; any other code leaves hasSendMessage
                        // false and keeps this screen open.
                        if (response.getCode() == 0) {
                            hasSendMessage = true;
                            HDRegSms data = response.getData();
                            // Uses the mobile and interval from the response data; without data it
                            // falls back to the typed number with an interval of 0.
                            if (data != null) {
                                MeetInActivityNavigation.startCheckPhoneActivity(InputPhoneActivity.this,
                                        data.getMobile(), data.getInterval());
                            } else {
                                MeetInActivityNavigation.startCheckPhoneActivity(InputPhoneActivity.this, phone,
                                        0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.closeLoading();
                        CommonMethod.showToast(InputPhoneActivity.this.getString(R.string.net_error));
                        error.printStackTrace();
                    }
                });
        request.addBody("mobile", phone);
        request.addBody("mac", mac);
        // Tagging the request with the activity lets cancelAll(this) reach it, both here and in
        // onDestroy.
        request.setTag(this);
        // Cancels any earlier pending send before queuing, so repeated taps leave only the newest
        // request alive.
        MeetInApplication.getRequestQueue().cancelAll(this);
        MeetInApplication.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the title-bar back button is handled; init registers this activity as its listener.
        case R.id.btnCustomTitleLeft:
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged requests so their callbacks do not run after the activity is
        // destroyed.
        MeetInApplication.getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                InputPhoneActivity.this.finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved trimmed, matching the form that was validated and sent.
        outState.putString("phone", edtPhone.getText().toString().trim());
        outState.putBoolean("hasSendMessage", hasSendMessage);
    }
}
