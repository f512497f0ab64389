/*
 * A square image tile that draws its own background and the image. When count is above zero it
 * adds a darkening overlay with an accent border, an optional count badge and optional corner
 * icons. A press that starts on the top-left icon sends the later click to onTopLeftIconClick
 * instead of onPhotoClick, and long presses go to onPhotoLongClick. The setters only store state
 * and do not invalidate, so callers must trigger a redraw after changing count or the visibility
 * flags.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lfj.common.view.square.SquareImageView;

import app.ids.ColorRes;
import app.ids.DrawableIds;
import util.DensityUtils;

public class PhotoItemView extends SquareImageView implements View.OnClickListener, View.OnLongClickListener {

  /**
   * Holds the drawable passed to the overridden setBackground instead of the view's real
   * background.
   */
  private Drawable backgroundDrawable;
  private Drawable bottomRightIcon, topLeftIcon;
  private GradientDrawable borderDrawable;
  private boolean showBottomRightIcon;
  private boolean showTopLeftIcon;
  private boolean showCountBadge;
  /**
   * A 1 dp inset applied as padding on every side; every drawn element is measured from it.
   */
  private int padding;
  /**
   * At zero or below, the overlay, badge and icons are not drawn at all.
   */
  private int count;
  private int borderColor;
  private int iconMargin, iconSize;
  private Paint paint;
  private int badgeMargin;
  private int badgeRadius;
  private Rect textBounds = new Rect();
  private OnPhotoActionListener listener;
  /**
   * Set on each ACTION_DOWN and read by onClick later in the same gesture.
   */
  private boolean topLeftPressed;

  public PhotoItemView(Context context) {
    this(context, null);
  }

  public PhotoItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    padding = DensityUtils.dp2px(context, 1);
    setPadding(padding, padding, padding, padding);
    borderColor = ContextCompat.getColor(context, ColorRes.accent);
    iconMargin = DensityUtils.dp2px(context, 4);
    iconSize = DensityUtils.dp2px(context, 16);
    borderDrawable = new GradientDrawable();
    // An alpha byte of 0x4D, about 30 percent, darkens the image under the border.
    borderDrawable.setColor(0x4D000000);
    borderDrawable.setStroke(DensityUtils.dp2px(context, 2), borderColor);
    bottomRightIcon = ContextCompat.getDrawable(context, DrawableIds.photoBottomRightIcon);
    topLeftIcon = ContextCompat.getDrawable(context, DrawableIds.photoTopLeftIcon);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(DensityUtils.sp2px(context, 14));
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setColor(Color.WHITE);
    paint.setTypeface(Typeface.SANS_SERIF);
    badgeMargin = DensityUtils.dp2px(context, 8);
    badgeRadius = DensityUtils.dp2px(context, 12);
    // The view is its own click and long-click listener and forwards both to the
    // OnPhotoActionListener.
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  public void setListener(OnPhotoActionListener listener) {
    this.listener = listener;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setShowTopLeftIcon(boolean showTopLeftIcon) {
    this.showTopLeftIcon = showTopLeftIcon;
  }

  public void setShowBottomRightIcon(boolean showBottomRightIcon) {
    this.showBottomRightIcon = showBottomRightIcon;
  }

  public void setShowCountBadge(boolean showCountBadge) {
    this.showCountBadge = showCountBadge;
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      if (topLeftPressed) {
        listener.onTopLeftIconClick();
      } else {
        listener.onPhotoClick();
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (backgroundDrawable != null) {
      backgroundDrawable.setBounds(padding, padding, getWidth() - padding, getHeight() - padding);
      backgroundDrawable.draw(canvas);
    }
    // Drawing the background before super.onDraw places the image on top of it.
    super.onDraw(canvas);
    if (count > 0) {
      borderDrawable.setBounds(padding, padding, getWidth() - padding, getHeight() - padding);
      borderDrawable.draw(canvas);
      if (showCountBadge) {
        String text = String.valueOf(count);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setColor(borderColor);
        // The badge centre sits badgeMargin plus badgeRadius in from the padded bottom-right
        // corner. Lowering the baseline by half the text height centres the digits vertically.
        float x = getWidth() - padding - badgeMargin - badgeRadius;
        float y = getHeight() - padding - badgeMargin - badgeRadius;
        canvas.drawCircle(x, y, badgeRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y + textBounds.height() / 2f, paint);
      }
      if (showBottomRightIcon) {
        // Each icon box is iconSize * 2 on a side, inset by iconMargin from its padded corner.
        bottomRightIcon.setBounds(
            getWidth() - padding - iconMargin - iconSize * 2,
            getHeight() - padding - iconMargin - iconSize * 2,
            getWidth() - padding - iconMargin,
            getHeight() - padding - iconMargin);
        bottomRightIcon.draw(canvas);
      }
      if (showTopLeftIcon) {
        // onTouchEvent hit-tests these bounds, so the icon has no touch area until it has been
        // drawn at least once.
        topLeftIcon.setBounds(
            padding + iconMargin,
            padding + iconMargin,
            padding + iconMargin + iconSize * 2,
            padding + iconMargin + iconSize * 2);
        topLeftIcon.draw(canvas);
      }
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (listener != null) {
      listener.onPhotoLongClick();
    }
    // Returning true consumes the long press, so no click is performed after it.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // The hit test uses the same conditions that decide whether the icon is drawn.
      if (showTopLeftIcon && count > 0
          && topLeftIcon.getBounds().contains((int) event.getX(), (int) event.getY())) {
        topLeftPressed = true;
      } else {
        topLeftPressed = false;
      }
    }
    // The superclass still handles the event, and that is what later fires onClick or onLongClick.
    return super.onTouchEvent(event);
  }

  @Override
  public void setBackground(Drawable background) {
    // Stores the drawable without passing it to the superclass, so the framework never draws it;
    // onDraw paints it inside the padding instead.
    backgroundDrawable = background;
  }

  public interface OnPhotoActionListener {

    void onPhotoClick();

    void onPhotoLongClick();

    void onTopLeftIconClick();
  }
}
