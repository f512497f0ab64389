/*
 * Parcelable holder for the share screen's single home-button delegate. It is written and read
 * with writeParcelable/readParcelable, so the delegate's type must itself be Parcelable, and a
 * null delegate round-trips as null.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.IGoHomeDelegate;

/** What the share screen after a save needs: where its home button leads. */
public class ShareParams implements Parcelable {
    public static final String TAG = "ShareParams";
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
    private IGoHomeDelegate goHomeDelegate;

    public ShareParams() {
    }

    protected ShareParams(Parcel in) {
        // This is the only field, so the read matches the single writeParcelable in writeToParcel.
        goHomeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public ShareParams setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(goHomeDelegate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
