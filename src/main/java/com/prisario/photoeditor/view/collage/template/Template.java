package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout for amount photos: one cell a photo, each a rectangle in fractions (0..1) of
 * the collage's width and height. thumbPath (and shapePath, the mask of a shaped layout, or null)
 * are asset paths of its picture in the template lists.
 */
public class Template {
    private final int amount;
    private final String thumbPath;
    private final String shapePath;
    private final List<RectF> cells;

    public Template(String thumbPath, String shapePath, List<RectF> cells) {
        this.amount = cells.size();
        this.thumbPath = thumbPath;
        this.shapePath = shapePath;
        this.cells = cells;
    }

    public int getAmount() {
        return amount;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getShapePath() {
        return shapePath;
    }

    /** The photo cells in fractions of the collage; the i-th photo goes into cell i. */
    public List<RectF> getCells() {
        return cells;
    }

    /** The cells scaled to a collage of width x height pixels. */
    public List<RectF> getCells(float width, float height) {
        List<RectF> rects = new ArrayList<>();
        for (RectF cell : cells) {
            rects.add(new RectF(cell.left * width, cell.top * height, cell.right * width, cell.bottom * height));
        }
        return rects;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Template && thumbPath.equals(((Template) other).thumbPath);
    }

    @Override
    public int hashCode() {
        return thumbPath.hashCode();
    }
}
