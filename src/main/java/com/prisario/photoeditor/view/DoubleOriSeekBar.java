/*
 * Extends the AppCompat seek bar so that, in bidirectional mode, the filled part grows from the
 * centre toward the thumb, and a bubble above the thumb shows the value relative to the middle.
 * onDraw paints the full track first, then the segment between the centre and the progress point,
 * then the thumb. The bubble and its text get their alpha from colorAnimator through
 * onAnimationUpdate.
 */
package com.prisario.photoeditor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.ids.ColorRes;
import util.DensityUtils;

/**
 * 双向的SeekBar
 */

public class DoubleOriSeekBar extends AppCompatSeekBar implements ValueAnimator.AnimatorUpdateListener {

  private boolean bidirectional;
  private Drawable progressDrawable;
  private Drawable centerDrawable;
  private int barHeight;
  private Paint textPaint;
  private Rect textBounds;
  private ValueAnimator colorAnimator;
  private int bubbleColor;
  private int textColor;
  private int bubbleRadius;

  public DoubleOriSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Forced to left-to-right so the centre-split geometry in onDraw needs no mirroring.
    setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    // A new drawable built from the progress drawable's constant state is drawn at full width as
    // the background track.
    progressDrawable = getProgressDrawable().getConstantState().newDrawable();
    centerDrawable = new ColorDrawable(context.getResources().getColor(ColorRes.seekBarProgress));
    barHeight = DensityUtils.dp2px(context, 6);
    bidirectional = true;
    textPaint = new Paint();
    textPaint.setTextSize(DensityUtils.sp2px(context, 12));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(Color.CYAN);
    textPaint.setAntiAlias(true);
    textBounds = new Rect();
    colorAnimator = ValueAnimator.ofInt();
    colorAnimator.addUpdateListener(this);
    // Both colours start with zero alpha, so the bubble and text stay invisible until
    // onAnimationUpdate supplies an alpha.
    bubbleColor = 0x414141;
    textColor = 0x00FFFFFF;
    bubbleRadius = DensityUtils.dp2px(context, 14);
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    int value = (int) animator.getAnimatedValue();
    textColor = Color.argb(value, 255, 255, 255);
    bubbleColor = Color.argb(value, 65, 65, 65);
    if (!isPressed()) {
      invalidate();
    }
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    if (bidirectional) {
      int width = getWidth() - getPaddingRight() - getPaddingLeft();
      // The shift binds less tightly than the subtraction, so this is (height - barHeight) / 2,
      // which centres the bar vertically.
      int top = getHeight() - barHeight >> 1;
      progressDrawable.setBounds(getPaddingLeft(), top, getPaddingLeft() + width, top + barHeight);
      progressDrawable.draw(canvas);
      float rate = getProgress() / (float) getMax();
      // Above the midpoint the segment runs from the centre to the progress point; otherwise it
      // runs from the progress point to the centre. Example: max 100, progress 75 and width 400
      // give bounds from 200 to 300, plus the left padding.
      if (getProgress() > getMax() / 2) {
        centerDrawable.setBounds(getPaddingLeft() + width / 2, top, (int) (rate * width) + getPaddingLeft(), top + barHeight);
      } else {
        centerDrawable.setBounds((int) (rate * width) + getPaddingLeft(), top, width / 2 + getPaddingLeft(), top + barHeight);
      }
      centerDrawable.draw(canvas);
      Drawable thumb = getThumb();
      if (thumb != null) {
        int count = canvas.save();
        // The thumb's bounds are relative to the padded track, so the canvas is shifted by the
        // left padding minus the thumb offset and restored afterwards.
        canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        thumb.draw(canvas);
        canvas.restoreToCount(count);
      }
    } else {
      super.onDraw(canvas);
    }
    if (isEnabled()) {
      // In bidirectional mode the shown value is centred on zero: max 100 and progress 30 give
      // -20.
      String text = "" + (bidirectional ? (getProgress() - getMax() / 2) : getProgress());
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      textPaint.setColor(bubbleColor);
      // The width here subtracts the left padding twice, so it treats the right padding as equal
      // to the left.
      float x = ((getWidth() - getPaddingLeft() * 2) * getProgress()) / (float) getMax() + getPaddingLeft();
      // The text baseline sits two radii above the vertical middle, and the circle is centred half
      // a text height above it.
      float y = getHeight() / 2f - bubbleRadius * 2;
      canvas.drawCircle(x, y - textBounds.height() / 2f, bubbleRadius, textPaint);
      textPaint.setColor(textColor);
      canvas.drawText(text, x, y, textPaint);
    }
  }
}
