/*
 * Shows an android.app permission dialog for an Activity. The dialog is a SpecialPermissionDialog
 * for SPECIAL types and a NormalPermissionDialog otherwise. Its arguments come from the base
 * class's createArguments, and the callback runs through the dialog's action.
 */
package app.dialog3;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.List;

import action.FragmentAction;
import dialog.NormalPermissionDialog;
import dialog.PermissionDialog;
import dialog.SpecialPermissionDialog;
import permission.PermissionType;
import request.RequestCodes;

public final class ActivityPermissionLauncher extends PermissionLauncher {

    public ActivityPermissionLauncher(Activity activity, FragmentManager manager) {
        super(activity, manager);
    }

    @Override
    public void requestPermissions(List permissions, PermissionType type, FragmentAction callback) {
        PermissionDialog fragment;
        if (type == PermissionType.SPECIAL) {
            fragment = new SpecialPermissionDialog();
        } else {
            fragment = new NormalPermissionDialog();
        }
        // Every type gets the encoded 65535 here; unlike the androidx launcher, no fallback code
        // is tried.
        int requestCode = RequestCodes.encode(65535);
        fragment.setArguments(createArguments(permissions, requestCode));
        // A retained fragment instance survives configuration changes, so the attached callback is
        // kept across rotation.
        fragment.setRetainInstance(true);
        fragment.setCancelable(true);
        fragment.setAction(callback);
        fragment.show((FragmentManager) getManager());
    }
}
