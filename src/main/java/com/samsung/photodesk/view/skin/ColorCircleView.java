/*
 * Draws a filled circle in a settable color, red by default. The view is measured as a square of
 * 60 dp, or less if the parent offers less width.
 */
package com.samsung.photodesk.view.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DisplayUtil;

public class ColorCircleView extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0XFFFF0000;

	public ColorCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	public ColorCircleView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	public final void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the width; onMeasure makes the view square, so the circle fits both
		// ways.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First takes the size the parent allows, only so the 60 dp cap can be limited by it; a 40
		// dp slot gives a 40 dp square, a 200 dp slot gives 60 dp.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int size = DisplayUtil.dpToPx(getContext(), 60.0F);
		size = Math.min(size, getMeasuredWidth());
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}
}
