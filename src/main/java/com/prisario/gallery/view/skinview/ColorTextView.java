package com.prisario.gallery.view.skinview;

import app.res.styleable.skin.Styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prisario.gallery.skin.SkinManager;

public class ColorTextView extends AppCompatTextView implements SkinColorObserver {

	private boolean textColorEnabled = true;
	private boolean backgroundTintEnabled = false;
	private boolean drawableTintEnabled = false;

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0 to 2 are positions in Styleable.SKIN_TEXT_VIEW and must follow that array's
		// order. Missing attributes keep the defaults: text color on, tints off.
		TypedArray ta = getResources().obtainAttributes(attrs, Styleable.SKIN_TEXT_VIEW);
		this.textColorEnabled = ta.getBoolean(2, this.textColorEnabled);
		this.drawableTintEnabled = ta.getBoolean(1, this.drawableTintEnabled);
		this.backgroundTintEnabled = ta.getBoolean(0, this.backgroundTintEnabled);
		ta.recycle();
	}

	/**
	 * This constructor reads no attributes, so the field defaults stand.
	 */
	public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void applySkinColor(int color) {
		// There is no cache, so every notification reapplies each enabled part with the theme
		// color.
		color = SkinManager.getInstance().getThemeColor();
		if (this.textColorEnabled) {
			setTextColor(color);
		}
		if (this.drawableTintEnabled) {
			// getCompoundDrawables returns left, top, right and bottom, with null for empty slots.
			for (Drawable drawable : getCompoundDrawables()) {
				if (drawable != null) {
					drawable.setColorFilter(new LightingColorFilter(color, 1));
				}
			}
		}
		if (this.backgroundTintEnabled) {
			if (getBackground() != null) {
				getBackground().setColorFilter(new LightingColorFilter(color, 1));
			} else {
				// With no background to tint, a solid fill of the color stands in.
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
