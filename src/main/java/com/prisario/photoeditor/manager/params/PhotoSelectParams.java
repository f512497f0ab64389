/*
 * Parcelable settings for opening the photo picker, carried under TAG. The picker reads back the
 * two ints in the order writeToParcel writes them: maxPhotoCount first, then openTag.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

/** How the editors' photo picker opens: how many photos it takes, and the tag of its caller. */
public class PhotoSelectParams implements Parcelable {
    public static final String TAG = "PhotoSelectParams";
    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel in) {
            return new PhotoSelectParams(in);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };
    /**
     * With no setMaxPhotoCount call, the picker is limited to one photo. openTag starts at 0.
     */
    private int maxPhotoCount = 1;
    private int openTag;

    public PhotoSelectParams() {
    }

    /**
     * The order must match writeToParcel. Swapping these two reads would exchange the count and
     * the tag.
     */
    protected PhotoSelectParams(Parcel in) {
        maxPhotoCount = in.readInt();
        openTag = in.readInt();
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public PhotoSelectParams setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
        return this;
    }

    public int getOpenTag() {
        return openTag;
    }

    public PhotoSelectParams setOpenTag(int openTag) {
        this.openTag = openTag;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxPhotoCount);
        dest.writeInt(openTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
