package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told once the editor has saved its result, with the saved files' paths. Parcelable so it can
 * travel inside the editor's parameters.
 */
public interface IPhotoSaveListener extends Parcelable {
    void onPhotosSaved(List results);
}
