/*
 * A RelativeLayout whose background follows the skin color. It registers with PhotoCore on attach
 * and unregisters on detach.
 */
package com.samsung.photodesk.view.skin;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.samsung.photodesk.skin.PhotoCore;

public class ColorRelativeLayout extends RelativeLayout implements SkinColorable {

	public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setSkinColor(int color) {
		// A missing or solid background becomes the color itself; other drawables keep their
		// shapes and are only tinted.
		if (getBackground() == null || getBackground() instanceof ColorDrawable) {
			setBackgroundColor(color);
		} else {
			getBackground().setColorFilter(new LightingColorFilter(color, 1));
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
