/*
 * Gives the Collage screen its own parameter type. It adds no fields and no writeToParcel, so its
 * parcel holds only what PhotoParams writes.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/** Parameters of the Collage screen; travels in its intent under TAG. */
public class CollageParams extends PhotoParams<CollageParams> {
    public static final String TAG = "CollageParams";
    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel in) {
            return new CollageParams(in);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };

    public CollageParams() {
    }

    /**
     * Leaves all reading to PhotoParams(Parcel), mirroring the inherited writing.
     */
    protected CollageParams(Parcel in) {
        super(in);
    }
}
