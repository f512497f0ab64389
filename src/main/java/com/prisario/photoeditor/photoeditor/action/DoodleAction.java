/*
 * Drawing action. doBegin creates a DoodleFilter, attaches it to the shared doodle view, sets the
 * default colour and listeners, and records the brush size and a larger eraser size. Three pickers
 * then bind shared controls to it: a colour bar, a size bar, and a bar that switches the view into
 * eraser mode. doEnd detaches every listener and applies the filter; each picker and setBitmap
 * needs doBegin to have run first.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.EditorColorRes;
import com.prisario.photoeditor.photoeditor.filters.DoodleFilter;
import com.prisario.photoeditor.view.ColorScrollBar;

public class DoodleAction extends EffectAction {

	DoodleFilter doodleFilter;
	DoodleView doodleView;
	float brushSize;
	float maxSize;
	int colorIndex;
	View undoView;
	View redoView;
	private ColorScrollBar colorScrollBar;
	private ScaleSeekBar sizeSeekBar;
	private ScaleSeekBar opacitySeekBar;
	public static boolean drawing = false;
	public static boolean erasing = false;

	public DoodleAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 means not yet read from the doodle view; doBegin sets both sizes.
		brushSize = -1.0F;
		maxSize = -1.0F;
		colorIndex = 4;
	}

	@Override
	public final void doBegin() {
		doodleFilter = new DoodleFilter();
		doodleView = actionFactory.getDoodleView();
		doodleView.setFilter(doodleFilter);
		colorIndex = 4;
		doodleView.setColor(ContextCompat.getColor(getContext(), EditorColorRes.doodleDefault));
		doodleView.setListener(new DoodleColorListener(this));
		doodleFilter.setListener(new DoodleSizeListener(this));
		// Eraser size is twice the brush plus 20, e.g. brush 10 gives 40.
		maxSize = doodleView.getBrushSize() * 2.0F + 20.0F;
		brushSize = doodleView.getBrushSize();
	}

	public final void setBitmap(Bitmap bitmap) {
		doodleFilter.setBitmap(bitmap);
	}

	public final void setUndoRedoViews(View undoView, View redoView) {
		this.undoView = undoView;
		this.redoView = redoView;
	}

	@Override
	public final void doEnd() {
		if (colorScrollBar != null) {
			colorScrollBar.setOnColorSelectedListener(null);
		}
		if (sizeSeekBar != null) {
			sizeSeekBar.setListener(null);
		}
		if (opacitySeekBar != null) {
			opacitySeekBar.setListener(null);
		}
		// The cast picks the setListener overload that takes a DoodleViewListener.
		doodleView.setListener((DoodleViewListener) null);
		applyFilter(doodleFilter, true);
	}

	public final void disableDrawing() {
		doodleView.setDrawingEnabled(false);
	}

	public final void enableDrawing() {
		doodleView.setDrawingEnabled(true);
	}

	/**
	 * Leaves eraser mode and restores the stored colour index and brush size, so the colour picker
	 * resumes where it was left.
	 */
	public final void showColorPicker() {
		doodleView.setEraserMode(false);
		colorScrollBar = actionFactory.getColorScrollBar();
		colorScrollBar.setOnColorSelectedListener(new DoodleBrushListener(this));
		colorScrollBar.setSelectedIndex(colorIndex);
		doodleView.setColor(colorScrollBar.getSelectedColor());
		doodleView.setBrushSize(brushSize);
	}

	public final void showBrushSizePicker() {
		doodleView.setEraserMode(false);
		sizeSeekBar = actionFactory.getScaleSeekBar();
		sizeSeekBar.setListener(new DoodleOpacityListener(this));
		// Bar values are fractions of 30, e.g. brush 15 sets 0.5, and progress 50 maps back to 50
		// / 100 * 30 = 15.
		sizeSeekBar.setValue(brushSize / 30F);
		doodleView.setBrushSize(sizeSeekBar.getProgress() / 100F * 30F);
	}

	public final void showOpacityPicker() {
		doodleView.setEraserMode(true);
		opacitySeekBar = actionFactory.getScaleSeekBar();
		opacitySeekBar.setListener(new DoodleEraserListener(this));
		// Reverses the maxSize formula, e.g. maxSize 40 sets (40 - 20) / 2 / 30 ≈ 0.33, and
		// progress 33 maps back to 0.33 * 30 * 2 + 20 = 39.8.
		opacitySeekBar.setValue((maxSize - 20F) / 2.0F / 30F);
		doodleView.setEraserSize(opacitySeekBar.getProgress() / 100F * 30F * 2.0F + 20F);
	}
}
