/*
 * Draws a horizontal ruler of 51 ticks that scrolls under a fixed accent dot, letting the user
 * pick a value from -25 to 25. onMeasure fixes the size and calls layoutTicks to place the ticks
 * around the centre. onDraw shifts every tick by the current progress and colours each one through
 * updateColor. Drags in onTouchEvent feed scrollBy, which clamps progress and reports it as user
 * input, while setProgressAnimated sets it from code, with or without an ObjectAnimator. In
 * right-to-left layouts both the scroll direction and the printed labels are mirrored.
 */
package com.prisario.photoeditor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.ids.ColorRes;
import app.ids.StyleableIds;
import lang.LanguageUtils;
import util.DensityUtils;

public class CursorSeekBar extends View {

  /**
   * With 51 ticks the centre index is 25 and progress runs from -25 to 25; tickPositions is sized
   * from this value once, when the field is initialised.
   */
  private int tickCount = 51;
  private float[] tickPositions = new float[tickCount];
  /**
   * Edges of the fully opaque zone, ten tick spacings either side of the centre; layoutTicks sets
   * them.
   */
  private float leftBound;
  private float rightBound;
  /**
   * Pixel distance from the centre tick to the outermost tick, 25 spacings; onDraw uses it to turn
   * progress into a pixel shift.
   */
  private float halfRange;
  private Rect textBounds = new Rect();
  private int topMargin;
  private int tickLength;
  private int tickStrokeWidth;
  private int tickGap;
  private int indicatorOffset;
  private int dotRadius;
  private Paint paint;
  private TextPaint textPaint;
  private int lineColor;
  private int measuredWidth;
  private int measuredHeight;
  private String label;
  /**
   * Value in tick units, 0 at the centre.
   */
  private float progress = 0;
  private OnProgressChangeListener listener;
  private boolean fadeEnabled;
  private ObjectAnimator progressAnimator;
  /**
   * X of the previous touch event, so each ACTION_MOVE scrolls only by the distance moved since
   * the last one.
   */
  private float lastTouchX;

