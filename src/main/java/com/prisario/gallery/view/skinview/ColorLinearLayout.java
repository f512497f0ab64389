package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisario.gallery.skin.SkinManager;

/**
 * Unlike the Contrast and Title layouts, this one uses the color it is given as is.
 */
public class ColorLinearLayout extends LinearLayout implements SkinColorObserver {

	public ColorLinearLayout(Context context) {
		super(context);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		// A missing or plain-color background becomes a solid fill. Other drawables are tinted so
		// their shape is kept.
		if (getBackground() == null || getBackground() instanceof ColorDrawable) {
			setBackgroundColor(color);
		} else {
			getBackground().setColorFilter(new LightingColorFilter(color, 1));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		SkinManager.getInstance().addObserver(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		SkinManager.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
	}

}
