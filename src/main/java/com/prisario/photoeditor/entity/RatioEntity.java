package com.prisario.photoeditor.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import helper.RatioProvider;

/**
 * An aspect ratio to crop or lay out to, width:height. Position is its place in the ratio list.
 * A negative width means the photo's own ratio; the "free" entry has width and height 0. The
 * collage editors' custom entry changes its width and height (setWidth, setHeight).
 */
public class RatioEntity implements Parcelable {
    public static final Creator<RatioEntity> CREATOR = new Creator<RatioEntity>() {
        @Override
        public RatioEntity createFromParcel(Parcel in) {
            return new RatioEntity(in.readInt(), in.readFloat(), in.readFloat(), in.readString());
        }

        @Override
        public RatioEntity[] newArray(int size) {
            return new RatioEntity[size];
        }
    };
    private final int position;
    private float width;
    private float height;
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

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(name);
    }
}
