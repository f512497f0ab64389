/*
 * Parcelable pair of a ratio index and a CropView.CropInfo, so a crop can travel in a Bundle or
 * Intent and be reapplied. The int is written first and the info second, and CREATOR must read
 * them back in that same order.
 */
package com.lfj.crop;

import android.os.Parcel;
import android.os.Parcelable;

/** A crop to reapply: the index of its ratio in the ratio list and where the frame was. */
public class CropConfig implements Parcelable {
    public static final Creator<CropConfig> CREATOR = new Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel in) {
            // CropInfo's class loader is passed so the nested Parcelable can be found when
            // unparcelling.
            return new CropConfig(in.readInt(), in.readParcelable(CropView.CropInfo.class.getClassLoader()));
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
    private final int ratioIndex;
    private final CropView.CropInfo cropInfo;

    public CropConfig(int ratioIndex, CropView.CropInfo cropInfo) {
        this.ratioIndex = ratioIndex;
        this.cropInfo = cropInfo;
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public CropView.CropInfo getCropInfo() {
        return cropInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratioIndex);
        dest.writeParcelable(cropInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
