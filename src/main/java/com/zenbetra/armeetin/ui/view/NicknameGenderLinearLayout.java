/*
 * Lays out a nickname and a gender tag side by side in a horizontal row built in code. setText
 * waits for the next layout pass, when the row's width is known. It then caps the nickname's width
 * so the tag always fits beside it, cutting long names with an ellipsis. The layout listener
 * removes itself after one run, so each setText call sizes the row once.
 */
package com.zenbetra.armeetin.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.util.DisplayUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

public class NicknameGenderLinearLayout extends LinearLayout {

    private TextView tvLeft;
    private TextView tvRight;

    private String TAG = NicknameGenderLinearLayout.class.getSimpleName();

    public NicknameGenderLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public NicknameGenderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NicknameGenderLinearLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The nickname stays on one line with an end ellipsis. It shows app_name until setText
        // runs.
        tvLeft = new TextView(context);
        tvLeft.setText(R.string.app_name);
        tvLeft.setSingleLine(true);
        tvLeft.setEllipsize(TextUtils.TruncateAt.END);
        tvLeft.setTextColor(context.getResources().getColor(
                R.color.app_second_title1));
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The tag starts with the male background and icon set here; setText then passes it to
        // renderGenderTag with the user.
        tvRight = new TextView(context);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvRight.setBackgroundResource(R.drawable.shape_round_coner_male_bg);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.feed_male, 0, 0, 0);
        tvRight.setCompoundDrawablePadding(3);
        setOrientation(HORIZONTAL);
        addView(tvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // This 3 dp gap is subtracted again in setText when the nickname's maximum width is
        // computed.
        params.setMargins(DisplayUtils.dp2px(context, 3), 0, 0, 0);
        addView(tvRight, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void setText(final MUser user) {
        // The text is not applied at once. The listener runs on the next global layout, when
        // getMeasuredWidth returns the row's real width.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        // With a row width of 300 px, a tag 80 px wide and 3 dp = 6 px at density
                        // 2, the nickname is capped at 214 px.
                        int myWidth = getMeasuredWidth();
                        tvLeft.setText(user.getNickName());
                        ViewDisplayUtils.renderGenderTag(tvRight, user);
                        // Measuring with 0, 0 means unspecified in both directions, which yields
                        // the tag's natural size for its new content.
                        tvRight.measure(0, 0);
                        tvLeft.setMaxWidth(myWidth
                                - tvRight.getMeasuredWidth()
                                - DisplayUtils.dp2px(getContext(), 3));
                        // Removing the listener keeps the sizing from repeating on every later
                        // layout. The deprecated removal call is used at API 16 and below.
                        if (Build.VERSION.SDK_INT > 16) {
                            getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(
                                    this);
                        }
                    }
                });
    }
}
