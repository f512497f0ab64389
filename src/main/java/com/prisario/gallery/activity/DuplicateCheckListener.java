/*
 * Lets the user put the images of the selected groups into an album they pick, or into a new one.
 * When an existing album is picked, a background thread drops the images that album already holds
 * from the shared list. The UI thread then asks for confirmation and moves what remains.
 */
package com.prisario.gallery.activity;

import app.dialog.AlbumPickDialog;
import app.dialog.MessageDialog4;

import com.prisario.gallery.entity.GroupEntity;

import app.common.ImageActions;

import executor.BackgroundExecutor;

import java.util.List;

import app.data.HideDBManager;

import app.ids.StringRes;

class DuplicateCheckListener implements AlbumPickDialog.AlbumPickListener {

    final GroupListActivity activity;
    final List list;

    DuplicateCheckListener(GroupListActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onAddAlbum() {
        GroupListActivity.showNewGroupDialog(activity, list);
    }

    @Override
    public void onAlbumSelected(GroupEntity groupEntity) {

        BackgroundExecutor.getInstance().execute(() -> {
            List imagesInAlbum = HideDBManager.getInstance().getAlbumImagesByType(groupEntity);
            // removeAll changes the caller's list in place, so the confirm step and moveToAlbum
            // only see images not already in the target album.
            list.removeAll(imagesInAlbum);
            activity.runOnUiThread(() -> {
                String title = activity.getResources().getString(StringRes.moveConfirmTitle);
                String content = activity.getResources().getString(StringRes.moveConfirmMessage);

                new MessageDialog4(activity, title, content, view -> {
                    ImageActions.moveToAlbum(activity, list, groupEntity, success -> {
                        if (success) {
                            // Selection mode is left only when the move reports success.
                            activity.groupSelector.exitSelect();
                        }
                    });

                }).show();
            });
        });
    }
}
