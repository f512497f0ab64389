/*
 * Handles the new-album name dialog for MoveToPrivacyAlbumActivity. It prefills and focuses the
 * text field and checks the typed name against the activity's loaded groups. For a valid name it
 * moves the activity's pending item list into a new album on a background thread. Results return
 * to the UI thread: on success it posts an event, sets the result and closes the activity, and on
 * failure it shows a toast.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.callback.AlbumNameInputCallback;

import util.KeyboardUtils;
import util.ToastUtils;

import app.album.AlbumHelper;

import app.database.AlbumDataManager;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;

import app.ids.StringRes;

import executor.BackgroundExecutor;

class CreateAlbumCallback implements AlbumNameInputCallback {

    /**
     * Reached for its allGroups, used for the default name and the duplicate check, and its
     * moveList, which holds the items to move.
     */
    final MoveToPrivacyAlbumActivity activity;
    CreateAlbumCallback(MoveToPrivacyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindEditText(EditText editText) {
        // The field is prefilled with a name AlbumHelper builds from the activity's current
        // groups, and select-all on focus lets the user replace it with one keystroke.
        editText.setText(AlbumHelper.getNewAlbumNameFor(activity, activity.allGroups));
        editText.setSelectAllOnFocus(true);
        editText.setHint(StringRes.albumNameHint);
        KeyboardUtils.showKeyboard(editText, activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String str) {
        String inputString = str.trim();
        // An empty or duplicate name only shows a toast and leaves the dialog open so the user can
        // retry; the duplicate check compares the trimmed name with allGroups.
        if (TextUtils.isEmpty(inputString)) {
           ToastUtils.show(activity, StringRes.albumNameHint);
        } else if (AlbumHelper.containsBucketNameIn(inputString, activity.allGroups)) {
           ToastUtils.show(activity, StringRes.albumNameExists);
        } else {
            dialog.dismiss();
            BackgroundExecutor.getInstance().execute(() -> {
                if (AlbumDataManager.getInstance().moveToAlbum(activity.moveList, inputString)) {
                    // The album is registered only after the move succeeds, so a failed move adds
                    // no album entry.
                    AlbumDataManager.getInstance().addAlbum(inputString);

                    activity.runOnUiThread(() -> {
                        int messageId = activity.moveList.size() > 1 ? StringRes.movedItemsPlural : StringRes.movedItemsSingular;
                        ToastUtils.show(activity, activity.getString(messageId, activity.moveList.size()));
                        MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                        activity.setResult(MoveToPrivacyAlbumActivity.RESULT_OK);
                        activity.finish();
                    });

                } else {
                    activity.runOnUiThread(() ->
                           ToastUtils.show(activity, StringRes.moveFailed));
                }
            });
        }
    }
}
