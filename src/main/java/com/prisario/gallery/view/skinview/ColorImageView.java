package com.prisario.gallery.view.skinview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prisario.gallery.skin.SkinManager;

/**
 * Image tinted with the theme color. The argument to applySkinColor is ignored.
 */
public class ColorImageView extends AppCompatImageView implements SkinColorObserver {

	private boolean colorFilterEnabled = true;
	private int cachedColor;

	public ColorImageView(Context context) {
		super(context, null);
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySkinColor(SkinManager.getInstance().getCurrentColor());
	}

	/**
	 * Re-enabling reuses the cached theme color rather than asking SkinManager again.
	 */
	public final void setColorFilterEnabled(boolean enable) {
		if (colorFilterEnabled == enable) {
			return;
		}
		this.colorFilterEnabled = enable;

		if (enable) {
			setColorFilter(new LightingColorFilter(cachedColor, 1));
		} else {
			setColorFilter(null);
		}
	}

	@Override
	public final void applySkinColor(int color) {
		color = SkinManager.getInstance().getThemeColor();
		// Nothing is redone when the theme color has not changed since the last call.
		if (this.cachedColor == color) {
			return;
		}

		// The color is cached even while the tint is disabled, so a later enable shows the current
		// theme color.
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
