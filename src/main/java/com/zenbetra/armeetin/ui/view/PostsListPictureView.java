/*
 * Shows a post's pictures in a list row. A single picture whose size can be read from its URL is
 * shown alone, scaled to that size. Any other set shows up to three thumbnails in fixed slots.
 * displayImage records the shown URLs in listPath. onClick hands that list and the tapped slot's
 * index to the image browser, so the list always matches what is on screen.
 */
package com.zenbetra.armeetin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PostsListPictureView extends RelativeLayout implements View.OnClickListener {

    private ImageView[] iv;
    private List listPath;

    public PostsListPictureView(Context context) {
        super(context);
        init(context);
    }

    public PostsListPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostsListPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public PostsListPictureView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.list_item_post_pictrue, this);
        // Slots 0 to 2 form the thumbnail row and slot 3 is the single large picture. All four
        // share this view as their click listener.
        iv = new ImageView[4];
        iv[0] = (ImageView) findViewById(R.id.iv1);
        iv[0].setOnClickListener(this);
        iv[1] = (ImageView) findViewById(R.id.iv2);
        iv[1].setOnClickListener(this);
        iv[2] = (ImageView) findViewById(R.id.iv3);
        iv[2].setOnClickListener(this);
        iv[3] = (ImageView) findViewById(R.id.iv_only1);
        iv[3].setOnClickListener(this);
        listPath = new ArrayList();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void displayImage(String... url) {
        ImageView only1 = iv[3];
        // The large single view is used only for exactly one URL with a readable size. One URL
        // without size info falls through and is shown in the first thumbnail slot.
        if (url != null && url.length == 1) {
            ViewDisplayUtils.Rectangle rectangle = ViewDisplayUtils.getRectangleFromUrl(url[0]);
            if (rectangle != null) {
                listPath.clear();
                listPath.add(url[0]);
                iv[0].setVisibility(GONE);
                iv[1].setVisibility(GONE);
                iv[2].setVisibility(GONE);
                only1.setVisibility(VISIBLE);
                // The adjusted rectangle is scaled by screen density. A 150 x 100 rectangle at
                // density 2 gives a 300 x 200 px view. The cast requires the single view's parent
                // to be a LinearLayout.
                rectangle = ViewDisplayUtils.getOnly1PicRectangle(rectangle);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) only1.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                params.width = (int) (rectangle.width * density);
                params.height = (int) (rectangle.height * density);
                String only1PicUrl = ViewDisplayUtils
                        .getPostOnlyOnePictureUrl(url[0], rectangle, density);
                RoundedImageView.displayImage(only1PicUrl, only1);
                // Returning here skips the thumbnail reset below, which is not needed because the
                // three slots were just set to GONE.
                return;
            }
        }
        listPath.clear();
        // Thumbnails are made INVISIBLE rather than GONE, so unused slots keep their space. With
        // two URLs, slots 0 and 1 show pictures and slot 2 stays blank. URLs beyond the third are
        // neither shown nor stored.
        for (int i = 0; i < 3; i++) {
            iv[i].setVisibility(INVISIBLE);
        }
        // The single view is emptied and hidden so a previous large picture does not remain when
        // this row shows thumbnails.
        only1.setImageBitmap(null);
        only1.setImageDrawable(null);
        only1.setVisibility(GONE);
        int i;
        if (url != null && url.length > 0) {
            for (i = 0; i < url.length && i < 3; i++) {
                listPath.add(url[i]);
                iv[i].setVisibility(VISIBLE);
                // The old picture is cleared before loading, so a reused row does not show another
                // post's image while the new one loads.
                iv[i].setImageBitmap(null);
                iv[i].setImageDrawable(null);
                RoundedImageView.displayImage(ViewDisplayUtils.getPostPictureUrl4List(url[i]), iv[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each slot opens the browser at its own index in listPath. The single view uses 0 because
        // the list then holds just one URL.
        switch (v.getId()) {
            case R.id.iv1:
            case R.id.iv_only1:
                MeetInActivityNavigation.startImageBrowser(getContext(), 0,
                        listPath, 0, false);
                break;
            case R.id.iv2:
                MeetInActivityNavigation.startImageBrowser(getContext(), 0,
                        listPath, 1, false);
                break;
            case R.id.iv3:
                MeetInActivityNavigation.startImageBrowser(getContext(), 0,
                        listPath, 2, false);
                break;
            default:
                break;
        }
    }
}
