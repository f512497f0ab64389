/*
 * Freestyle screen's intent parameters with no fields of its own, so its Parcel form is exactly
 * the PhotoParams fields, and CREATOR rebuilds it through a constructor that only calls super.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/** Parameters of the Freestyle screen; travels in its intent under TAG. */
public class FreestyleParams extends PhotoParams<FreestyleParams> {
    public static final String TAG = "FreestyleParams";
    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel in) {
            return new FreestyleParams(in);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };

    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);
    }
}
