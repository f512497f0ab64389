/*
 * Offers to open a system settings screen. Confirm closes the dialog and launches settings for a
 * result, and cancel only closes it.
 */
package app.dialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import app.util.DeviceUtils;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.base.BaseDialog;

public class SettingsGuideDialog extends BaseDialog {
    public SettingsGuideDialog(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.dialogSettingsGuide, null);
        TextView tvSetting = (TextView) inflate.findViewById(ResourceIds.buttonConfirm);
        TextView tvCancel = (TextView) inflate.findViewById(ResourceIds.buttonCancel);
        // The launch uses startActivityForResult with request code 2008, so the result comes back
        // to the activity tagged with that code.
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the launch, so it is gone even if both attempts
                // fail.
                dismiss();
                Intent intent;
                // If the first screen can't be launched, the general settings screen is tried once
                // more. A second failure is only printed.
                try {
                    // DeviceUtils decides between the general settings screen and the security
                    // settings screen.
                    intent = new Intent(DeviceUtils.usesMainSettings() ? android.provider.Settings.ACTION_SETTINGS : android.provider.Settings.ACTION_SECURITY_SETTINGS);
                    ((BaseActivity) context).startActivityForResult(intent, 2008);
                } catch (Exception e) {
                    // Fall back to the main settings screen
                    try {
                        intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        ((BaseActivity) context).startActivityForResult(intent, 2008);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // Cancel closes the dialog without opening anything.
        tvCancel.setOnClickListener(view -> this.dismiss());
        return inflate;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
