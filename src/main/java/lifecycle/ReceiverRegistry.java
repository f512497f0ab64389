/*
 * Registers a broadcast receiver. On API 33 and later it passes the exported or not-exported flag
 * the caller chose; on earlier versions it uses the plain two-argument call.
 */
package lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Registers broadcast receivers with the export flag that Android 13 and later require. */
public final class ReceiverRegistry {
    private ReceiverRegistry() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions take no such flag.
            context.registerReceiver(receiver, filter);
        }
    }
}
