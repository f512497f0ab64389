/*
 * Supplies the new-album dialog's callbacks for MoveToAlbumActivity. It fills the name field with
 * a generated name computed on a background thread and applied on the UI thread. On confirm, it
 * builds a GroupEntity from the chosen path and copies or moves the owner's selected images into
 * it.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.widget.EditText;

import app.callback.AlbumNameInputCallback;

import com.prisario.gallery.entity.GroupEntity;

import util.KeyboardUtils;

import app.common.AlbumNameHelper;
import app.common.ImageActions;

import executor.BackgroundExecutor;

class NewAlbumCallback implements AlbumNameInputCallback {
    final MoveToAlbumActivity owner;

    NewAlbumCallback(MoveToAlbumActivity activity) {
        owner = activity;
    }

    @Override
    public void onBindEditText(final EditText editText) {
        BackgroundExecutor.getInstance().execute(() -> {
            final String name = AlbumNameHelper.newAlbumName(owner);
            owner.runOnUiThread(() -> {
                editText.setText(name);
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, owner);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String albumPath) {
        dialog.dismiss();
        GroupEntity entity = new GroupEntity();
        entity.setAlbumPath(albumPath);
        entity.setBucketName(AlbumNameHelper.getNameFromPath(albumPath));
        // The owner is passed as the callback, so its onResult sets RESULT_OK and finishes once
        // the copy or move reports back.
        if (owner.isCopy) {
            ImageActions.copyToAlbum(owner, owner.selectedImages, entity, owner);
        } else {
            ImageActions.moveToAlbum(owner, owner.selectedImages, entity, owner);
        }
    }
}
