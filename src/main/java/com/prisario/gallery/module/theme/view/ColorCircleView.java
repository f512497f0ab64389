/*
 * Draws a filled disk as wide as the view, which onMeasure keeps square. One Paint carries the
 * current colour, so setColor updates it too and the white case of onDraw restores it after
 * drawing gray.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Filled disk in the color last given to setColor, red until then. The view is at most 60dp
 * square.
 */
public class ColorCircleView extends View {

	private int color = Color.RED;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorCircleView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	public ColorCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	public final void setColor(int val) {
		this.color = val;
		paint.setColor(val);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(color == Color.WHITE){
			// a white circle gets a light gray ring so it stays visible
			paint.setColor(0xffE6E6E6);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
			paint.setColor(color);
			// The ring is the 3 px band between radii w/2 and w/2 - 3, e.g. 50 and 47 px in a 100
			// px view.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 3, paint);
		}else{
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// The side is min(60dp in pixels, default width) and the height is ignored: at density 2
		// the cap is 120 px, so a 300 px slot gives 120 × 120 and an 80 px slot gives 80 × 80.
		int simpleSize = (int) (60.0F * getResources().getDisplayMetrics().density);
		int sampleSize = Math.min(simpleSize, getMeasuredWidth());
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(sampleSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(sampleSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
