/*
 * Unlike the title and contrast layouts, uses the colour it is given: a missing or plain-colour
 * background becomes that solid colour, while other drawables are tinted by multiplying with it.
 * Observes SkinManager only between attach and detach.
 */
package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.prisario.gallery.skin.SkinManager;

public class ColorRelativeLayout extends RelativeLayout implements SkinColorObserver {

	public ColorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		// There is no cache, so repeating the same colour re-applies it each time.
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
