/*
 * Lays its children out side by side, each measured to the container's own width, and shows one at
 * a time by setting the horizontal scroll offset to page index times width. A gesture first passes
 * onInterceptTouchEvent, which claims it once it moves mostly sideways. onTouchEvent then scrolls
 * with the finger and, on release, calls snapToScreen. snapToScreen clamps the index, stores it in
 * mCurScreen for the next layout and drag, jumps there without animation and reports the index to
 * the one registered callback.
 */
package com.galberel.zealer.scorller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向分页滚动容器：每个子View为一整屏宽的页面，依次横向排列。
 * 左右滑动超过屏宽的四分之一时翻到上一页/下一页，否则回到当前页。
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Index of the page shown. onLayout and the release step of onTouchEvent both measure from it,
	 * so it must match the last snap.
	 */
	private int mCurScreen = 0;

	private int mTouchSlop;

	/**
	 * Shared by both touch methods: either one sets it on ACTION_DOWN, but only onTouchEvent
	 * advances it. So the first move after an intercept scrolls the whole distance from the down
	 * point.
	 */
	private float mLastMotionX;

	private float mLastMotionY;

	private boolean mIsBeingDragged = false;

	private ScrollToScreenCallback scrollToScreenCallback;

	public ScrollLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每页与容器同宽
		int pageWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(pageWidthSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
		// A snap made before the first layout used width 0, so the page is scrolled to again here.
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * 跳转到指定页，超出范围时取第一页或最后一页，并回调新的页索引
	 * @param whichScreen
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to the page range. With no children the min gives -1 and the max lifts it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		// Fires on every snap, also when the page stays the same, as on a snap back.
		if (scrollToScreenCallback != null) {
			scrollToScreenCallback.callback(whichScreen);
		}
	}

	public int getCurrScreen() {
		return mCurScreen;
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback callback) {
		this.scrollToScreenCallback = callback;
	}

	/**
	 * Horizontal drags are taken from the children; taps stay with them, so their click listeners
	 * still fire.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Claims the gesture only when it moves mostly sideways and past the system touch
			// slop, so vertical drags stay with the children.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// 跟随手指滚动
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			int width = getWidth();
			// Distance past the current page's start. With a width of 320, a finger drag of 200 to
			// the left gives 200, which is above 80 (a quarter), so the next page shows; a drag of
			// 50 snaps back.
			int dragged = getScrollX() - mCurScreen * width;
			if (dragged > width / 4) {
				snapToScreen(mCurScreen + 1);
			} else if (dragged < -width / 4) {
				snapToScreen(mCurScreen - 1);
			} else {
				snapToScreen(mCurScreen);
			}
			break;
		}
		// Returns true for every event, so an ACTION_DOWN that reaches here keeps the rest of the
		// gesture here.
		return true;
	}

	/**
	 * 页面切换完成的回调
	 */
	public interface ScrollToScreenCallback {
		void callback(int currentIndex);
	}
}
