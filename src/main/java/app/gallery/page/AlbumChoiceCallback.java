/*
 * Handles the choice made in the merge album picker. Adding a new album reopens the name dialog
 * with the same image list. Picking an existing album loads that album's images on the background
 * executor and removes them from the list so they are not moved again. A confirm dialog then moves
 * the remaining images and leaves select mode on success.
 */
package app.gallery.page;

import com.prisario.gallery.entity.GroupEntity;

import app.common.ImageActions;

import app.data.HideDBManager;

import app.dialog.AlbumPickDialog;
import app.dialog.MessageDialog4;

import app.ids.StringRes;

import java.util.List;

import executor.BackgroundExecutor;

class AlbumChoiceCallback implements AlbumPickDialog.AlbumPickListener {
    final AlbumGroupPage page;
    final List selected;

    AlbumChoiceCallback(AlbumGroupPage page, List selected) {
        this.page = page;
        this.selected = selected;
    }

    @Override
    public void onAddAlbum() {
        AlbumGroupPage.openAddToAlbumDialog(page, selected);
    }

    @Override
    public void onAlbumSelected(GroupEntity g) {
        BackgroundExecutor.getInstance().execute(() -> {
            List imgs = HideDBManager.getInstance().getAlbumImagesByType(g);
            page.activity.runOnUiThread(() -> {
                // Mutates the held list in place, so the move below gets only images not already
                // in the target album.
                selected.removeAll(imgs);
                String title = page.activity.getResources().getString(StringRes.mergeTitle);
                String content = page.activity.getResources().getString(StringRes.mergeMessage);
                MessageDialog4 dlg = new MessageDialog4(page.activity, title, content, v ->
                        ImageActions.moveToAlbum(page.activity, selected, g, success -> {
                            if (success) page.exitSelectMode();
                        })
                );
                dlg.show();
            });
        });
    }
}
