package com.prisario.photoeditor.entity;

import android.content.Context;

import helper.RatioProvider;

/**
 * An aspect ratio to crop or lay out to, width:height. Position is its place in the ratio list.
 * A negative width means the photo's own ratio; the "free" entry has width and height 0.
 */
public class RatioEntity {
    private final int position;
    private final float width;
    private final float height;
    private final String name;

    public RatioEntity(int position, float width, float height, String name) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /** The ratio at index of the standard list. */
    public static RatioEntity getRatioEntity(Context context, int index) {
        return (RatioEntity) RatioProvider.getRatios(context).get(index);
    }

    public int getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RatioEntity && ((RatioEntity) other).position == position
                && ((RatioEntity) other).width == width && ((RatioEntity) other).height == height;
    }

    @Override
    public int hashCode() {
        return position * 31 + Float.floatToIntBits(width) * 17 + Float.floatToIntBits(height);
    }
}
