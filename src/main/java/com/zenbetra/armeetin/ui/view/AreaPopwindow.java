/*
 * Shows a location card for an HDArea with a vertical line and a dot pointing from the card to a
 * given screen point. show fills the card's text, icon and optional picture from the area's
 * status. It places the line and dot at the point, offset upward by the card height plus margin,
 * then animates the card sliding down and the line growing. Taps on the card or on its modify text
 * are forwarded with the area to a ClickListener. hide only makes the view GONE, so the next show
 * reuses every child view.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;

public class AreaPopwindow extends LinearLayout {

    private View card;
    private AreaPopWindowLine line;
    private AreaPopWindowCircle circle;
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivIcon;
    private ImageView ivImage;
    private TextView tvModify;
    private int marginTop;
    private int cardHeight;

    public AreaPopwindow(Context context) {
        super(context);
        init(context);
    }

    public AreaPopwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AreaPopwindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private String TAG = AreaPopwindow.class.getSimpleName();

    private void init(Context context) {
        inflate(context, R.layout.fragment_map_popwindow, this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        line = (AreaPopWindowLine) findViewById(R.id.line);
        circle = (AreaPopWindowCircle) findViewById(R.id.circle);
        card = findViewById(R.id.rlPopWindow);
        tvModify = (TextView) findViewById(R.id.tvModify);

        // Both values are pixel sizes. Their sum is the vertical offset that show gives the line
        // and dot, and the distance the card slides in from.
        marginTop = getResources().getDimensionPixelSize(R.dimen.map_popwindow_card_margin);
        cardHeight = getResources().getDimensionPixelSize(R.dimen.map_popwindow_card_height);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(final HDArea area, Point point, final ClickListener listener) {

        tvTitle.setText(area.getName());
        // The modify text is hidden first, so only BASECAMP and CURRENT show it. For a status
        // outside the four branches, the description and icon keep whatever an earlier show set.
        tvModify.setVisibility(GONE);
        ConfigManager configManager = ConfigManager.get();
        if (area.getStatus() == HDArea.STATE.ROAMING) {
            tvDesc.setText(configManager.get("MSG_LOCCARD_SEEK"));
            ivIcon.setImageResource(R.drawable.home_roaming);
        } else if (area.getStatus() == HDArea.STATE.BASECAMP) {
            tvModify.setVisibility(VISIBLE);
            tvModify.setText(R.string.modifybasecamp);
            tvDesc.setText(configManager.get("MSG_LOCCARD_BASECAMP"));
            ivIcon.setImageResource(R.drawable.home_basecamp);
        } else if (area.getStatus() == HDArea.STATE.CURRENT) {
            tvModify.setText(R.string.modifycurrentarea);
            tvModify.setVisibility(VISIBLE);
            tvDesc.setText(configManager.get("MSG_LOCCARD_LOCAL"));
            ivIcon.setImageResource(R.drawable.home_location);
        } else if (area.getStatus() == HDArea.STATE.UN_ROAMING) {
            tvDesc.setText(configManager.get("MSG_LOCCARD_LOCKED"));
            ivIcon.setImageResource(R.drawable.home_lock);
        }

        // The picture is shown only for a non-empty URL. Clearing the drawable first removes the
        // image left by an earlier area before the new load starts.
        if (!TextUtils.isEmpty(area.getImgURL())) {
            ivImage.setVisibility(VISIBLE);
            ivImage.setImageDrawable(null);
            RoundedImageView.displayImage(area.getImgURL(), ivImage);
        } else {
            ivImage.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
        line.setCenterPoint(point);
        // The dot copies the line's offset, so both end at the same height. With cardHeight 120,
        // margin 30 and point y 400, the offset is 150 and the line runs from y 250 up to 0.
        line.setMarginTop(cardHeight + marginTop);
        circle.setCenterPoint(point);
        circle.setMarginTop(line.getMarginTop());

        // Listeners are set again on every show so they pass the area being shown now. A null
        // listener makes taps do nothing.
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickCard(area);
            }
        });

        tvModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickModifyText(area);
            }
        });

        // The card starts raised by the full offset and slides back to its layout position over
        // 500 ms.
        card.setTranslationY(-line.getMarginTop());
        card.animate().translationY(0).setDuration(500);
        // point must not be null here. The pivot sits at the lower end of the line, so scaling
        // from 0 to 1 grows the line upward from the dot toward the card.
        line.setPivotY(point.y - line.getMarginTop());
        line.setScaleY(0);
        line.animate().scaleY(1).setDuration(500);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public interface ClickListener {
        void onClickCard(HDArea hdArea);

        void onClickModifyText(HDArea hdArea);

    }
}
