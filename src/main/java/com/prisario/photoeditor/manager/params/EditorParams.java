/*
 * Carries the single-photo editor's inputs across an intent as a Parcelable. The superclass writes
 * and reads the shared PhotoParams fields first, then this class appends the one ImageEntity it
 * adds.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.gallery.entity.ImageEntity;

/** Parameters of the single-photo editor: the photo to edit; travels in its intent under TAG. */
public class EditorParams extends PhotoParams<EditorParams> {
    public static final String TAG = "EditorParams";
    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel in) {
            return new EditorParams(in);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };
    private ImageEntity imageEntity;

    public EditorParams() {
    }

    protected EditorParams(Parcel in) {
        super(in);
        // This read must come after super(in), because writeToParcel writes the entity after every
        // superclass field and a Parcel is read back in write order.
        imageEntity = in.readParcelable(ImageEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(imageEntity, flags);
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        return this;
    }
}
