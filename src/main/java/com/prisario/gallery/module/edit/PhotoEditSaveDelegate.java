package com.prisario.gallery.module.edit;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Parcel;

import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.List;

import app.util.AppHolder;
import data.MediaRepository;

/**
 * The gallery's side of an edit started from one of its photos (originalPath): the saved files
 * go into the media store and the gallery loads them; the share step after the save runs at once.
 */
public class PhotoEditSaveDelegate implements IGoShareDelegate, IPhotoSaveListener {
    public static final Creator<PhotoEditSaveDelegate> CREATOR = new Creator<PhotoEditSaveDelegate>() {
        @Override
        public PhotoEditSaveDelegate createFromParcel(Parcel in) {
            return new PhotoEditSaveDelegate(in.readString());
        }

        @Override
        public PhotoEditSaveDelegate[] newArray(int size) {
            return new PhotoEditSaveDelegate[size];
        }
    };
    private final String originalPath;

    public PhotoEditSaveDelegate(String originalPath) {
        this.originalPath = originalPath;
    }

    /** A save over the original reloads changed rows; new copies only need the new rows. */
    @Override
    public void onPhotosSaved(List results) {
        String[] paths = (String[]) results.toArray(new String[0]);
        boolean overwritten = results.contains(originalPath);
        MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(), paths, null, (path, uri) -> {
            if (overwritten) {
                MediaRepository.getInstance().reload();
            } else {
                MediaRepository.getInstance().refresh();
            }
        });
    }

    @Override
    public void goShare(Activity activity, Runnable shareAction) {
        shareAction.run();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPath);
    }
}
