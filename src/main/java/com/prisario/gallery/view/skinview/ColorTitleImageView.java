/*
 * Multiplies its image by the skin's title colour, read from SkinManager whatever applySkinColor
 * receives, and observes SkinManager only while attached; no constructor colours it, so it stays
 * untinted until the first call.
 */
package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prisario.gallery.skin.SkinManager;

public class ColorTitleImageView extends AppCompatImageView implements SkinColorObserver {

	private boolean colorFilterEnabled = true;
	private int cachedColor;

	public ColorTitleImageView(Context context) {
		super(context);
	}

	public ColorTitleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorTitleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		color = SkinManager.getInstance().getTitleColor();
		// The cache starts at 0, so a first title colour of 0 returns here and no filter is set.
		if (this.cachedColor == color) {
			return;
		}

		this.cachedColor = color;

		if (colorFilterEnabled) {
			setColorFilter(new LightingColorFilter(color, 1));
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
