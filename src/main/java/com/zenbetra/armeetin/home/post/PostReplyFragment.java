/*
 * Lets the user write a reply to a post, or to one reply within it, and send it to the server,
 * with a live character count and an anonymous toggle. The post and the optional target reply
 * arrive as fragment arguments from newInstance. Views are looked up in onViewCreated, and
 * onResume then focuses the input and opens the keyboard. Cancelling, tapping outside and a
 * successful send each pop the fragment off the back stack and report to the host activity, which
 * is cast to OnPostReplyFragmentPostbackListener.
 */
package com.zenbetra.armeetin.home.post;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.http.model.HDSendReply;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.zenbetra.armeetin.util.SystemOperation;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

public class PostReplyFragment extends Fragment implements View.OnClickListener {
    /**
     * Called with false and nulls when the user leaves without sending, and with true plus the
     * created reply and its author after a successful send.
     */
    public interface OnPostReplyFragmentPostbackListener {
        void onPostReplyFragmentPostback(boolean hasReplied, HDReply reply, MUser user);
    }

    private static final String ARG_POST = "ARG_POST";
    private static final String ARG_REPLY = "ARG_REPLY";

    private HDPost post;
    private HDReply reply;

    /**
     * Toggled by the anonymous text and sent with the reply as the anms parameter.
     */
    public boolean isAnonymous = false;

    /**
     * A null reply means a reply to the post itself; both the hint and the replyID parameter
     * depend on this.
     */
    public static PostReplyFragment newInstance(HDPost post, HDReply reply) {
        PostReplyFragment fragment = new PostReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_POST, post);
        args.putParcelable(ARG_REPLY, reply);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, post stays null, yet btnSubmitReply reads post.getId().
        if (getArguments() != null) {
            post = getArguments().getParcelable(ARG_POST);
            reply = getArguments().getParcelable(ARG_REPLY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post_reply, container, false);
    }

    private RelativeLayout layoutPostReplyContainer, layoutPostReplyVisiableContainer;

    private ImageButton btnCancel, btnSubmit;

    private EditText editReplyContent;

    private TextView txtIptCharCounts, txtAnonymous;

