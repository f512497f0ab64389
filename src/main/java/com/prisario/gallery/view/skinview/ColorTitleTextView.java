/*
 * Recolours a text view with the skin's title colour, read from SkinManager rather than the
 * argument, while attached. Switches choose text (on by default), compound drawables and
 * background (both off); only the two-argument constructor reads them from XML. A repeat of the
 * cached colour does nothing.
 */
package com.prisario.gallery.view.skinview;

import app.res.styleable.skin.Styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prisario.gallery.skin.SkinManager;

public class ColorTitleTextView extends AppCompatTextView implements SkinColorObserver {

	private boolean textColorEnabled = true;
	private boolean backgroundTintEnabled = false;
	private boolean drawableTintEnabled = false;
	private int cachedColor;

	public ColorTitleTextView(Context context) {
		super(context);
	}

	public ColorTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 2, 1 and 0 of this attribute set feed the text, drawable and background
		// switches; absent attributes keep the defaults.
		TypedArray ta = getResources().obtainAttributes(attrs, Styleable.SKIN_TEXT_VIEW);
		this.textColorEnabled = ta.getBoolean(2, this.textColorEnabled);
		this.drawableTintEnabled = ta.getBoolean(1, this.drawableTintEnabled);
		this.backgroundTintEnabled = ta.getBoolean(0, this.backgroundTintEnabled);
		ta.recycle();
	}

	public ColorTitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		color = SkinManager.getInstance().getTitleColor();
		if (this.cachedColor == color) {
			return;
		}

		this.cachedColor = color;

		if (textColorEnabled) {
			setTextColor(color);
		}
		// Drawables set after the last colour change stay untinted until the title colour changes,
		// since the cache check above returns early.
		if (drawableTintEnabled) {
			for (Drawable drawable : getCompoundDrawables()) {
				// getCompoundDrawables gives four slots, null where no drawable is set, hence this
				// check.
				if (drawable != null) {
					drawable.setColorFilter(new LightingColorFilter(color, 1));
				}
			}
		}
		if (backgroundTintEnabled) {
			if (getBackground() != null) {
				getBackground().setColorFilter(new LightingColorFilter(color, 1));
			} else {
				setBackgroundColor(color);
			}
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
