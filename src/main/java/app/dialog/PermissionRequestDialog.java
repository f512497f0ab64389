/*
 * Shows a prompt whose OK button closes it and asks the system for the permissions BaseActivity
 * lists; cancel only closes.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import media.album.photo.gallery.R;
import app.base.BaseDialog;

import com.prisario.gallery.base.BaseActivity;

public class PermissionRequestDialog extends BaseDialog {

    public PermissionRequestDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_request_dialog, null);
        view.findViewById(R.id.message_dialog_ok).setOnClickListener(v -> {
            dismiss();
            // The context must be an Activity or this cast throws; the result comes back to that
            // activity's onRequestPermissionsResult with request code 2000.
            ActivityCompat.requestPermissions((Activity) context, BaseActivity.getRequiredPermissions(), 2000);
        });
        view.findViewById(R.id.message_dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
