/*
 * The field is prefilled with the source name plus _cut and fully selected on focus, so typing
 * replaces it. Save trims the text. It rejects an empty name with a toast and leaves the dialog
 * open. Otherwise it dismisses and passes the name on. Cancel only dismisses.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.entity.ImageEntity;

import app.base.BaseDialog;
import app.util.FileUtils;
import media.album.photo.gallery.R;
import util.ToastUtils;

/**
 * Asks for the name of a cut video, offering the source's name with "_cut"; the listener gets the
 * file name with ".mp4" added.
 */
public class SaveNameDialog extends BaseDialog {
    private final ImageEntity video;
    private final OnSaveListener listener;

    public interface OnSaveListener {
        void onSave(String name);
    }

    public SaveNameDialog(Context context, ImageEntity video, OnSaveListener listener) {
        super(context);
        this.video = video;
        this.listener = listener;
    }

    @Override
    protected boolean needsKeyboard() {
        // Asks the base dialog to bring up the keyboard for the name field.
        return true;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_cut_name, null);
        EditText input = view.findViewById(R.id.videoCutName);
        input.setText(FileUtils.getNameWithoutExtension(video.getPath()) + "_cut");
        input.setSelectAllOnFocus(true);
        view.findViewById(R.id.videoCutNameCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.videoCutNameSave).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(context, R.string.j2_name_empty);
                return;
            }
            dismiss();
            // Typing " trip " gives trip.mp4. A name the user already ended with .mp4 gets a
            // second one.
            listener.onSave(name + ".mp4");
        });
        return view;
    }
}
