/*
 * Prefills the album-name dialog with a generated name and, on confirm, turns the typed name into
 * a new album entity. The name is generated on the background executor and then written into the
 * field on the UI thread. With no image list, the entity becomes the page's pending entity and the
 * picture-selection screen opens for it. With a list, those images are moved into the new album
 * and select mode ends.
 */
package app.gallery.page;

import android.app.Dialog;
import android.widget.EditText;

import app.callback.AlbumNameInputCallback;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.ImageActions;

import java.util.List;

import executor.BackgroundExecutor;

import util.KeyboardUtils;

class AddToAlbumCallback implements AlbumNameInputCallback {
    final AlbumGroupPage page;
    /**
     * May be null; onConfirm takes the picture-selection path when it is.
     */
    final List selected;

    AddToAlbumCallback(AlbumGroupPage page, List selected) {
        this.page = page;
        this.selected = selected;
    }

    @Override
    public void onBindEditText(EditText editText) {
        BackgroundExecutor.getInstance().execute(() -> {
            String name = AlbumNameHelper.newAlbumName(page.activity);
            page.activity.runOnUiThread(() -> {
                editText.setText(name);
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, page.activity);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String name) {
        dialog.dismiss();
        GroupEntity g = new GroupEntity();
        g.setAlbumPath(name);
        // Lower-casing first gives names that differ only in case, such as "Trips" and "trips",
        // the same bucket id.
        g.setBucketId(name.toLowerCase().hashCode());
        g.setBucketName(AlbumNameHelper.getNameFromPath(name));
        List targets = selected;
        if (targets == null) {
            // Stored so that the next load can scroll to the new album once it appears.
            AlbumGroupPage.setPendingEntity(page, g);
            AddSelectPictureActivity.start(page.activity, g, AppConfig.mediaScope);
        } else {
            ImageActions.moveToAlbum(page.activity, targets, g, null);
            page.exitSelectMode();
        }
    }
}
