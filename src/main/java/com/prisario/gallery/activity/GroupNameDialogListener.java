/*
 * Supplies the name dialog used to create a new album inside the current group. onBindEditText
 * fills in a default name worked out on a background thread, then selects it and shows the
 * keyboard. onConfirm builds a GroupEntity from the typed name, under the current directory. It
 * then opens image picking when no images were passed, or moves the passed images straight into
 * the new album.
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

import java.util.List;

class GroupNameDialogListener implements AlbumNameInputCallback {


    final GroupListActivity owner;
    final List selectedImages;

    GroupNameDialogListener(GroupListActivity owner, List selectedImages) {
        this.owner = owner;
        this.selectedImages = selectedImages;
    }

    @Override
    public void onBindEditText(final EditText editText) {

        BackgroundExecutor.getInstance().execute(() -> {
            String groupName = AlbumNameHelper.getDefaultName(owner);
            owner.runOnUiThread(() -> {
                // The field is filled only after the default name is ready, and the text is
                // selected so typing replaces it.
                editText.setText(groupName);
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, owner);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String name) {
        dialog.dismiss();
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setAlbumPath(name);
        // The bucket id is the hash of the lowercased name, so "Trip" and "TRIP" get the same id.
        groupEntity.setBucketId(name.toLowerCase().hashCode());
        groupEntity.setBucketName(AlbumNameHelper.getNameFromPath(name));
        groupEntity.setParentId(owner.groupDirectory.getGroupEntity().getGroupId());
        // A null list comes from creating an empty album, so images are picked next; otherwise the
        // given images are moved and selection ends.
        if (selectedImages == null) {
            AddSelectPictureActivity.start(owner, groupEntity, owner.groupIndex);
        } else {
            ImageActions.moveToAlbum(owner, selectedImages, groupEntity, null);
            owner.groupSelector.exitSelect();
        }
    }
}
