/*
 * Lets the user replace their nickname, with a live length counter against a 13-character limit
 * and a clear button. Save trims the input, ignores blank input and warns when it is too long. An
 * unchanged name finishes with RESULT_CANCELED. Any other name alone is posted to the edit-user
 * URL; only on success is it written into MyInfo and persisted, and the screen finishes with
 * RESULT_OK, after which the caller reads the name from MyInfo. The back button finishes with
 * RESULT_CANCELED.
 */
package com.zenbetra.armeetin.usercenter.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ProfileNickNameEditorActivity extends MeetInBaseActivity implements TextWatcher{

	/**
	 * Applied to the trimmed text length in chars; 13 characters pass and 14 are refused.
	 */
	public static final int MAX_LENGTH = 13;
	private TextView txtIptCharCounts, txtIptAllowCounts; // 输入框可输入字符提示
	private ImageView imgCleanText;
	private EditText editView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_nick_name_editor);
		editView = (EditText) findViewById(R.id.editView);
		editView.setHint(MeetInApplication.getMyInfo().getmUser().getNickName());
		
		imgCleanText = (ImageView) findViewById(R.id.imgCleanText);	
		txtIptCharCounts = (TextView) findViewById(R.id.txtIptCharCounts);
		txtIptAllowCounts = (TextView) findViewById(R.id.txtIptAllowCounts);
		
        String nickName = MeetInApplication.getMyInfo().getmUser().getNickName();
        // Shows the limit beside the live count, e.g. 5 / 13.
        txtIptAllowCounts.setText(" / " + MAX_LENGTH);
		editView.setHint(nickName);
		
		setCustomTitleRightText(getString(R.string.save), new OnClickListener() {
            @Override
            public void onClick(View v) {        
                // newContent and getText() trim the same field, so they hold the same string here;
                // the emptiness check makes Save do nothing on blank input.
                final String newContent = editView.getText().toString().trim();
                if(newContent == null || newContent.length() <= 0) {
                	return ;
                }
                final String text = getText();
                if(text.length() > MAX_LENGTH){
                	// The warning text is looked up in ConfigManager under this key, not in string
                	// resources.
                	CommonMethod.showToastInCenter(ConfigManager.get().get("MSG_REGISTER_NICKNAMEOVERLIMIT"));
                	return;
                } else {
                    final String nickName = MeetInApplication.getMyInfo().getmUser().getNickName();
                    // An equal name sends no request and finishes as cancelled.
                    if(!StringUtils.isEquals(nickName, newContent)) {
                        // 修改个人信息
                        ViewDisplayUtils.hideKeyboard(ProfileNickNameEditorActivity.this);
                        String url = UrlManager.getEditUser();
                        Type type = new TypeToken<HDData<MUser>>() {
                        }.getType();

                        Map<String, String> valuesMap = new HashMap<String, String>();
                        valuesMap.put("nickName", newContent);

                        // Only onSuccess is overridden here, so unless it runs the screen stays
                        // open and MyInfo keeps the old name.
                        new SimpleRequest<HDData<MUser>>(type, Request.Method.POST, url, valuesMap) {

                            @Override
                            public void onSuccess(HDData<MUser> profile) {

                                // MyInfo changes only after the server accepts the name, and the
                                // profile editor reads it from there after RESULT_OK.
                                MeetInApplication.getMyInfo().getmUser().setNickName(newContent);
                                MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(),
                                        MeetInApplication.getMyInfo());
                                
                                setResult(RESULT_OK);
                                finish();
                            }
                        };
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }	
            }
		});
		setCustomTitleBackgroundColor(getResources().getColor(R.color.top_bar_bg_color));
		setCustomTitleText(getString(R.string.edit_tip0));
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);//如果是修改昵称，传入RESULT_OK；如果只是返回，传入RESULT_CANCELED
				finish();
			}
		});
		
		imgCleanText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editView.setText("");
			}
		});
		// Calling afterTextChanged once by hand sets the counter and the clear button for the
		// initial field before any typing.
		editView.addTextChangedListener(this);
		afterTextChanged(editView.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String text = getText();
		
		// Counts the trimmed text, so outer spaces are not counted; e.g. "  ab " shows 2.
		txtIptCharCounts.setText(""+text.length());
		// The count turns red above the limit, the same test Save uses to refuse the name.
		if(text.length() > MAX_LENGTH){
			txtIptCharCounts.setTextColor(getResources().getColor(R.color.red));
		}else{
			txtIptCharCounts.setTextColor(getResources().getColor(R.color.post_text_light_gray));
		}
		
		if(text.length()>0){
			imgCleanText.setVisibility(View.VISIBLE);
		}else{
			imgCleanText.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Returns the field's text trimmed, or an empty string when the editable is null.
	 */
	private String getText(){
		final Editable text = editView.getText();
		return text!=null?text.toString().trim():"";
	}

}
