package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class AreaPopWindowLine extends View {
    private Point centerPoint;
    private Paint paint;
    private int marginTop;

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
        this.invalidate();
    }

    public AreaPopWindowLine(Context context) {
        super(context);
        init(context);
    }

    public AreaPopWindowLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AreaPopWindowLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line keeps the point's x. With point (200, 400) and marginTop 150, it runs from
        // (200, 250) up to (200, 0).
        if (centerPoint != null)
            canvas.drawLine(centerPoint.x, centerPoint.y - marginTop, centerPoint.x, 0, paint);
    }
}
