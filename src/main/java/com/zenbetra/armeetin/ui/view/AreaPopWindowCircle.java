/*
 * Draws a filled dot of radius 12 px in a color taken from resources, at a caller-supplied point
 * raised by a vertical offset. Nothing is drawn until a center point is set, and only setting the
 * point requests a redraw.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.zenbetra.armeetin.R;

public class AreaPopWindowCircle extends View {
    private Point centerPoint;
    private Paint paint;
    private int marginTop;

    public int getMarginTop() {
        return marginTop;
    }

    /**
     * Does not request a redraw. A margin set right after setCenterPoint is still used, because
     * the redraw that call requests runs later.
     */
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

    public AreaPopWindowCircle(Context context) {
        super(context);
        init(context);
    }

    public AreaPopWindowCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AreaPopWindowCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.current_area_color));
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The default fill style of Paint fills the dot, so the stroke width has no visible effect
        // here. With point (200, 400) and marginTop 150, the dot is centered at (200, 250).
        if (centerPoint != null)
            canvas.drawCircle(centerPoint.x, centerPoint.y - marginTop, 12,
                    paint);
    }
}
