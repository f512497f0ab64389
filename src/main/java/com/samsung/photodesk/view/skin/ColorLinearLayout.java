/*
 * A LinearLayout whose background takes the skin color. It is registered with PhotoCore for as
 * long as it is attached.
 */
package com.samsung.photodesk.view.skin;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.samsung.photodesk.skin.PhotoCore;

public class ColorLinearLayout extends LinearLayout implements SkinColorable {

	public ColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorLinearLayout(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setSkinColor(int color) {
		// A missing or plain color background is replaced by a solid color; any other drawable,
		// such as an image, is kept and tinted by multiplying with the color.
		if (getBackground() == null || getBackground() instanceof ColorDrawable) {
			setBackgroundColor(color);
		} else {
			getBackground().setColorFilter(new LightingColorFilter(color, 1));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		PhotoCore.getInstance().register(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		PhotoCore.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
