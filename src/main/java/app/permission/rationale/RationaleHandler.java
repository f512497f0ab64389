package app.permission.rationale;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import media.album.photo.gallery.R;

/**
 * Explains why photo and video access is needed before the system prompt is shown again for a
 * permission the user refused. OK goes on to the prompt; Cancel (or backing out) gives up.
 */
public class RationaleHandler {
    public void show(Activity activity, List<String> permissions, Runnable proceed, Runnable cancel) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> proceed.run())
                .setNegativeButton(android.R.string.cancel, (d, w) -> cancel.run())
                .show();
    }
}
