/*
 * Colours its background with the skin's theme colour, ignoring the value passed to
 * applySkinColor, and listens to SkinManager only while attached.
 */
package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisario.gallery.skin.SkinManager;

public class ColorContrastLinearLayout extends LinearLayout implements SkinColorObserver {

	public ColorContrastLinearLayout(Context context) {
		super(context);
	}

	public ColorContrastLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorContrastLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		color = SkinManager.getInstance().getThemeColor();
		// An empty or plain-colour background is swapped for a solid fill; any other drawable
		// keeps its shape and is multiplied by the colour, so white parts take it and black stays
		// black.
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