  public CursorSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CursorSeekBar);
    fadeEnabled = typedArray.getBoolean(StyleableIds.CursorSeekBar_fadeEnabled, false);
    typedArray.recycle();
    setBackground(null);
    topMargin = DensityUtils.dp2px(context, 15);
    tickLength = DensityUtils.dp2px(context, 20);
    tickStrokeWidth = DensityUtils.dp2px(context, 1.5F);
    tickGap = DensityUtils.dp2px(context, 8);
    indicatorOffset = DensityUtils.dp2px(context, 14);
    dotRadius = DensityUtils.dp2px(context, 2.5F);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(tickStrokeWidth);
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStrokeWidth(tickStrokeWidth);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(DensityUtils.sp2px(context, 10));
    lineColor = ContextCompat.getColor(context, ColorRes.textNormal);
  }

  /**
   * Needs measuredWidth, so it is called from onMeasure. Example: with gap plus stroke of 10 px
   * and a width of 300, the centre tick sits at 150, tick 0 at 150 - 25 * 10 = -100 and tick 50 at
   * 400, so the outer ticks start off-screen until they are scrolled in.
   */
  private void layoutTicks() {
    tickPositions[tickCount / 2] = measuredWidth / 2f;
    for (int i = 0; i < tickCount; i++) {
      if (i < tickCount / 2) {
        tickPositions[i] = tickPositions[tickCount / 2] - ((tickCount / 2 - i) * (tickGap + tickStrokeWidth));
      } else if (i > tickCount / 2) {
        tickPositions[i] = tickPositions[tickCount / 2] + ((i - tickCount / 2) * (tickGap + tickStrokeWidth));
      }
    }
    halfRange = ((tickCount - 1) / 2) * (tickGap + tickStrokeWidth);
    leftBound = (measuredWidth / 2f - ((tickGap + tickStrokeWidth) * 10));
    rightBound = (measuredWidth / 2f + ((tickGap + tickStrokeWidth) * 10));
  }

  // Ticks fade out towards the edges when fading is enabled
  private void updateColor(float x) {
    if (!fadeEnabled) {
      paint.setColor(lineColor);
      textPaint.setColor(lineColor);
    } else {
      float alpha = 0;
      // The fade band is a quarter of halfRange wide on each side. Inside it, alpha falls from
      // half strength at the opaque edge down to 0, and positions beyond the band keep the initial
      // 0. Example: halfRange 250 gives a 62.5 px band; a tick 31.25 px left of leftBound gets (1
      // - 0.5) / 2 = 0.25, an alpha of 63.
      float areaWidth = halfRange / 4;
      if (x <= leftBound - areaWidth) {
        alpha = 0;
      } else if (leftBound - areaWidth < x && x < leftBound) {
        alpha = (1 - Math.abs(leftBound - x) / areaWidth) / 2;
      } else if (leftBound <= x && x <= rightBound) {
        alpha = 1;
      } else if (rightBound < x && x < rightBound + areaWidth) {
        alpha = (1 - Math.abs(x - rightBound) / areaWidth) / 2;
      }
      paint.setColor(ColorUtils.setAlphaComponent(lineColor, (int) (alpha * 255)));
      textPaint.setColor(ColorUtils.setAlphaComponent(lineColor, (int) (alpha * 255)));
    }
  }

  /**
   * Stores the value without clamping it or notifying the listener; callers clamp first and notify
   * on their own.
   */
  private void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  private void scrollBy(float dis) {
    // Half the finger distance, taken as a fraction of halfRange and scaled by 100, becomes the
    // change in progress. In LTR, dragging right lowers progress; in RTL it raises it. Example:
    // halfRange 250 and a 50 px drag to the right give -50 / 2 / 250 * 100 = -10.
    this.progress += -dis / 2f / halfRange * 100 * (LanguageUtils.isRtl() ? -1 : 1);
    // Clamping to -25..25 keeps the ruler from scrolling past either end.
    if (this.progress < -((tickCount - 1) / 2)) {
      this.progress = -((tickCount - 1) / 2);
    }
    if (this.progress > (tickCount - 1) / 2) {
      this.progress = (tickCount - 1) / 2;
    }
    invalidate();
    if (listener != null) {
      listener.onProgressChanged(this, this.progress, true);
    }
  }

  public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Clamps the target to -25..25 like scrollBy. With thumbNail true it animates from the current
   * progress over 200 ms and notifies the listener once, up front, with the target; otherwise it
   * jumps straight there. In both cases fromUser is false.
   */
  public void setProgressAnimated(float progress, boolean thumbNail) {
    if (progress < -((tickCount - 1) / 2)) {
      progress = -((tickCount - 1) / 2);
    }
    if (progress > (tickCount - 1) / 2) {
      progress = (tickCount - 1) / 2;
    }
    if (thumbNail) {
      // This Property lets the ObjectAnimator read progress and write it through setProgress, so
      // every animation frame calls invalidate.
      this.progressAnimator = ObjectAnimator.ofFloat(this, new Property<CursorSeekBar, Float>(Float.class, "progress") {
        @Override
        public Float get(CursorSeekBar view) {
          return view.progress;
        }

        @Override
        public void set(CursorSeekBar view, Float value) {
          view.setProgress(value);
        }
      }, this.progress, progress);
      this.progressAnimator.setDuration(200);
      this.progressAnimator.start();
      if (listener != null) {
        listener.onProgressChanged(this, progress, false);
      }
    } else {
      setProgress(progress);
      if (listener != null) {
        listener.onProgressChanged(this, this.progress, false);
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int index = 0; index < tickCount; index++) {
      // Ticks shift by progress / 25 of halfRange. In LTR, progress 25 moves tick 50, labelled 25,
      // under the centre dot. In RTL the shift is reversed, so tick 0, which is also labelled 25,
      // arrives there.
      float x = tickPositions[index] - progress / ((tickCount - 1) / 2) * halfRange * (LanguageUtils.isRtl() ? -1 : 1);
      // The colour is picked from the shifted position, so a tick fades as it scrolls toward an
      // edge.
      updateColor(x);
      // Every fifth tick is full length and labelled; the others run from a quarter to three
      // quarters of tickLength.
      if (index % 5 == 0) {
        int value = LanguageUtils.isRtl() ? ((tickCount - 1) / 2 - index) : (index - (tickCount - 1) / 2);
        if (LanguageUtils.isRtl()) {
          // In RTL, negative labels carry the minus after the digits, so -5 is shown as "5-".
          label = value < 0 ? (Math.abs(value) + "-") : String.valueOf(value);
        } else {
          label = String.valueOf(value);
        }
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Places the baseline so the label's height is centred inside the top margin.
        canvas.drawText(label, x, topMargin - (topMargin - textBounds.height()) / 2f, textPaint);
        canvas.drawLine(x, topMargin, x, topMargin + tickLength, paint);
      } else {
        canvas.drawLine(x, topMargin + tickLength / 4f, x, topMargin + tickLength * 3 / 4f, paint);
      }
    }
    // This overwrites the tick colour, but updateColor sets it again before the next tick is
    // drawn.
    paint.setColor(ContextCompat.getColor(getContext(), ColorRes.accent));
    canvas.drawCircle(getWidth() / 2f, topMargin + tickLength + indicatorOffset / 2f, dotRadius, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Ignores the parent's measure specs: the width is always 30 tick spacings and the height is
    // the margin, the tick length and the indicator area added together.
    setMeasuredDimension(
        measuredWidth = (tickGap + tickStrokeWidth) * 30,
        measuredHeight = (topMargin + tickLength + indicatorOffset));
    layoutTicks();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = event.getX();
        if (listener != null) {
          listener.onStartTracking(this);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        scrollBy(event.getX() - lastTouchX);
        lastTouchX = event.getX();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (listener != null) {
          listener.onStopTracking(this);
        }
        break;
    }
    // Returning true for every action keeps the rest of the gesture coming to this view.
    return true;
  }

  /**
   * onProgressChanged gets fromUser true only from drags. The tracking callbacks mark the start
   * and end of a touch gesture.
   */
  public interface OnProgressChangeListener {

    void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser);

    void onStartTracking(CursorSeekBar seekBar);

    void onStopTracking(CursorSeekBar seekBar);
  }
}