    /**
     * These view fields are set here, after inflation; onResume and the watcher rely on them,
     * which holds because onResume runs after onViewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutPostReplyContainer = (RelativeLayout) view.findViewById(R.id.layoutPostReplyContainer);
        layoutPostReplyVisiableContainer = (RelativeLayout) view
                .findViewById(R.id.layoutPostReplyVisiableContainer);

        btnCancel = (ImageButton) view.findViewById(R.id.btnCancel);
        btnSubmit = (ImageButton) view.findViewById(R.id.btnSubmit);

        editReplyContent = (EditText) view.findViewById(R.id.editReplyContent);

        txtIptCharCounts = (TextView) view.findViewById(R.id.txtIptCharCounts);

        txtAnonymous = (TextView) view.findViewById(R.id.txtAnonymous);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        layoutPostReplyContainer.setOnClickListener(this);
        layoutPostReplyVisiableContainer.setOnClickListener(this);
        txtAnonymous.setOnClickListener(this);

        editReplyContent.addTextChangedListener(editReplyContentWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume focuses the input and toggles the soft keyboard.
        editReplyContent.setFocusable(true);
        editReplyContent.requestFocus();

        SystemOperation.toggleSoftInput(getActivity());

        // A reply to a reply names its floor, so floor 3 gives "回复3楼评论"; otherwise the placeholder
        // comes from the config key MSG_PUBLISH_PLACEHOLDER.
        if (reply != null)
            editReplyContent.setHint("回复" + reply.getFloor() + "楼评论");
        else
            editReplyContent.setHint(ConfigManager.get().get("MSG_PUBLISH_PLACEHOLDER"));
    }

    private TextWatcher editReplyContentWatcher = new TextWatcher() {

        // Holds the text from the latest onTextChanged, which runs before afterTextChanged for the
        // same edit, so afterTextChanged reads the current text.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The submit icon looks disabled while the box is empty, and the count turns red above
            // 140, so 141 characters show "141" in red. This counts untrimmed text, while sending
            // checks the trimmed length.
            ViewDisplayUtils.renderImageViewResource(btnSubmit, temp.length() == 0,
                    R.drawable.btn_post_reply_submit_disable, R.drawable.btn_post_reply_submit_enable);

            if (temp.length() > 140) {
                txtIptCharCounts.setTextColor(getResources().getColor(R.color.post_text_dark_red));
            } else {
                txtIptCharCounts.setTextColor(getResources().getColor(R.color.post_text_light_gray));
            }
            txtIptCharCounts.setText(String.valueOf(temp.length()));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                btnSubmitReply();
                break;
            case R.id.btnCancel:
                // Cancelling with an empty box leaves at once; otherwise a dialog asks before the
                // text is thrown away.
                if (TextUtils.isEmpty(editReplyContent.getText().toString())) {
                    onBtnCancel();
                    return;
                }

                final AlertDialog.Builder builder = ReworldAlertDialog
                        .getAlertDialogBuilder(getActivity());
                builder.setMessage(R.string.confirm_exit_without_save);
                builder.setTitle(R.string.dialog_default_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBtnCancel();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.layoutPostReplyContainer:
                // A tap on the outer area first only hides the keyboard; the fragment closes and
                // reports no reply only when hideKeyboard returns false.
                if (!ViewDisplayUtils.hideKeyboard(getActivity())) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    OnPostReplyFragmentPostbackListener lis =
                            (OnPostReplyFragmentPostbackListener) getActivity();
                    lis.onPostReplyFragmentPostback(false, null, null);
                }
                break;
            case R.id.txtAnonymous:
                isAnonymous = !isAnonymous;
                ViewDisplayUtils.renderAnonymousTextView(getActivity(), txtAnonymous, isAnonymous);
                break;
        }
    }

    private void onBtnCancel() {
        ViewDisplayUtils.hideKeyboard(getActivity());
        getActivity().getSupportFragmentManager().popBackStack();
        OnPostReplyFragmentPostbackListener lis =
                (OnPostReplyFragmentPostbackListener) getActivity();
        lis.onPostReplyFragmentPostback(false, null, null);
    }

    private void btnSubmitReply() {
        String text = editReplyContent.getText().toString().trim();
        // The text is trimmed first; blank text is ignored without a message, and over 140
        // characters shows a toast, so neither case sends a request.
        if (text.length() == 0) {
            return;
        }

        if (text.length() > 140) {
            CommonMethod.showToast(R.string.replylimited140words);
            return;
        }

        // A POST with a progress message, carrying the last known location, the text, the post id,
        // the target reply id (or an empty string for a top-level reply) and the anonymous flag.
        new SimpleRequest<HDData<HDSendReply>>(new TypeToken<HDData<HDSendReply>>() {
        }.getType(), getActivity(), Request.Method.POST, UrlManager.getReplySend(), "正在发送,请稍候...",
                "lat", String.valueOf(MeetInLocationManager.getLastLocation(getActivity()).getLatitude()),
                "lng", String.valueOf(MeetInLocationManager.getLastLocation(getActivity()).getLongitude()),
                "content", text, "postID", post.getId(), "replyID", reply == null ? "" : reply.getId(),
                "anms", String.valueOf(isAnonymous)) {
            @Override
            public void onSuccess(HDData<HDSendReply> resp) {
                // 隐藏软键盘
                ViewDisplayUtils.hideKeyboard(PostReplyFragment.this.getActivity());

                // 关闭此Fragment
                PostReplyFragment.this.getActivity().getSupportFragmentManager().popBackStack();

                // 告知Activity刷新列表
                OnPostReplyFragmentPostbackListener lis =
                        (OnPostReplyFragmentPostbackListener) PostReplyFragment.this.getActivity();
                // The new reply and its author from the response data are handed to the activity.
                HDSendReply result = resp.getData();
                lis.onPostReplyFragmentPostback(true, result.getReply(), result.getUser());
            }
        };
    }

}
