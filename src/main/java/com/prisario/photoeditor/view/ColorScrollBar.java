/*
 * Horizontal strip of color swatches built from the editor_colors resource array, with the chosen
 * color kept in selectedColor. initViews creates one plain View per color in array order, tints
 * its swatch drawable with a LightingColorFilter of that color and gives it a ColorClickListener
 * carrying the color and its index. Both highlighting methods rely on child index matching color
 * index: they swap each swatch between the normal and selected drawables and re-tint it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.EditorArrayRes;
import com.prisario.photoeditor.EditorDrawableRes;
import com.prisario.photoeditor.EditorLayoutRes;
import com.lb.library.DisplayUtil;

public class ColorScrollBar extends HorizontalScrollView {
	LinearLayout colorContainer;
	int[] colors;
	int selectedColor;
	OnColorSelectedListener listener;

	public ColorScrollBar(Context context) {
		super(context);
		this.initViews(context);
	}

	public ColorScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	public ColorScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initViews(context);
	}

	public ColorScrollBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initViews(context);
	}

	private void initViews(Context context) {
		this.colors = this.getResources().getIntArray(EditorArrayRes.editor_colors);
		// The array needs at least one color; the first is the initial selection, though no swatch
		// is drawn selected yet.
		this.selectedColor = this.colors[0];

		// Each swatch is 28 dp square with 2 dp on every side, so it takes 32 dp of the strip's
		// length.
		int viewWidth = DisplayUtil.dpToPx(this.getContext(), 28.0F);
		int margin = DisplayUtil.dpToPx(this.getContext(), 2.0F);
		this.colorContainer = (LinearLayout) LayoutInflater.from(context).inflate(EditorLayoutRes.color_scroll_bar, null);

		for (int color = 0; color < this.colors.length; ++color) {
			View colorImageView = new View(this.getContext());
			colorImageView.setBackgroundResource(EditorDrawableRes.color_swatch);
			this.colorContainer.addView(colorImageView);
			// addView has already given the child LinearLayout params, which is why this cast
			// works and the params can be edited in place.
			LinearLayout.LayoutParams checkLayoutParams = (LinearLayout.LayoutParams) colorImageView.getLayoutParams();
			checkLayoutParams.gravity = 16;
			checkLayoutParams.width = viewWidth;
			checkLayoutParams.height = viewWidth;
			checkLayoutParams.setMargins(margin, margin, margin, margin);
			colorImageView.setLayoutParams(checkLayoutParams);
			final int finalColor = this.colors[color];

			colorImageView.setOnClickListener(new ColorClickListener(this, finalColor, color));
			colorImageView.getBackground().setColorFilter(new LightingColorFilter(finalColor, 1));
		}

		this.addView(this.colorContainer);
	}

	// Marks the given swatch as selected and resets all others.
	static void highlightSwatch(ColorScrollBar bar, View view) {
		// Changes only drawables; selectedColor is left as it was.
		for (int index = 0; index < bar.colorContainer.getChildCount(); ++index) {
			View child = bar.colorContainer.getChildAt(index);
			if (view.equals(child)) {
				view.setBackgroundResource(EditorDrawableRes.color_swatch_selected);
				// A freshly set background carries no tint, so the color filter is applied again
				// after every drawable swap.
				view.getBackground().setColorFilter(new LightingColorFilter(bar.colors[index], 1));
			} else {
				child.setBackgroundResource(EditorDrawableRes.color_swatch);
				child.getBackground().setColorFilter(new LightingColorFilter(bar.colors[index], 1));
			}
		}
	}

	public final int getSelectedColor() {
		return this.selectedColor;
	}

	public final void setSelectedIndex(int colorIndex) {
		// An index outside the colors array throws, and the listener is not notified here.
		this.selectedColor = this.colors[colorIndex];

		for (int index = 0; index < this.colorContainer.getChildCount(); ++index) {
			View child = this.colorContainer.getChildAt(index);
			if (index == colorIndex) {
				child.setBackgroundResource(EditorDrawableRes.color_swatch_selected);
				child.getBackground().setColorFilter(new LightingColorFilter(this.colors[index], 1));
			} else {
				child.setBackgroundResource(EditorDrawableRes.color_swatch);
				child.getBackground().setColorFilter(new LightingColorFilter(this.colors[index], 1));
			}
		}

	}

	public final void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}
}
