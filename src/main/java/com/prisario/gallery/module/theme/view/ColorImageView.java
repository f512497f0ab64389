package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * Image tinted with the theme's accent colour while highlighted (the default), following theme
 * changes while attached. A linked view (the frame or background of a check) shows while this
 * view is shown and selected, and its background takes the same colour.
 */
public class ColorImageView extends AppCompatImageView implements ThemeListener {

	private boolean highlighted = true;
	private View linkedView;

	public ColorImageView(Context context) {
		super(context, null);
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Off shows the image in its own colours. The other names below are the ones some callers use.
	 */
	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		applyColor();
	}

	public final void setHighlight(boolean highlighted) {
		setHighlighted(highlighted);
	}

	public final void setChecked(boolean checked) {
		setHighlighted(checked);
	}

	public final void updateChecked(boolean checked) {
		setHighlighted(checked);
	}

	public final void updateColor(boolean checked) {
		setHighlighted(checked);
	}

	public final void updateTint(boolean checked) {
		setHighlighted(checked);
	}

	public final void setLinkedView(View view) {
		this.linkedView = view;
		applyColor();
		updateLinkedView();
	}

	public final void setBorderView(View view) {
		setLinkedView(view);
	}

	public final void setBackgroundView(View view) {
		setLinkedView(view);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		updateLinkedView();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		updateLinkedView();
	}

	private void updateLinkedView() {
		if (linkedView != null) {
			linkedView.setVisibility(getVisibility() == VISIBLE && isSelected() ? VISIBLE : GONE);
		}
	}

	private void applyColor() {
		int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
		setColorFilter(highlighted ? new LightingColorFilter(color, 1) : null);
		if (linkedView != null && linkedView.getBackground() != null) {
			linkedView.getBackground().setColorFilter(new LightingColorFilter(color, 1));
		}
	}

	@Override
	public void onThemeChanged(Theme theme) {
		applyColor();
	}

	@Override
	protected void onAttachedToWindow() {
		ThemeManager.getInstance().addListener(this);
		applyColor();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ThemeManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

}
