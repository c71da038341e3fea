/*
 * panelState and slideOffset are the shared state. onLayout turns the offset into the panel's top,
 * drawChild clips and fades the content above it, and moveTo and setSlideOffset report changes to
 * the listener. A touch gesture runs in order: onInterceptTouchEvent or onTouchEvent notes a down
 * on the drag view, startDrag takes over once the finger passes the touch slop, moves change the
 * offset, and release snaps to nearestState. The panel must be the second child; the first and any
 * later children stay pinned at the top.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content (first) filling the layout and a panel (second) that slides up
 * over it. Offset 0 is collapsed (panel wholly below the bottom edge), 1 is expanded (panel top at
 * the layout top), the anchor point lies in between. setPanelState moves the panel at once and
 * reports the new state; a vertical drag that starts on the drag view moves it by hand and settles
 * on the nearest state when released.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public enum PanelState {
		EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
	}

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	/**
	 * DRAGGING holds only between startDrag and release, and setPanelState is ignored while it
	 * does.
	 */
	private PanelState panelState = PanelState.COLLAPSED;
	private PanelSlideListener listener;
	/**
	 * 1 means no separate anchor: nearestState then offers only expanded and collapsed, and
	 * ANCHORED sits where EXPANDED does.
	 */
	private float anchorPoint = 1f;
	private float slideOffset;
	/**
	 * ARGB colour; its alpha is scaled by the slide offset before the content is darkened.
	 */
	private int coveredFadeColor;
	private int shadowHeight;
	private boolean clipPanel = true;
	private View dragView;
	/**
	 * Dark at the bottom, clear at the top, so it reads as a shadow cast upward from the panel's
	 * top edge.
	 */
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0x20000000, 0x00000000 });
	private final Paint fadePaint = new Paint();
	private final Rect tmpRect = new Rect();

	private final int touchSlop;
	private boolean dragging;
	/**
	 * Compared on release so that dropping back into the same state re-settles without a state
	 * callback.
	 */
	private PanelState stateBeforeDrag;
	/**
	 * NaN marks a down that was not on the drag view, so no drag can start from it.
	 */
	private float downY;
	private float downOffset;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCoveredFadeColor(int color) {
		coveredFadeColor = color;
		invalidate();
	}

	public void setShadowHeight(int height) {
		shadowHeight = height;
		invalidate();
	}

	public void setAnchorPoint(float anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public void setClipPanel(boolean clip) {
		clipPanel = clip;
		invalidate();
	}

	/**
	 * Only a drag that starts on this view moves the panel.
	 */
	public void setDragView(int dragViewResId) {
		// Searches this layout's views at call time, so it must run after the children exist. A
		// missing id leaves dragView null, and then no drag ever starts.
		dragView = findViewById(dragViewResId);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public PanelState getPanelState() {
		return panelState;
	}

	public void setPanelState(PanelState state) {
		// Asking for the current state, or asking during a drag, does nothing.
		if (state == panelState || panelState == PanelState.DRAGGING) {
			return;
		}
		moveTo(state);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/**
	 * COLLAPSED and HIDDEN share offset 0; they differ only in the panel's visibility.
	 */
	private float offsetOf(PanelState state) {
		switch (state) {
		case EXPANDED:
			return 1f;
		case ANCHORED:
			return anchorPoint;
		default:
			return 0f;
		}
	}

	private void moveTo(PanelState state) {
		// The state must be set first, because setSlideOffset reads it to choose the panel's
		// visibility.
		panelState = state;
		setSlideOffset(offsetOf(state));
		View panel = getPanel();
		// Without a listener the offset is still applied; only the callbacks are skipped.
		if (listener == null) {
			return;
		}
		switch (state) {
		case EXPANDED:
			listener.onPanelExpanded(panel);
			break;
		case ANCHORED:
			listener.onPanelAnchored(panel);
			break;
		case COLLAPSED:
			listener.onPanelCollapsed(panel);
			break;
		case HIDDEN:
			listener.onPanelHidden(panel);
			break;
		default:
			break;
		}
	}

	private void setSlideOffset(float offset) {
		slideOffset = offset;
		View panel = getPanel();
		if (panel != null) {
			// INVISIBLE keeps the panel in layout while hidden.
			panel.setVisibility(panelState == PanelState.HIDDEN ? View.INVISIBLE : View.VISIBLE);
			// New layout is what actually moves the panel, since onLayout recomputes its top from
			// slideOffset.
			requestLayout();
			invalidate();
			if (listener != null) {
				listener.onPanelSlide(panel, offset);
			}
		}
	}

	/** Distance the panel travels from collapsed to expanded. */
	private int getSlideRange() {
		return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getPanelTop() {
		// With range 1000 and no padding, offset 0.3 puts the top at 700, offset 0 at 1000 (just
		// below view), and offset 1 at 0.
		return getPaddingTop() + (int) (getSlideRange() * (1 - slideOffset));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured against the layout's own specs, so the panel may be as tall
			// as the layout.
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// Takes the spec sizes as they are, whatever the children measured.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only child 1 follows the offset.
			int top = i == 1 ? getPanelTop() : getPaddingTop();
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		View panel = getPanel();
		if (panel == null || child == panel) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// main content: only the part above the panel is drawn when clipping, and the fade colour
		// darkens it in step with the offset
		int save = canvas.save();
		canvas.getClipBounds(tmpRect);
		if (clipPanel) {
			// Content below the panel's top is not drawn, and the fade below uses this same
			// rectangle.
			tmpRect.bottom = Math.min(tmpRect.bottom, panel.getTop());
			canvas.clipRect(tmpRect);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		// Fade alpha grows with the offset: colour 0x80000000 at offset 0.5 gives 128 × 0.5 = 64,
		// painted as 0x40000000.
		int alpha = (int) (((coveredFadeColor >>> 24) & 0xff) * slideOffset);
		if (alpha > 0) {
			fadePaint.setColor((alpha << 24) | (coveredFadeColor & 0xffffff));
			canvas.drawRect(tmpRect, fadePaint);
		}
		canvas.restoreToCount(save);
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn after the children so the shadow lies over the content, just above the panel's top
		// edge.
		super.draw(canvas);
		View panel = getPanel();
		if (shadowHeight > 0 && panel != null && panel.getVisibility() == View.VISIBLE) {
			shadow.setBounds(panel.getLeft(), panel.getTop() - shadowHeight, panel.getRight(), panel.getTop());
			shadow.draw(canvas);
		}
	}

	private boolean isDragViewUnder(float x, float y) {
		if (dragView == null || !dragView.isShown()) {
			return false;
		}
		int[] viewLocation = new int[2];
		dragView.getLocationOnScreen(viewLocation);
		int[] parentLocation = new int[2];
		getLocationOnScreen(parentLocation);
		// Compared in screen coordinates because the drag view may sit several levels deep inside
		// the panel.
		int screenX = parentLocation[0] + (int) x;
		int screenY = parentLocation[1] + (int) y;
		return screenX >= viewLocation[0] && screenX < viewLocation[0] + dragView.getWidth()
				&& screenY >= viewLocation[1] && screenY < viewLocation[1] + dragView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downY = isDragViewUnder(ev.getX(), ev.getY()) ? ev.getY() : Float.NaN;
			// Drag moves are applied relative to the offset at touch down.
			downOffset = slideOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical travel past the slop counts. Returning true takes the rest of the
			// gesture away from the children.
			if (!Float.isNaN(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
				startDrag();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child consumed the down, so events come here without interception.
		if (!dragging) {
			// a touch on the drag view that no child took
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Claiming the down only on the drag view is what lets later moves of that gesture
				// arrive here.
				return !Float.isNaN(downY);
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
				startDrag();
			} else {
				// Moves within the slop, and an up before any drag, are consumed without moving
				// the panel.
				return true;
			}
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Upward finger travel raises the offset: range 1000, down offset 0.2, and 300px up
			// gives 0.5, clamped to 0–1 on the next line.
			float offset = downOffset + (downY - ev.getY()) / getSlideRange();
			setSlideOffset(Math.max(0f, Math.min(1f, offset)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			PanelState target = nearestState();
			// Returning to the starting state re-settles without a state callback, though
			// onPanelSlide still fires.
			if (target == stateBeforeDrag) {
				panelState = target;
				setSlideOffset(offsetOf(target));
			} else {
				moveTo(target);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag() {
		dragging = true;
		stateBeforeDrag = panelState;
		panelState = PanelState.DRAGGING;
		// Keeps ancestors such as scroll views from taking over the gesture mid-drag.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private PanelState nearestState() {
		PanelState nearest = PanelState.COLLAPSED;
		// With anchor 0.5 and release at offset 0.7, the distances are collapsed 0.7, expanded 0.3
		// and anchored 0.2, so ANCHORED wins. Because the comparison is strict, a tie keeps the
		// earlier candidate, starting from COLLAPSED.
		PanelState[] candidates = anchorPoint < 1f
				? new PanelState[] { PanelState.EXPANDED, PanelState.ANCHORED }
				: new PanelState[] { PanelState.EXPANDED };
		for (PanelState state : candidates) {
			if (Math.abs(offsetOf(state) - slideOffset) < Math.abs(offsetOf(nearest) - slideOffset)) {
				nearest = state;
			}
		}
		return nearest;
	}
}
