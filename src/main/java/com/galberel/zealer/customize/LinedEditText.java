/*
 * Draws a colored rule just under each text line of an EditText, then lets the base class draw the
 * text on top.
 */
package com.galberel.zealer.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galberel.zealer.R;

import java.util.ArrayList;

public class LinedEditText extends EditText {

	private int maxLine = 10;
	
	private ArrayList<Integer> baseLines = new ArrayList<Integer>();
	private Rect mRect = new Rect(); 
	private Paint mPaint = new Paint(); 

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1.5f);
		mPaint.setColor(context.getResources().getColor(R.color.common_color));
	}
	 
	@Override 
	protected void onDraw(Canvas canvas) {
		Rect r = mRect;
		Paint paint = mPaint;
		int baseline;
		// Baselines are measured only while the cache is empty; after that, draws reuse them and
		// the line count is not read again. If getLineCount returns 0, the cache stays empty and
		// is retried on the next draw.
		if(baseLines.size() == 0) {
			maxLine = this.getLineCount();
			for (int i = 0; i < maxLine; i++) {
				baseline = getLineBounds(i, r);
				baseLines.add(baseline);
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			}
		} else {
			for(int i = 0; i < baseLines.size(); i++) {
				baseline = baseLines.get(i);
				// r still holds the left and right edges from the last getLineBounds call.
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			}
		}
		super.onDraw(canvas);
	}
}
