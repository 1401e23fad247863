/*
 * Touch handling decides when a swipe is taken from the children, snapToScreen animates the scroll
 * with a Scroller, and computeScroll moves the scroll position each frame until the animation
 * ends. curScreen is the one page index shared by layout, swiping and snapping.
 */
package com.selvenex.ipcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages of controls side by side, each as wide as the layout; a horizontal swipe moves one page and
 * tells the listener which page shows.
 */
public class MyScrollLayout extends ViewGroup {
	public interface OnChangedListener {
		void onChanged(int whichScreen);
	}

	private final Scroller scroller;
	private OnChangedListener listener;
	private int curScreen = 0;
	private float downX;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Child i spans x from i*w to (i+1)*w; with w = 720, the third child sits at 1440 to
			// 2160.
			c.layout(i * w, 0, (i + 1) * w, c.getMeasuredHeight());
		}
		// Applied again on every layout, so after a size change the current page stays in view.
		scrollTo(curScreen * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
		// Only a horizontal move of more than 20 px from the down point takes the gesture from the
		// children, so taps still reach them.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// Example: lifting the finger 50 px left of where it went down gives dx = -50 and
			// moves to the next page; within 20 px the page stays and snaps back.
			snapToScreen(dx < -20 ? curScreen + 1 : dx > 20 ? curScreen - 1 : curScreen);
		}
		return true;
	}

	public void snapToScreen(int which) {
		// Clamped to the pages that exist, so a swipe past either end stays on the first or the
		// last page.
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		// Scrolls from the current offset to the target page's left edge over 300 ms.
		scroller.startScroll(getScrollX(), 0, which * getWidth() - getScrollX(), 0, 300);
		invalidate();
		// The listener is told only when the page really changes.
		if (which != curScreen && listener != null) {
			curScreen = which;
			listener.onChanged(which);
		}
		curScreen = which;
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs, so each frame moves the view and asks for another
		// frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
