/*
 * Draws a number, its unit and a label with three separately styled paints read from XML
 * attributes. setSize turns a raw float into value and unit text according to unitMode and
 * requests a redraw. onDraw picks a single row or a value-beside-column layout by the stacked
 * flag, and onMeasure sizes a wrap-content height from the same flag. The constructor calls
 * setSize once so both texts exist before the first draw.
 */
package com.prisario.gallery.module.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import util.DensityUtils;

import app.ids.StyleableIds;

public class AnimationSizeView extends View {
    private float spacing;
    private float verticalSpacing;

    private int unitMode;
    private String labelText;
    private float size;
    private String valueText;
    private String unitText;
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read from the animationSizeViewInline attribute; true selects drawInline, a single row, and
     * false the column layout of drawStacked.
     */
    private boolean stacked;

    private boolean centered = true;

    public AnimationSizeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Without attributes the paints keep their defaults and both spacings stay 0.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.animationSizeView);
            spacing = typedArray.getDimension(StyleableIds.animationSizeViewSpacing, 0);
            verticalSpacing = typedArray.getDimension(StyleableIds.animationSizeViewVerticalSpacing, 0);
            labelText = typedArray.getString(StyleableIds.animationSizeViewLabel);
            size = typedArray.getInt(StyleableIds.animationSizeViewSize, 0);
            stacked = typedArray.getBoolean(StyleableIds.animationSizeViewInline, false);
            centered = typedArray.getBoolean(StyleableIds.animationSizeViewCentered, true);
            unitMode = typedArray.getInt(StyleableIds.animationSizeViewUnitMode, 0);

            float tvSize = typedArray.getDimension(StyleableIds.animationSizeViewValueTextSize, 48);
            float unitSize = typedArray.getDimension(StyleableIds.animationSizeViewUnitTextSize, 32);
            float labelSize = typedArray.getDimension(StyleableIds.animationSizeViewLabelTextSize, 32);

            int tvColor = typedArray.getColor(StyleableIds.animationSizeViewValueColor, Color.WHITE);
            int unitColor = typedArray.getColor(StyleableIds.animationSizeViewUnitColor, Color.WHITE);
            int labelColor = typedArray.getColor(StyleableIds.animationSizeViewLabelColor, Color.WHITE);

            typedArray.recycle();

            valuePaint.setTextSize(tvSize);
            unitPaint.setTextSize(unitSize);
            labelPaint.setTextSize(labelSize);
            valuePaint.setColor(tvColor);
            unitPaint.setColor(unitColor);
            labelPaint.setColor(labelColor);
        }

        // An absent label becomes empty so measureText and drawText never get null.
        if (labelText == null) {
            labelText = "";
        }
        setSize(size);
    }

    private void drawInline(Canvas canvas) {
        float valueWidth = valuePaint.measureText(valueText);
        float unitWidth = unitPaint.measureText(unitText);
        float labelWidth = labelPaint.measureText(labelText);

        float totalWidth = valueWidth + spacing + unitWidth + spacing + labelWidth;// 总宽度
        // The vertical middle of the content area, measured from the top padding. All three texts
        // share it, each passed to DensityUtils.getBaseline with its own paint.
        float centerY = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f; // 中间位置

        float x = getPaddingLeft();
        // Centering shifts x by half the leftover content width: width 300, no padding and
        // totalWidth 200 give x = 50. Wider text makes x fall left of the padding.
        if (centered) {
            x += (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        }
        canvas.drawText(valueText, x, DensityUtils.getBaseline(valuePaint, getPaddingTop() + centerY), valuePaint);
        canvas.drawText(unitText, x + valueWidth + spacing, DensityUtils.getBaseline(unitPaint, getPaddingTop() + centerY), unitPaint);
        canvas.drawText(labelText, x + valueWidth + spacing + unitWidth + spacing, DensityUtils.getBaseline(labelPaint, getPaddingTop() + centerY), labelPaint);
    }

    private void drawStacked(Canvas canvas) {
        float valueWidth = valuePaint.measureText(valueText);
        float unitWidth = unitPaint.measureText(unitText);
        float labelWidth = labelPaint.measureText(labelText);

        float valueHeight = valuePaint.getTextSize();
        float combinedHeight = unitPaint.getTextSize() + verticalSpacing + labelPaint.getTextSize();
        float combinedWidth = valueWidth + spacing + Math.max(unitWidth, labelWidth);

        float x = getPaddingLeft();
        if (centered) {
            x += (getWidth() - getPaddingLeft() - getPaddingRight() - combinedWidth) / 2f;
        }

        // This reduces to the middle of the content area, since the value's height is taken as its
        // text size.
        float valueY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - valueHeight) / 2f + valuePaint.getTextSize() / 2f;
        canvas.drawText(valueText, x, DensityUtils.getBaseline(valuePaint, valueY), valuePaint);
        x += valueWidth + spacing;
        // Unit and label form one block of height unit size + verticalSpacing + label size,
        // centered vertically, with the unit at its top and the label at its bottom. With height
        // 100, no padding, sizes 32 and 32 and spacing 8, the block is 72, combinedY 14, the unit
        // center 30 and the label center 86 - 16 = 70.
        float combinedY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - combinedHeight) / 2f;
        float unitY = combinedY + unitPaint.getTextSize() / 2f;
        canvas.drawText(unitText, x, DensityUtils.getBaseline(unitPaint, unitY), unitPaint);

        float labelY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() + combinedHeight) / 2f;
        labelY -= labelPaint.getTextSize() / 2f;
        canvas.drawText(labelText, x, DensityUtils.getBaseline(labelPaint, labelY), labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stacked) {
            drawInline(canvas);
        } else {
            drawStacked(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an AT_MOST height is recomputed; EXACTLY and UNSPECIFIED specs pass through
        // unchanged.
        int heightSize = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSize == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
            // Wrap-content height is the largest text size for one row; otherwise it is the larger
            // of the value size and the block height. Padding is added in both cases. With sizes
            // 48, 32, 32 and spacing 8, the column case gives max(48, 72) = 72.
            int height = (stacked ? (int) Math.max(Math.max(valuePaint.getTextSize(), unitPaint.getTextSize()), labelPaint.getTextSize())
                    : Math.max((int) valuePaint.getTextSize(), (int) (unitPaint.getTextSize() + verticalSpacing + labelPaint.getTextSize())))
                    + getPaddingTop() + getPaddingBottom();
            // A limit of 0 counts as no limit; otherwise the content height is capped at it and
            // then made exact.
            if (heightMeasureSpec > 0) {
                height = Math.min(height, heightMeasureSpec);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Keep
    public void setSize(float size) {
        this.size = size;
        if (unitMode == 0) {
            // Mode 0 treats size as bytes with 1024 steps and one decimal: 1536 gives 1.5 KB and
            // 500 gives 500 B. String.format uses the default locale, so the separator can be a
            // comma.
            if (size >= 1024 * 1024 * 1024) {
                unitText = "GB";
                valueText = String.format("%.1f", size / (1024 * 1024 * 1024.0f));
            } else if (size >= 1024 * 1024) {
                unitText = "MB";
                valueText = String.format("%.1f", size / (1024 * 1024.0f));
            } else if (size >= 1024) {
                unitText = "KB";
                valueText = String.format("%.1f", size / 1024.0f);
            } else {
                unitText = "B";
                valueText = String.valueOf((int) size);
            }
        } else if (unitMode == 1) {// 摄氏度
            unitText = "℃";
            // Truncates toward zero, so 36.9 shows as 36.
            valueText = String.valueOf((int) size);
        } else if (unitMode == 2) {// 华氏度
            unitText = "℉";
            // Mode 2 converts a Celsius input: 25 gives 25 * 1.8 + 32 = 77.
            valueText = String.valueOf((int) (size * 1.8 + 32));
        }
        postInvalidate();
    }
}
