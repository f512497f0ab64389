/*
 * Renders a square swatch whose look is chosen by mode and shape at draw time. onMeasure keeps the
 * view square, and onSizeChanged rebuilds the outline path and sets both icon bounds. The shape
 * and corner setters rebuild the path again, and onDraw fills or clips that shared path on every
 * pass. setColor stores the colour and selection and, in mode 1, retints the selection icon; the
 * other setters only change state and redraw.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import util.DensityUtils;

import app.ids.ColorRes;
import app.ids.DrawableIds;

/**
 * 颜色按钮<br/>
 * <ul>
 * <li>mode: 0 默认图标, 1 颜色与选中图标, 2 透明背景, 其他 只显示颜色</li>
 * <li>shape: 0 圆角矩形, 其他 圆形</li>
 * </ul>
 */
public class ColorButton extends View {
    public ColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final Path path = new Path();
    private final Paint paint;
    private final Drawable selectedDrawable;
    private final Drawable defaultDrawable;

    private int color;
    private boolean selected;

    private int shape = 0;


    /**
     * Insets the outline by half a dp on every side. A nonzero shape uses a circle sized from the
     * width alone, which works because onMeasure keeps the view square.
     */
    private void updatePath() {
        int w = getWidth();
        int h = getHeight();
        int stroke = DensityUtils.dp2px(getContext(), 0.5f);
        if (shape == 0) {
            RectF rect = new RectF(stroke, stroke, w - stroke, h - stroke);
            path.reset();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        } else {
            path.reset();
            path.addCircle(w / 2.f, h / 2.f, w / 2.f - stroke, Path.Direction.CCW);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
        // With a multiplier of 1, LightingColorFilter all but zeroes every channel, so the icon
        // takes the added colour. That colour is black on light swatches (luminance at least 0.5)
        // and white on dark ones, which keeps the icon readable against the fill.
        if(mode==1)
        {
            if(selected)
            {
                int color1 = ColorUtils.calculateLuminance(color) >= 0.5 ? Color.BLACK : Color.WHITE;
                selectedDrawable.setColorFilter(new LightingColorFilter(1,color1));
            }else{
                int balanceColor = ContextCompat.getColor(getContext(), ColorRes.color_button_icon);
                selectedDrawable.setColorFilter(new LightingColorFilter(1,balanceColor));
            }
        }
        invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updatePath();
        invalidate();
    }

    public void setShape(int shape) {
        this.shape = shape;
        updatePath();
        invalidate();
    }

    /**
     * Changes only what onDraw paints; the mode 1 icon tint is applied only on the next setColor
     * call, so call setColor after this.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    private int mode = 3;
    private int cornerRadius;

    private final int cellSize;
    private final Pair checkerColors;


    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0) {
            // 默认背景色与默认图标
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), ColorRes.color_button_background));
            canvas.drawPath(path, paint);
            defaultDrawable.draw(canvas);
        } else if (mode == 1) {
            paint.setStyle(Paint.Style.FILL);
            // An unselected mode 1 button shows the neutral background, so its colour appears only
            // when it is selected.
            if (selected) {
                paint.setColor(color);
            } else {
                paint.setColor(ContextCompat.getColor(getContext(), ColorRes.color_button_background));
            }
            canvas.drawPath(path, paint);

            selectedDrawable.draw(canvas);
        } else if (mode == 2) {
            // 透明背景，画棋盘格
            paint.setStyle(Paint.Style.FILL);
            canvas.save();
            canvas.clipPath(path);
            // 小方块 size
            for (int i = 0; i < getWidth(); i += cellSize) {
                for (int j = 0; j < getHeight(); j += cellSize) {
                    // Every cell's i and j are multiples of cellSize, so their sum modulo twice
                    // cellSize is either 0 or cellSize, which alternates the colours. With
                    // cellSize 4, cells (0,0) and (4,4) get the first colour and (4,0) gets the
                    // second.
                    paint.setColor((Integer) ((i + j) % (cellSize * 2) == 0 ? checkerColors.first : checkerColors.second));
                    canvas.drawRect(i, j, i + cellSize, j + cellSize, paint);
                }
            }
            canvas.restore();
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawPath(path, paint);
            // 白色时加边框
            if (color == Color.WHITE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
                paint.setColor(ContextCompat.getColor(getContext(), ColorRes.color_button_background));
                canvas.drawPath(path, paint);

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller measured side and measures again at exactly that size, so the view is
        // always square; e.g. 80 by 60 becomes 60 by 60.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();

        // Both icons are inset by a sixth of the width on each side, e.g. w = 60 gives bounds from
        // 10 to 50.
        int m = w / 6;
        defaultDrawable.setBounds(m, m, w - m, h - m);
        selectedDrawable.setBounds(m, m, w - m, h - m);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.cornerRadius = DensityUtils.dp2px(context, 4);
        this.checkerColors = new Pair(0xffffffff, 0xffd8d8d8);
        this.cellSize = DensityUtils.dp2px(context, 4);
        this.defaultDrawable = ContextCompat.getDrawable(context, DrawableIds.color_button_default);
        this.defaultDrawable.setColorFilter(new LightingColorFilter(1, ContextCompat.getColor(getContext(), ColorRes.color_button_icon)));
        this.selectedDrawable = ContextCompat.getDrawable(context, DrawableIds.color_button_selected);
        // Field initialisers run before this body, so mode is still 3 here. This call therefore
        // only stores white and unselected, then invalidates.
        setColor(0xffffffff,false);
    }
}
