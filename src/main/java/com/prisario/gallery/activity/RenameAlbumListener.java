/*
 * Handles the rename dialog for a hidden album shown by AlbumPrivacyActivity. onBindEditText fills
 * the field with the current name and opens the keyboard. onConfirm trims the input and keeps the
 * dialog open for an empty name or one already in AlbumHelper.albumList. A valid name dismisses
 * the dialog, moves the album's images and renames the album record on the background executor,
 * then updates the title, the activity's album and posts PrivacyChangeEvent on the UI thread. For
 * example, "  Trip " becomes "Trip".
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.album.AlbumHelper;
import app.database.AlbumDataManager;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.callback.AlbumNameInputCallback;
import res.Strings;
import executor.BackgroundExecutor;
import util.KeyboardUtils;
import util.ToastUtils;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

class RenameAlbumListener implements AlbumNameInputCallback {
    final AlbumPrivacyActivity activity;
    final GroupEntity group;

    RenameAlbumListener(AlbumPrivacyActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onBindEditText(EditText editText) {
        editText.setText(group.getBucketName());
        editText.setSelectAllOnFocus(true);
        editText.setHint(Strings.albumNameHint);
        KeyboardUtils.showKeyboard(editText, activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String inputName) {
        String trimmed = inputName.trim();
        if (TextUtils.isEmpty(trimmed)) {
            ToastUtils.show(activity, Strings.albumNameHint);
            return;
        }
        if (AlbumHelper.containsBucketNameIn(trimmed, AlbumHelper.albumList)) {
            ToastUtils.show(activity, Strings.albumExistsHint);
            return;
        }
        dialog.dismiss();
        BackgroundExecutor.getInstance().execute(() -> {
            // Images are looked up by the old bucket name before anything is renamed. If the move
            // fails, the album record and the screen keep the old name.
            List imageList = AlbumDataManager.getInstance().getImagesInBucket(group.getBucketName());
            if (AlbumDataManager.getInstance().moveImagesToAlbum(imageList, trimmed)) {
                AlbumDataManager.getInstance().renameAlbum(group, trimmed);
                activity.runOnUiThread(() -> {
                    AlbumPrivacyActivity.getAlbumTitleView(activity).setText(trimmed);
                    AlbumPrivacyActivity.getGroupEntity(activity).setBucketName(trimmed);
                    MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                });
            }
        });
    }
}
