package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the photo picker does with the chosen photos: returns them to its caller, the first under
 * "key_selected_photo" and all of them under "key_selected_photos". Parcelable so it can travel
 * in the picker's intent.
 */
public class PhotoSelectCallback implements Parcelable {
    public static final Creator<PhotoSelectCallback> CREATOR = new Creator<PhotoSelectCallback>() {
        @Override
        public PhotoSelectCallback createFromParcel(Parcel in) {
            return new PhotoSelectCallback();
        }

        @Override
        public PhotoSelectCallback[] newArray(int size) {
            return new PhotoSelectCallback[size];
        }
    };

    public void onPhotosSelected(Activity activity, List<ImageEntity> photos) {
        Intent data = new Intent().putExtra("key_selected_photo", photos.get(0))
                .putParcelableArrayListExtra("key_selected_photos", new ArrayList<>(photos));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
