package app.callback;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Drives a name-input dialog: fills its field once created, and decides what a confirmed name
 * does, including whether the dialog closes.
 */
public interface AlbumNameInputCallback {
    void onBindEditText(EditText editText);

    void onConfirm(Dialog dialog, String name);
}
