/*
 * Image view that draws its drawable inside a circle, a rounded rectangle or an oval, chosen by
 * shapeType 0, 1 or any other value (2 by default), with a border stroke on top. Layout callbacks
 * precompute the geometry: onMeasure fixes the circle's diameter and radius, and onSizeChanged the
 * inset bounds for the other shapes. Each onDraw turns the drawable into a bitmap, builds a
 * center-cropping BitmapShader for it, and paints the shape twice, once filled with the image and
 * once stroked with the border.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.EditorStyleableRes;
import com.lb.library.DisplayUtil;

public class RoundImageView extends ImageView {
	private float borderWidth;
	private Paint fillPaint;
	private Paint strokePaint;
	private int borderColor;
	private float cornerRadius;
	private int shapeType;
	private RectF bounds;
	private Path clipPath;
	private BitmapShader shader;
	/**
	 * Side of the square circle view, set in onMeasure.
	 */
	private int diameter;
	/**
	 * Half the diameter minus half the border, so the stroke fits inside the view.
	 */
	private float radius;
	private Matrix matrix;

	public RoundImageView(Context context) {
		this(context, (AttributeSet) null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, EditorStyleableRes.RoundImageView, defStyle, 0);
		this.shapeType = array.getInt(EditorStyleableRes.RoundImageView_shapeType, 2);
		this.borderColor = array.getColor(EditorStyleableRes.RoundImageView_borderColor, -1);
		this.borderWidth = array.getDimension(EditorStyleableRes.RoundImageView_borderWidth, 0.0F);
		this.cornerRadius = array.getDimension(EditorStyleableRes.RoundImageView_cornerRadius, (float) DisplayUtil.dpToPx(context, 10.0F));
		array.recycle();
		this.clipPath = new Path();
		this.matrix = new Matrix();
		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.strokePaint = new Paint();
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Returns this for chaining, and redraws only when the color actually changes.
	 */
	public final RoundImageView setBorderColor(int borderColor) {
		if (this.borderColor != borderColor) {
			this.borderColor = borderColor;
			this.invalidate();
		}

		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.strokePaint.setColor(this.borderColor);
		this.strokePaint.setStrokeWidth(this.borderWidth);
		// Without a drawable nothing is drawn, not even the border.
		if (this.getDrawable() != null) {
			Drawable drawable = this.getDrawable();
			Bitmap bitmap = null;
			if (drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : this.getWidth();
					int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : this.getHeight();
					// Any other drawable is rendered into a new bitmap on each draw; without an
					// intrinsic size the view size is used.
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, width, height);
					drawable.draw(bitmapCanvas);
				}
			}

			if (bitmap != null) {
				this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				float scale = 1.0F;
				float dx;
				float dy;
				// Circle: a 200 by 100 bitmap in a diameter of 50 gives scale 50 / 100 = 0.5, dx =
				// (100 - 50) / 2 = 25 and dy = 0, so the shorter side fills the circle and the
				// longer one is centered.
				if (this.shapeType == 0) {
					int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
					scale = 1.0F * (float) this.diameter / (float) minSize;
					dx = ((float) bitmap.getWidth() * scale - (float) this.diameter) / 2.0F;
					dy = ((float) bitmap.getHeight() * scale - (float) this.diameter) / 2.0F;
					this.matrix.setTranslate(-dx, -dy);
				} else if (this.shapeType == 1 || this.shapeType == 2) {
					// Other shapes scale by the larger ratio so the image covers the whole view: a
					// 200 by 100 bitmap in a 100 by 100 view gives scale 1, dx 50 and dy 0. A
					// bitmap already matching the view keeps scale 1 and leaves the matrix as it
					// stands.
					if (bitmap.getWidth() != this.getWidth() || bitmap.getHeight() != this.getHeight()) {
						float xScale = 1.0F * (float) this.getWidth() / (float) bitmap.getWidth();
						float yScale = 1.0F * (float) this.getHeight() / (float) bitmap.getHeight();
						scale = Math.max(xScale, yScale);
						dx = ((float) bitmap.getWidth() * scale - (float) this.getWidth()) / 2.0F;
						dy = ((float) bitmap.getHeight() * scale - (float) this.getHeight()) / 2.0F;
						this.matrix.setTranslate(-dx, -dy);
					}
				}

				// preScale puts the scale before the translation, so points are scaled first and
				// the offsets, computed in scaled pixels, then center the result.
				this.matrix.preScale(scale, scale);
				this.shader.setLocalMatrix(this.matrix);
				this.shader.setLocalMatrix(this.matrix);
				this.fillPaint.setShader(this.shader);
			}

			if (this.shapeType == 1) {
				this.clipPath.reset();
				this.clipPath.addRoundRect(this.bounds, new float[] { this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius }, Path.Direction.CW);
				canvas.drawPath(this.clipPath, this.fillPaint);
				canvas.drawPath(this.clipPath, this.strokePaint);
			} else if (this.shapeType == 0) {
				// The center sits half a border in from the edges: with diameter 100 and border 4
				// the radius is 48 and the center lands at 50.
				canvas.drawCircle((float) this.radius + this.borderWidth / 2.0F, (float) this.radius + this.borderWidth / 2.0F, this.radius, this.fillPaint);
				canvas.drawCircle((float) this.radius + this.borderWidth / 2.0F, (float) this.radius + this.borderWidth / 2.0F, this.radius, this.strokePaint);
			} else {
				canvas.drawOval(this.bounds, this.fillPaint);
				canvas.drawOval(this.bounds, this.strokePaint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.shapeType == 0) {
			// The circle is always square, using the smaller of the two offered sizes; width 120
			// and height 100 give a 100 by 100 view.
			this.diameter = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
			// The integer halving drops odd pixels: a diameter of 101 with border 4 gives 50 - 2 =
			// 48.
			this.radius = (float) (this.diameter / 2) - this.borderWidth / 2.0F;
			this.setMeasuredDimension(this.diameter, this.diameter);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.shapeType != 0) {
			// Inset by half the border so the stroke, centered on the edge, stays inside the view.
			// Every shape except the circle draws with bounds.
			this.bounds = new RectF(this.borderWidth / 2.0F, this.borderWidth / 2.0F, (float) w - this.borderWidth / 2.0F, (float) h - this.borderWidth / 2.0F);
		}

	}
}
