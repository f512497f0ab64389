package app.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * The phone maker's special permissions (see PermissionInfo). Only MIUI has them: there they
 * are app-ops read through AppOpsManager.checkOpNoThrow; elsewhere they count as granted.
 */
public final class PermissionHelper {
    private static final PermissionHelper INSTANCE = new PermissionHelper();
    /** MIUI's app-op numbers of the PermissionInfo types. */
    private static final int OP_INSTALL_SHORTCUT = 10017;
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public PermissionInfo query(Context context, int type) {
        if (!isMiui()) {
            return new PermissionInfo(type, PermissionInfo.STATUS_GRANTED);
        }
        int op = type == PermissionInfo.TYPE_SHORTCUT ? OP_INSTALL_SHORTCUT : OP_BACKGROUND_START_ACTIVITY;
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(ops, op, Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return new PermissionInfo(type, PermissionInfo.STATUS_GRANTED);
            }
            if (mode == AppOpsManager.MODE_IGNORED) {
                return new PermissionInfo(type, PermissionInfo.STATUS_DENIED);
            }
        } catch (Exception ignored) {
        }
        return new PermissionInfo(type, PermissionInfo.STATUS_UNKNOWN);
    }

    /**
     * Opens the page where the user grants the permission: MIUI's permission editor for this
     * app, else the app's system details page. False when neither could be opened.
     */
    public boolean request(Activity activity, PermissionInfo info) {
        if (isMiui()) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
