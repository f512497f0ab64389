/*
 * Handles the choices made in the album picker that the merge button opens. Choosing to add an
 * album passes the held image list to the activity's new-album name dialog. Choosing an existing
 * album first drops the images already in that album, then asks for confirmation, moves the rest
 * there, and clears the activity's album selection if the move succeeds.
 */
package com.prisario.gallery.activity;

import app.dialog.AlbumPickDialog;
import app.dialog.MessageDialog4;

import app.common.ImageActions;

import app.ids.StringRes;

import app.util.ListUtil;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

class AlbumOptionCallback implements AlbumPickDialog.AlbumPickListener {
    @Override
    public void onAddAlbum() {
        OtherAlbumActivity.openNewFileDialog(activity, list);
    }

    @Override
    public void onAlbumSelected(final GroupEntity entity) {
        // This changes the list held by this callback, so a later add-album choice receives the
        // shortened list. Example: if the target bucket id is 7, every image whose bucket id is 7
        // is dropped before the move.
        ListUtil.removeIf(list, image -> ((ImageEntity) image).getBucketId() == entity.getBucketId());
        String title = activity.getResources().getString(StringRes.moveTitle);
        String message = activity.getResources().getString(StringRes.moveMessage);
        (new MessageDialog4(activity, title, message, view ->
                ImageActions.moveToAlbum(activity, list, entity, result -> {
                    if (result) {
                        OtherAlbumActivity.getAdapter(activity).deselectAll();
                    }
                }))).show();
    }
    final OtherAlbumActivity activity;
    final List list;
    AlbumOptionCallback(OtherAlbumActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }
}
