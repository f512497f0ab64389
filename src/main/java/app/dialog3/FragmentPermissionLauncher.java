/*
 * The androidx counterpart of ActivityPermissionLauncher. It picks a WrappedFragment for SPECIAL
 * types and a SimpleFragment otherwise, builds its arguments with the base class's createArguments
 * and an encoded request code, and shows it through the base class's manager with the callback
 * attached.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import action.FragmentAction;
import app.fragment.MvpFragment;
import app.fragment.SimpleFragment;
import app.fragment.WrappedFragment;
import permission.PermissionType;
import request.RequestCodes;

public final class FragmentPermissionLauncher extends PermissionLauncher {

    public FragmentPermissionLauncher(FragmentActivity activity, FragmentManager manager) {
        super(activity, manager);
    }

    @Override
    public void requestPermissions(List permissions, PermissionType type, FragmentAction callback) {
        MvpFragment fragment;
        if (type == PermissionType.SPECIAL) {
            fragment = new WrappedFragment();
        } else {
            fragment = new SimpleFragment();
        }
        PermissionType dangerous = PermissionType.DANGEROUS;
        int requestCode;
        // Only DANGEROUS types try 65535 against the activity first. An IllegalArgumentException
        // alone selects 255, while success or any other exception keeps 65535. Other types use
        // 65535 directly.
        if (type == dangerous) {
            // Falls back to an 8-bit request code when the activity rejects a 16-bit one
            try {
                ((FragmentActivity) getActivity()).f(65535);
                requestCode = 65535;
            } catch (IllegalArgumentException e) {
                requestCode = 255;
            } catch (Exception e) {
                requestCode = 65535;
            }
        } else {
            requestCode = 65535;
        }
        fragment.setArguments(createArguments(permissions, RequestCodes.encode(requestCode)));
        fragment.setRetainInstance(true);
        fragment.setCancelable(true);
        fragment.setAction(callback);
        fragment.show((FragmentManager) getManager());
    }
}
