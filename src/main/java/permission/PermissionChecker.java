package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.alert.AlertHelper;

/**
 * Runtime permission checks and requests. A request's answer comes back through the activity's
 * onRequestPermissionsResult, which hands it to onRequestPermissionsResult here: receivers that
 * are PermissionCallbacks get onPermissionResult(code, granted) when anything was granted,
 * otherwise onPermissionDenied(code, denied).
 */
public final class PermissionChecker {

    public interface PermissionCallbacks {
        void onPermissionResult(int requestCode, List perms);

        void onPermissionDenied(int requestCode, List perms);
    }

    private PermissionChecker() {
    }

    /** True only when every permission is granted (and for none at all). */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already granted: the grant is reported at once. A refused permission with a rationale:
     * the rationale shows first; its positive button asks, its negative one reports a denial.
     * Otherwise the system prompt is shown.
     */
    public static void requestPermissions(PermissionRequest request) {
        Activity host = request.host;
        if (hasPermissions(host, request.permissions)) {
            int[] results = new int[request.permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(request.requestCode, request.permissions, results, host);
            return;
        }
        AlertHelper.Builder rationale = request.rationale;
        if (rationale != null && shouldShowRationale(host, request.permissions)) {
            rationale.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(host, request.permissions, request.requestCode);
            };
            rationale.negativeListener = (dialog, which) -> {
                dialog.dismiss();
                int[] results = new int[request.permissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = hasPermissions(host, request.permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                onRequestPermissionsResult(request.requestCode, request.permissions, results, host);
            };
            AlertHelper.show(host, rationale);
            return;
        }
        ActivityCompat.requestPermissions(host, request.permissions, request.requestCode);
    }

    private static boolean shouldShowRationale(Activity host, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionResult(requestCode, granted);
            } else if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionDenied(requestCode, denied);
            }
        }
    }
}
