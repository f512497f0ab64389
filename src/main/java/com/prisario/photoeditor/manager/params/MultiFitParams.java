/*
 * MultiFit screen's intent parameters with no fields of its own; its Parcel holds just the
 * PhotoParams fields, which CREATOR reads back through the superclass constructor.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/** Parameters of the MultiFit screen; travels in its intent under TAG. */
public class MultiFitParams extends PhotoParams<MultiFitParams> {
    public static final String TAG = "MultiFitParams";
    public static final Creator<MultiFitParams> CREATOR = new Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel in) {
            return new MultiFitParams(in);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };

    public MultiFitParams() {
    }

    protected MultiFitParams(Parcel in) {
        super(in);
    }
}
