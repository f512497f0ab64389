/*
 * Holds the inputs shared by every editor screen and flattens them to a Parcel so they can ride in
 * an intent. writeToParcel writes six fields in a fixed order and the Parcel constructor reads
 * them in that same order. Subclasses extend both ends by calling super first and then handling
 * their own fields. The setters return the concrete subtype through self(), so a chain of calls
 * keeps the subclass type.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoHomeDelegate;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.model.draft.DraftEntity;

import java.util.List;

/**
 * What every editor screen receives: the photos (or a draft to reopen), the output folder and the
 * callbacks for save, share and home. T is the concrete type, so the setters chain. Written to a
 * Parcel in field order; subclasses append their own fields after these.
 */
public abstract class PhotoParams<T extends PhotoParams<T>> implements Parcelable {
    private List<ImageEntity> photos;
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;
    private IGoShareDelegate goShareDelegate;
    private IGoHomeDelegate goHomeDelegate;
    private DraftEntity draftEntity;

    protected PhotoParams() {
    }

    /**
     * Each read must mirror writeToParcel one for one (photos, outputDir, the three delegates,
     * draftEntity). Reordering either side shifts every later field.
     */
    protected PhotoParams(Parcel in) {
        photos = in.createTypedArrayList(ImageEntity.CREATOR);
        outputDir = in.readString();
        // writeParcelable only takes a Parcelable, so each delegate type stored here must be one.
        // Its class is resolved through the interface's class loader.
        photoSaveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        goShareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        goHomeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
        draftEntity = in.readParcelable(DraftEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(outputDir);
        dest.writeParcelable(photoSaveListener, flags);
        dest.writeParcelable(goShareDelegate, flags);
        dest.writeParcelable(goHomeDelegate, flags);
        dest.writeParcelable(draftEntity, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * The unchecked cast holds only while each subclass passes itself as T, as EditorParams,
     * FreestyleParams and MultiFitParams do. It lets new
     * EditorParams().setPhotos(list).setImageEntity(e) compile, because setPhotos returns
     * EditorParams rather than PhotoParams.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public List<ImageEntity> getPhotos() {
        return photos;
    }

    public T setPhotos(List<ImageEntity> photos) {
        this.photos = photos;
        return self();
    }

    public String getOutputDir() {
        return outputDir;
    }

    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return self();
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    public T setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return self();
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    public T setGoShareDelegate(IGoShareDelegate goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return self();
    }

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public T setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return self();
    }

    public DraftEntity getDraftEntity() {
        return draftEntity;
    }

    public T setDraftEntity(DraftEntity draftEntity) {
        this.draftEntity = draftEntity;
        return self();
    }
}
