/*
 * Draws one dot per page with the current page in white, and writes "current/total" into a
 * separate TextView. Set as ScrollLayout's scroll callback, it updates itself first and then
 * passes the page index to an optional CurrentPageIndexChangedCallback. setTotalPages and
 * setPageControlTextView must be called before the first page change.
 */
package com.galberel.zealer.scorller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 分页指示器：每页一个圆点，当前页以白色圆点标示，并在指定TextView中显示"当前页/总页数"。
 * 作为ScrollLayout的翻页回调，把新的页索引再传给CurrentPageIndexChangedCallback。
 */
public class PageControlView extends View implements ScrollLayout.ScrollToScreenCallback {

	private int totalPages = 0;

	/**
	 * Zero-based index of the white dot, set by updatePageControl.
	 */
	private int currentPage = 0;

	private TextView pageControlTextView;

	private CurrentPageIndexChangedCallback currentPageIndexChangedCallback;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
		// invalidate redraws the dots for the new count.
		invalidate();
	}

	public void setPageControlTextView(TextView pageControlTextView) {
		this.pageControlTextView = pageControlTextView;
	}

	public void setCurrentPageIndexChangedCallback(CurrentPageIndexChangedCallback callback) {
		this.currentPageIndexChangedCallback = callback;
	}

	/**
	 * 标示当前页，并显示"n/total"(n从1开始)
	 * @param currentIndex 当前页索引(从0开始)
	 */
	public void updatePageControl(int currentIndex) {
		currentPage = currentIndex;
		// For example, index 0 with 3 pages shows "1/3". The TextView must already be set, or this
		// throws.
		pageControlTextView.setText((currentIndex + 1) + "/" + totalPages);
		invalidate();
	}

	@Override
	public void callback(int currentIndex) {
		// This view is updated before the outside listener runs, so that listener sees the new
		// page already drawn.
		updatePageControl(currentIndex);
		if (currentPageIndexChangedCallback != null) {
			currentPageIndexChangedCallback.callback(currentIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content takes the height of one row of dots, not all the room left
		int dotsHeight = (int) (12 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(dotsHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float space = 12 * density;
		// 圆点居中排列
		float x = (getWidth() - (totalPages - 1) * space) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPages; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * space, y, radius, paint);
		}
	}

	/**
	 * 当前页索引改变的回调
	 */
	public interface CurrentPageIndexChangedCallback {
		void callback(int currentIndex);
	}
}
