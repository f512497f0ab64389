/*
 * Carries the inputs for a stitch session across a Parcel: the chosen photos, an output directory,
 * and three callback objects for save, share and home actions. Callers fill it through chained
 * setters, then hand it on as a Parcelable. The receiving side rebuilds it through CREATOR, which
 * runs readFromParcel. writeToParcel and readFromParcel must keep the same field order, since a
 * Parcel is read back strictly in sequence.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoHomeDelegate;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.List;

public class StitchParams implements Parcelable {
    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel in) {
            return new StitchParams(in);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };
    public static final String TAG = "StitchParams";
    private List<ImageEntity> photos;

    private String outputDir;

    private IPhotoSaveListener photoSaveListener;

    private IGoShareDelegate goShareDelegate;

    private IGoHomeDelegate goHomeDelegate;

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    public List<ImageEntity> getPhotos() {
        return photos;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, and a null photo list comes
     * back as null. Each callback is looked up with its interface's class loader so that its
     * concrete Parcelable class can be found.
     */
    public void readFromParcel(Parcel dest) {
        photos = dest.createTypedArrayList(ImageEntity.CREATOR);
        outputDir = dest.readString();
        photoSaveListener = dest.readParcelable(IPhotoSaveListener.class.getClassLoader());
        goShareDelegate = dest.readParcelable(IGoShareDelegate.class.getClassLoader());
        goHomeDelegate = dest.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    /**
     * Each setter returns this so a caller can chain them, e.g. new
     * StitchParams().setPhotos(list).setOutputDir(dir).
     */
    public StitchParams setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return this;
    }

    public StitchParams setGoShareDelegate(IGoShareDelegate goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return this;
    }

    public StitchParams setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public StitchParams setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return this;
    }

    public StitchParams setPhotos(List<ImageEntity> photos) {
        this.photos = photos;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because the callbacks are passed to writeParcelable, each delegate type must itself be
        // Parcelable. A null callback is written as null and read back as null.
        dest.writeTypedList(photos);
        dest.writeString(outputDir);
        dest.writeParcelable(photoSaveListener, flags);
        dest.writeParcelable(goShareDelegate, flags);
        dest.writeParcelable(goHomeDelegate, flags);
    }

    public StitchParams() {
    }

    protected StitchParams(Parcel in) {
        readFromParcel(in);
    }
}
