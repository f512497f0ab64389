/*
 * An ImageView that is tinted with the skin color. It registers with the PhotoCore singleton while
 * attached to a window and unregisters when detached.
 */
package com.samsung.photodesk.view.skin;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.photodesk.skin.PhotoCore;

public class ColorImageView extends ImageView implements SkinColorable {
	private boolean colorFilterEnabled = true;
	private int color;

	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void setSkinColor(int color) {
		// The color starts at 0, so a first call with 0 does nothing.
		if (this.color == color) {
			return;
		}
		this.color = color;
		if (colorFilterEnabled) {
			// LightingColorFilter multiplies each channel by the skin color's channel, so white
			// areas take the skin color and black stays black.
			setColorFilter(new LightingColorFilter(color, 1));
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		PhotoCore.getInstance().register(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		PhotoCore.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
