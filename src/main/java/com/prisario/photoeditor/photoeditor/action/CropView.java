/*
 * Draws an adjustable crop rectangle over the photo and turns touch drags into changes to it.
 * cropRect is stored as fractions of the photo from 0 to 1; getDisplayCropRect scales it into
 * screen coordinates within photoBounds. adjustCrop edits that screen rectangle, keeps it inside
 * the photo and at least two photo pixels wide and high, maps it back with mapToPhotoRect, then
 * reports a copy to the listener and redraws. onTouchEvent sets touchMode from the edges near the
 * press point, passes move deltas to adjustCrop and clears the mode on release. A fixed aspect
 * ratio is enforced on every edge drag, while -1 lets each edge move freely.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.photoeditor.EditorDimenRes;
import com.prisario.photoeditor.EditorDrawableRes;
import com.lb.library.DisplayUtil;

public class CropView extends FullscreenToolView {

	/**
	 * Fractions of the photo size, starting as the whole photo.
	 */
	private final RectF cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
	// Bit flags of the dragged edges: 1 left, 2 top, 4 right, 8 bottom; 16 moves the whole rectangle.
	private int touchMode;
	/**
	 * Pointer position of the previous event, so each move passes only the change since then.
	 */
	private float lastX;
	private float lastY;
	private CropListenerCallback listener;
	/**
	 * Width divided by height, or -1 for free-form.
	 */
	private float aspectRatio = -1.0F;
	private final Drawable handleDrawable;
	private final int handleSize;
	private final Paint borderPaint;
	private final Paint textPaint;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = context.getResources();
		handleDrawable = resources.getDrawable(EditorDrawableRes.cropHandle);
		handleSize = (int) resources.getDimension(EditorDimenRes.cropHandleSize);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		// -1 is opaque white; the label's shadow below uses -16777216, which is opaque black.
		borderPaint.setColor(-1);
		borderPaint.setStrokeWidth(2.0F);
		textPaint = new Paint();
		textPaint.setColor(-1);
		textPaint.setStrokeWidth(0.0F);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DisplayUtil.dpToPx(context, 12.0F));
		textPaint.setShadowLayer(5.0F, 3.0F, 3.0F, -16777216);
		if (!isHardwareAccelerated()) {
			// Layer type 1 is LAYER_TYPE_SOFTWARE, set only when the view is not hardware
			// accelerated.
			setLayerType(1, null);
		}
	}

	/**
	 * x and y are screen-space deltas. The minimum size is 2 photo pixels in screen units, e.g. a
	 * 1000 px wide photo shown 500 wide gives 500 * 2 / 1000 = 1.
	 */
	private void adjustCrop(float x, float y, boolean inside) {
		RectF displayCropRect = getDisplayCropRect();
		float minimumWidth = photoBounds.width() * 2.0F / getPhotoWidth();
		float minimumHeight = photoBounds.height() * 2.0F / getPhotoHeight();
		// Moving the whole rectangle is capped by the room left to the photo edge, e.g. 10 units
		// of room on the right with x = 25 moves it only 10.
		if (touchMode == 16) {
			displayCropRect.offset(x > 0.0F ? Math.min(photoBounds.right - displayCropRect.right, x)
					: Math.max(photoBounds.left - displayCropRect.left, x),
					y > 0.0F ? Math.min(photoBounds.bottom - displayCropRect.bottom, y)
							: Math.max(photoBounds.top - displayCropRect.top, y));
		} else {
			// Free-form: each flagged edge moves on its own but stops one minimum size short of
			// the opposite edge.
			if (aspectRatio == -1.0F) {
				if ((touchMode & 1) != 0 && inside) {
					displayCropRect.left = Math.min(displayCropRect.left + x, displayCropRect.right - minimumWidth);
				}
				if ((touchMode & 2) != 0 && inside) {
					displayCropRect.top = Math.min(displayCropRect.top + y, displayCropRect.bottom - minimumHeight);
				}
				if ((touchMode & 4) != 0 && inside) {
					displayCropRect.right = Math.max(displayCropRect.right + x, displayCropRect.left + minimumWidth);
				}
				if ((touchMode & 8) != 0 && inside) {
					displayCropRect.bottom = Math.max(displayCropRect.bottom + y, displayCropRect.top + minimumHeight);
				}
			} else if (inside) {
				// A press can only set 0, 1, 2, 3, 4, 6, 8, 9, 12 or 16, and each edge mode has a
				// branch here. Top and top-left move the top, derive left from height times ratio,
				// clamp left to the photo, then recompute top from the width, e.g. ratio 1 with a
				// 100..300 square and y = -50 gives top 50 and left 50.
				if (touchMode == 3 || touchMode == 2) {
					displayCropRect.top = Math.min(displayCropRect.top + y, displayCropRect.bottom - minimumHeight);
					displayCropRect.left = Math.min(displayCropRect.right
							- (displayCropRect.bottom - displayCropRect.top) * aspectRatio, displayCropRect.right
							- minimumWidth);
					displayCropRect.left = Math.max(displayCropRect.left, photoBounds.left);
					displayCropRect.top = Math.max(displayCropRect.bottom
							- (displayCropRect.right - displayCropRect.left) / aspectRatio, displayCropRect.top);
				} else if (touchMode == 12 || touchMode == 8) {
					displayCropRect.bottom = Math.max(displayCropRect.bottom + y, displayCropRect.top
							+ minimumHeight);
					displayCropRect.right = Math.max(displayCropRect.left
							+ (displayCropRect.bottom - displayCropRect.top) * aspectRatio, displayCropRect.left
							+ minimumWidth);
					displayCropRect.right = Math.min(photoBounds.right, displayCropRect.right);
					displayCropRect.bottom = Math
							.min(displayCropRect.top + (displayCropRect.right - displayCropRect.left) / aspectRatio,
									displayCropRect.bottom);
				}
				// Dragging the left edge lets the width set the height, with the bottom fixed and
				// the top clamped to the photo.
				if (touchMode == 1) {
					displayCropRect.left = Math.min(displayCropRect.left + x, displayCropRect.right - minimumWidth);
					displayCropRect.top = Math.min(
							displayCropRect.bottom - (displayCropRect.right - displayCropRect.left) / aspectRatio,
							displayCropRect.bottom - minimumHeight);
					displayCropRect.top = Math.max(displayCropRect.top, photoBounds.top);
					displayCropRect.left = Math.max(displayCropRect.right
							- (displayCropRect.bottom - displayCropRect.top) * aspectRatio, displayCropRect.left);
				}
				// Dragging the right edge sets the bottom from the width, clamps it to the photo,
				// then trims the right edge to match the clamped height.
				if (touchMode == 4) {
					displayCropRect.right = Math.max(displayCropRect.right + x, displayCropRect.left + minimumWidth);
					if (aspectRatio != -1.0F) {
						displayCropRect.bottom = Math.max(displayCropRect.top
								+ (displayCropRect.right - displayCropRect.left) / aspectRatio,
								displayCropRect.top + minimumHeight);
						displayCropRect.bottom = Math.min(photoBounds.bottom, displayCropRect.bottom);
						displayCropRect.right = Math.min(displayCropRect.left
								+ (displayCropRect.bottom - displayCropRect.top) * aspectRatio,
								displayCropRect.right);
					}
				}
				// Mode 9 is the left and bottom bits, the bottom-left corner.
				if (touchMode == 9) {
					displayCropRect.left = Math.min(displayCropRect.left + x, displayCropRect.right - minimumWidth);
					displayCropRect.bottom = Math.max(displayCropRect.bottom + y, displayCropRect.top
							+ minimumHeight);
					displayCropRect.bottom = Math
							.min(displayCropRect.top + (displayCropRect.right - displayCropRect.left) / aspectRatio,
									displayCropRect.bottom);
					displayCropRect.left = Math.max(displayCropRect.right
							- (displayCropRect.bottom - displayCropRect.top) * aspectRatio, displayCropRect.left);
				}
				// Mode 6 is the top and right bits, the top-right corner.
				if (touchMode == 6) {
					displayCropRect.top = Math.min(displayCropRect.top + y, displayCropRect.bottom - minimumHeight);
					displayCropRect.right = Math.max(displayCropRect.right + x, displayCropRect.left + minimumWidth);
					displayCropRect.right = Math.min(displayCropRect.left
							+ (displayCropRect.bottom - displayCropRect.top) * aspectRatio, displayCropRect.right);
					displayCropRect.top = Math.max(
							displayCropRect.bottom - (displayCropRect.right - displayCropRect.left) / aspectRatio,
							displayCropRect.top);
				}
			}
			// Path used by setCropRect with zero delta. For a fixed ratio it sets the height from
			// the width, then moves the rectangle by half the leftover gap on each axis, e.g. a
			// 400x400 photo with ratio 16/9 gives top 175, and shifting by 87.5 centres it at
			// 87.5..312.5.
			if (!inside) {
				displayCropRect.left = Math.min(displayCropRect.left + x, displayCropRect.right - minimumWidth);
				if (aspectRatio != -1.0F) {
					displayCropRect.top = Math.min(
							displayCropRect.bottom - (displayCropRect.right - displayCropRect.left) / aspectRatio,
							displayCropRect.bottom - minimumHeight);
					displayCropRect.top = Math.max(displayCropRect.top, photoBounds.top);
					float offsetY = (displayCropRect.top - photoBounds.top) / 2.0F;
					displayCropRect.top = photoBounds.top + offsetY;
					displayCropRect.bottom = displayCropRect.bottom - offsetY;
					float offsetX = (Math.max(displayCropRect.right
							- (displayCropRect.bottom - displayCropRect.top) * aspectRatio,
							displayCropRect.left) - photoBounds.left) / 2.0F;
					displayCropRect.left = photoBounds.left + offsetX;
					displayCropRect.right = displayCropRect.right - offsetX;
				}
			}
			// Clips the result to the photo; RectF.intersect leaves the rectangle unchanged if the
			// two do not overlap.
			displayCropRect.intersect(photoBounds);
		}
		mapToPhotoRect(displayCropRect, cropRect);
		if (listener != null) {
			// The listener gets a copy, so changes it makes cannot alter cropRect.
			listener.onCropChanged(new RectF(cropRect));
		}
		invalidate();
	}

	/**
	 * Clips to the strip and fills it with black at alpha 160 out of 255.
	 */
	private static void dimArea(Canvas canvas, float left, float top, float right, float bottom) {
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		canvas.drawARGB(160, 0, 0, 0);
		canvas.restore();
	}

	/**
	 * Centres a square handle of handleSize on the given point.
	 */
	private void drawHandle(Canvas canvas, Drawable handleDrawable, float centerX, float centerY) {
		int left = (int) centerX - handleSize / 2;
		int top = (int) centerY - handleSize / 2;
		handleDrawable.setBounds(left, top, left + handleSize, top + handleSize);
		handleDrawable.draw(canvas);
	}

	/**
	 * Before layout, photoBounds can have zero size, so the photo's pixel size is used instead,
	 * e.g. cropRect 0.2..0.8 with bounds 500 wide starting at x 100 gives 200..500.
	 */
	private RectF getDisplayCropRect() {
		float width = photoBounds.width();
		float height = photoBounds.height();
		if (width == 0.0F) {
			width = getPhotoWidth();
		}
		if (height == 0.0F) {
			height = getPhotoHeight();
		}
		RectF rectangle = new RectF(cropRect.left * width, cropRect.top * height, width * cropRect.right, height
				* cropRect.bottom);
		rectangle.offset(photoBounds.left, photoBounds.top);
		return rectangle;
	}

	/**
	 * Returns the internal instance, not a copy.
	 */
	public final RectF getCropRect() {
		return cropRect;
	}

	/**
	 * An axis narrower than 2 photo pixels is reset to the full span, and the caller's rect is
	 * changed in place. touchMode 1 with a zero delta and inside false runs the ratio fit and
	 * clipping, and leaves all handles visible.
	 */
	public final void setCropRect(RectF cropRect, float aspectRatio) {
		if (cropRect.width() * getPhotoWidth() < 2.0F) {
			cropRect.set(0.0F, cropRect.top, 1.0F, cropRect.bottom);
		}
		if (cropRect.height() * getPhotoHeight() < 2.0F) {
			cropRect.set(cropRect.left, 0.0F, cropRect.right, 1.0F);
		}
		this.cropRect.set(cropRect);
		this.aspectRatio = aspectRatio;
		touchMode = 1;
		adjustCrop(0.0F, 0.0F, false);
	}

	public final void setListener(CropListenerCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rectangle;
		boolean showAllHandles;
		super.onDraw(canvas);
		rectangle = getDisplayCropRect();
		// The four strips dim everything outside the crop: above it, to its left, to its right,
		// and below it between its left and right edges.
		dimArea(canvas, photoBounds.left, photoBounds.top, photoBounds.right, rectangle.top);
		dimArea(canvas, photoBounds.left, rectangle.top, rectangle.left, photoBounds.bottom);
		dimArea(canvas, rectangle.right, rectangle.top, photoBounds.right, photoBounds.bottom);
		dimArea(canvas, rectangle.left, rectangle.bottom, rectangle.right, photoBounds.bottom);
		canvas.drawRect(rectangle, borderPaint);
		// The size label in photo pixels appears only when the rectangle is large enough on
		// screen; a square ratio shows the smaller side twice so rounding cannot show, for
		// example, 300 x 299.
		if (rectangle.width() > 20.0F && rectangle.height() > 30.0F) {
			float scale = getPhotoWidth() / photoBounds.width();
			int cropWidth = (int) (rectangle.width() * scale);
			int cropHeight = (int) (rectangle.height() * scale);
			if (aspectRatio == 1.0F) {
				int side = Math.min(cropWidth, cropHeight);
				canvas.drawText(side + " x " + side, rectangle.centerX(), rectangle.centerY(), textPaint);
			} else {
				canvas.drawText(cropWidth + " x " + cropHeight, rectangle.centerX(), rectangle.centerY(), textPaint);
			}
		}
		showAllHandles = false;
		// Idle (0) and mode 1 show all four handles; otherwise only the flagged edges get one, so
		// moving the whole rectangle (16) shows none.
		if (touchMode == 0 || touchMode == 1) {
			showAllHandles = true;
		}
		if ((touchMode & 2) != 0 || showAllHandles) {
			drawHandle(canvas, handleDrawable, rectangle.centerX(), rectangle.top);
		}
		if ((touchMode & 8) != 0 || showAllHandles) {
			drawHandle(canvas, handleDrawable, rectangle.centerX(), rectangle.bottom);
		}
		if ((touchMode & 1) != 0 || showAllHandles) {
			drawHandle(canvas, handleDrawable, rectangle.left, rectangle.centerY());
		}
		if ((touchMode & 4) != 0 || showAllHandles) {
			drawHandle(canvas, handleDrawable, rectangle.right, rectangle.centerY());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX;
		float touchY;
		super.onTouchEvent(event);
		if (isEnabled()) {
			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			// Action 0 is ACTION_DOWN. An edge within 25 units is picked, the nearer of left and
			// right and then of top and bottom, so a corner sets two bits, e.g. left plus top
			// gives 3. A press inside with no edge gives 16, and a press outside leaves 0, so
			// later moves are ignored.
			case 0:
				RectF rectangle = getDisplayCropRect();
				touchMode = 0;
				float leftDist = Math.abs(touchX - rectangle.left);
				float rightDist = Math.abs(touchX - rectangle.right);
				if (leftDist <= 25.0F && leftDist < rightDist) {
					touchMode |= 1;
				} else if (rightDist <= 25.0F) {
					touchMode |= 4;
				}
				float topDist = Math.abs(touchY - rectangle.top);
				float bottomDist = Math.abs(touchY - rectangle.bottom);
				if (topDist < bottomDist & topDist <= 25.0F) {
					touchMode |= 2;
				} else if (bottomDist <= 25.0F) {
					touchMode |= 8;
				}
				if (rectangle.contains(touchX, touchY) && touchMode == 0) {
					touchMode = 16;
				}
				invalidate();
				lastX = touchX;
				lastY = touchY;
				break;

			// Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; clearing the mode shows all handles
			// again.
			case 1:
			case 3:
				touchMode = 0;
				invalidate();
				break;

			// Action 2 is ACTION_MOVE; lastX and lastY are updated even when no drag is active.
			case 2:
				if (touchMode != 0) {
					adjustCrop(touchX - lastX, touchY - lastY, true);
				}
				lastX = touchX;
				lastY = touchY;
				break;
			}
		}
		// Returns true even when disabled, so the view keeps getting the gesture's events.
		return true;
	}
}
