/*
 * Handles the create-album name dialog. A generated name is fetched on the background executor and
 * placed, fully selected, in the field on the UI thread. On confirm, the name becomes a new album
 * entity that the page keeps as pending, and the picture-selection screen opens for it before the
 * dialog is dismissed.
 */
package app.gallery.page;

import android.app.Dialog;
import android.widget.EditText;

import app.callback.AlbumNameInputCallback;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.common.AlbumNameHelper;
import app.common.AppConfig;

import executor.BackgroundExecutor;

import util.KeyboardUtils;

class CreateAlbumCallback implements AlbumNameInputCallback {
    final AlbumGroupPage page;

    CreateAlbumCallback(AlbumGroupPage page) {
        this.page = page;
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
        GroupEntity g = new GroupEntity();
        g.setAlbumPath(name);
        // Lower-casing first gives names such as "Trips" and "trips" the same bucket id.
        g.setBucketId(name.toLowerCase().hashCode());
        g.setBucketName(AlbumNameHelper.getNameFromPath(name));
        // Lets the page scroll to this album once a reload includes it.
        AlbumGroupPage.setPendingEntity(page, g);
        AddSelectPictureActivity.start(page.activity, g, AppConfig.mediaScope);
        dialog.dismiss();
    }
}
