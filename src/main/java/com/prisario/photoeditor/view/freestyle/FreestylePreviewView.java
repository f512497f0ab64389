/*
 * Draws a template's thumbnail: a white fill, then each cell that template.getCells gives for the
 * view's size, shrunk by a gap, then an outline when the view is selected; bindTemplate and
 * setSelected both invalidate, so a new template or selection state is redrawn.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.view.collage.template.Template;

/** A template's thumbnail: its cells as grey blocks on white, outlined in the accent colour when selected. */
public class FreestylePreviewView extends View {
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Template template;

    public FreestylePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setColor(0xFFBDBDBD);
        selectionPaint.setStyle(Paint.Style.STROKE);
        // The 2 is in dp, turned into pixels by the screen density; for example, density 3 gives a
        // 6 px stroke.
        selectionPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        selectionPaint.setColor(0xFFFF6A3D);
    }

    public void bindTemplate(Template template) {
        this.template = template;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
        if (template != null) {
            // The gap is 4% of the view's width, taken off every side of each cell, so
            // neighbouring cells end up twice the gap apart; for example, a width of 100 gives a 4
            // px inset and 8 px between cells.
            float gap = getWidth() * 0.04f;
            for (RectF cell : template.getCells(getWidth(), getHeight())) {
                canvas.drawRect(cell.left + gap, cell.top + gap, cell.right - gap, cell.bottom - gap, cellPaint);
            }
        }
        if (isSelected()) {
            // A stroke is centred on its path, so insetting by half the stroke width keeps the
            // whole outline inside the view; a 6 px stroke is inset by 3 px.
            float half = selectionPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, selectionPaint);
        }
    }
}
