/*
 * Tints its image by multiplying it with the skin's title colour, and observes SkinManager only
 * while attached. applySkinColor ignores its argument and reads the title colour itself, returning
 * early when that colour equals the cached one.
 */
package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prisario.gallery.skin.SkinManager;

public class ColorContrastImageView extends AppCompatImageView implements SkinColorObserver {

	private boolean colorFilterEnabled = true;
	private int cachedColor;

	public ColorContrastImageView(Context context) {
		super(context, null);
	}

	public ColorContrastImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ColorContrastImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor applies the colour at once; the other two leave the image untinted
		// until the next applySkinColor call.
		applySkinColor(SkinManager.getInstance().getCurrentColor());
	}

	@Override
	public final void applySkinColor(int color) {
		color = SkinManager.getInstance().getTitleColor();
		// cachedColor starts at 0, so a title colour of 0 sets no filter until the colour changes.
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
