package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * Background in the theme's accent colour, following theme changes while attached, unless the
 * colour is turned off.
 */
public class ColorLinearLayout extends LinearLayout implements ThemeListener {

	private boolean colorEnabled = true;
	/** Whether the accent fills the background in place of ownBackground, the layout's own. */
	private boolean filled;
	private Drawable ownBackground;

	public ColorLinearLayout(Context context) {
		super(context);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Off gives back the background from the layout: a fill is replaced by it, a tint already
	 * applied to it is cleared.
	 */
	public final void setColorEnabled(boolean enabled) {
		this.colorEnabled = enabled;
		if (enabled) {
			onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
		} else if (filled) {
			filled = false;
			setBackground(ownBackground);
		} else if (getBackground() != null) {
			getBackground().clearColorFilter();
		}
	}

	@Override
	public final void onThemeChanged(Theme theme) {
		if (!colorEnabled) {
			return;
		}
		int color = theme.getAccentColor();
		// A missing or plain-color background becomes a solid fill. Other drawables are tinted so
		// their shape is kept.
		if (getBackground() == null || getBackground() instanceof ColorDrawable) {
			if (!filled) {
				// setBackgroundColor recolours a ColorDrawable in place, so its colour is copied.
				ownBackground = getBackground() == null ? null : new ColorDrawable(((ColorDrawable) getBackground()).getColor());
				filled = true;
			}
			setBackgroundColor(color);
		} else {
			getBackground().setColorFilter(new LightingColorFilter(color, 1));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		ThemeManager.getInstance().addListener(this);
		onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ThemeManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

}
