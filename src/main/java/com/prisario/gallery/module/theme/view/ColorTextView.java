/*
 * Sets the text to the current theme's accent colour on each attach and on every theme change
 * delivered while registered with ThemeManager; the listener is added on attach and removed on
 * detach, so a detached view holds no registration.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * Text in the theme's accent colour, following theme changes while attached.
 */
public class ColorTextView extends AppCompatTextView implements ThemeListener {

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void onThemeChanged(Theme theme) {
		setTextColor(theme.getAccentColor());
	}

	@Override
	protected void onAttachedToWindow() {
		ThemeManager.getInstance().addListener(this);
		// Reapplied here because theme changes made while detached never reached this view.
		onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ThemeManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

}
