/*
 * Fills the rename dialog with the current story's title and, on confirm, saves the new title off
 * the main thread. A blank name only shows a toast. A successful save posts EmptyEventT, shows a
 * toast and closes the dialog, while a failed save restores the old title in memory and shows a
 * toast.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.callback.AlbumNameInputCallback;

import util.KeyboardUtils;
import util.ToastUtils;

import app.data.HideDBManager;

import app.event.EmptyEventT;
import app.event.MainThreadEventBus;

import app.ids.StringRes;

import app.ids2.DialogResIds;

import executor.BackgroundExecutor;

class RenameInputListener implements AlbumNameInputCallback {

    final MemoryPreviewActivity activity;

    RenameInputListener(MemoryPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindEditText(EditText textView) {
        textView.setText(activity.getCurrentStory().getBucketName());
        textView.setHint(StringRes.title_name);
        textView.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(textView, activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String name) {
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtils.show(activity, activity.getString(StringRes.name_empty_toast));
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> {
            String oldName = activity.getCurrentStory().getBucketName();
            activity.getCurrentStory().setBucketName(name);
            if (HideDBManager.getInstance().updateStoryTitle(activity.getCurrentStory())) {
                MainThreadEventBus.getInstance().post(EmptyEventT.create());
                ToastUtils.show(activity, StringRes.rename_success);
                dialog.dismiss();
            } else {
                activity.getCurrentStory().setBucketName(oldName);
                ToastUtils.show(activity, DialogResIds.dialogTitleResId);
            }
        });
    }

}
