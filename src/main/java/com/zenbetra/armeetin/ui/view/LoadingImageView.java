/*
 * Builds an image bubble inside a frame. It inflates a left- or right-arrow bubble layout chosen
 * by a styled attribute, then a second layout holding an overlay and a round progress bar. Callers
 * set the picture, update the progress and toggle the overlay through small pass-through methods,
 * or reach the inner ImageView directly.
 */
package com.zenbetra.armeetin.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbetra.armeetin.R;

public class LoadingImageView extends FrameLayout {
    private ImageView ivPic;
    private View frontView;
    private RoundProgressBar pbLoading;

    private enum ArrowPosition {
        @SuppressLint("RtlHardcoded") LEFT, RIGHT
    }

    /**
     * LEFT applies when the view is created from code, without attributes, or when the attribute
     * is absent.
     */
    private ArrowPosition arrowPosition = ArrowPosition.LEFT;


    public LoadingImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        if (attrs != null) {
            // defStyle is passed as the default style attribute. The typed array is recycled once
            // the single value has been read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LoadingImageView, defStyle, 0);
            int arrowPositionInt = typedArray.getInt(R.styleable.LoadingImageView_arrowPosition,
                    ArrowPosition.LEFT.ordinal());
            // The arrowPosition value is taken as the enum ordinal; a value outside 0..1 throws
            // ArrayIndexOutOfBoundsException.
            arrowPosition = ArrowPosition.values()[arrowPositionInt];
            typedArray.recycle();
        }

        // The bubble layout is inflated first. ivPic is looked up before message_pic exists, so it
        // must come from the bubble. message_pic is added later and therefore draws above it in
        // the frame.
        if (arrowPosition == ArrowPosition.LEFT) {
            LayoutInflater.from(context).inflate(R.layout.item_shader_bubble_left, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_shader_bubble_right, this, true);
        }


        ivPic = (ImageView) findViewById(R.id.ivPic);
        // llFront and pbLoading are looked up only after both layouts are attached, so either
        // layout may supply them.
        LayoutInflater.from(context).inflate(R.layout.message_pic, this, true);

        frontView = findViewById(R.id.llFront);
        pbLoading = (RoundProgressBar) findViewById(R.id.pbLoading);

    }

    public void setFrontViewVisibility(int visibility) {
        frontView.setVisibility(visibility);
    }

    public void setImageBitmap(Bitmap bitmap) {
        ivPic.setImageBitmap(bitmap);
    }

    public void updateProgress(int progress) {
        pbLoading.setProgress(progress);
    }

    /**
     * Exposes the bubble's picture view so callers can load images into it directly instead of
     * through setImageBitmap.
     */
    public ImageView getImageView() {
        return ivPic;
    }
}
