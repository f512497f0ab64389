/*
 * An ImageView whose drawable is placed by a Matrix under a GestureController's control. Touch
 * events go straight to the controller. Size changes give it the padded viewport and drawable
 * changes give it the image size, so it always knows both. A listener built from this view is
 * registered on the controller. Drawing is wrapped by DrawHelper hooks before and after the normal
 * ImageView draw.
 */
package com.samsung.photodesk.view.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private final DrawHelper drawHelper;
	private final Matrix matrix;
	private GestureController gestureController;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		drawHelper = new DrawHelper(this);
		matrix = new Matrix();

		initGestureController();
		gestureController.addListener(new MatrixChangeListener(this));
		// With MATRIX scale type the view draws using the matrix passed to setImageMatrix, so
		// applyMatrix decides where the image appears.
		setScaleType(ScaleType.MATRIX);
	}

	// setImageDrawable may run from the super constructor, before the controller exists
	private void initGestureController() {
		if (gestureController == null) {
			gestureController = new GestureController(this);
		}
	}

	/**
	 * The consumer edits the one shared Matrix in place, and then that same matrix is handed to
	 * the view.
	 */
	protected final void applyMatrix(MatrixConsumer consumer) {
		consumer.applyTo(matrix);
		setImageMatrix(matrix);
	}

	public final GestureController getGestureController() {
		return gestureController;
	}

	@Override
	public void draw(Canvas canvas) {
		drawHelper.beforeDraw(canvas);
		super.draw(canvas);
		drawHelper.afterDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The viewport leaves out padding: a 1080 px wide view with 20 px padding on each side
		// gives a width of 1040.
		gestureController.getImageBounds().setViewport(w - getPaddingLeft() - getPaddingRight(),h - getPaddingTop() - getPaddingBottom());
		gestureController.onViewportChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureController.onTouch(this, event);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		initGestureController();
		
		final ImageBounds imageBounds = gestureController.getImageBounds();
		int oldWidth = imageBounds.getImageWidth();
		int oldHeight = imageBounds.getImageHeight();
		if (drawable == null) {
			imageBounds.setImageSize(0, 0);
		} else if (drawable.getIntrinsicWidth() != -1 && drawable.getIntrinsicHeight() != -1) {
			imageBounds.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} else {
			imageBounds.setImageSize(imageBounds.getViewportWidth(), imageBounds.getViewportHeight());
		}
		
		// Only a real size change notifies the controller, so setting a same-sized image keeps the
		// current matrix state.
		if (oldWidth != imageBounds.getImageWidth() || oldHeight != imageBounds.getImageHeight()) {
			gestureController.onImageSizeChanged();
		}
		
	}

	@Override
	@SuppressLint("NewApi")
	public void setImageResource(int resId) {
		Context context = getContext();
		// Context.getDrawable exists from API 21; older devices use the deprecated Resources call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setImageDrawable(context.getDrawable(resId));
		} else {
			@SuppressWarnings("deprecation")
			Drawable drawable = context.getResources().getDrawable(resId);
			setImageDrawable(drawable);
		}
		
	}
}
