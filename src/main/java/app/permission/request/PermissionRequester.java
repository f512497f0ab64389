/*
 * Collects permission names, optionally shows a rationale dialog, then runs one system prompt
 * through the activity's result registry and splits the answer into granted and denied lists for
 * the callback. The permission list is shared by the rationale step, the prompt and the result
 * split, so all three see the same order.
 */
package app.permission.request;


import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.permission.rationale.RationaleHandler;

/**
 * Fluent runtime-permission request: with(activity).permissions(list).rationale(handler)
 * .onResult(callback). onResult starts it: if a listed permission was refused before and a
 * rationale handler is set, the handler shows first (cancelling it reports all as denied); then
 * the system prompt is shown and the callback gets the granted and the denied permissions.
 */
public final class PermissionRequester {

    public interface ResultCallback {
        void onResult(List<String> granted, List<String> denied);
    }

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private RationaleHandler rationale;

    private PermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(ComponentActivity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permissions(List permissions) {
        // Each element must be a String, or the cast throws ClassCastException; names are
        // appended, so duplicates stay.
        for (Object permission : permissions) {
            this.permissions.add((String) permission);
        }
        return this;
    }

    public PermissionRequester rationale(RationaleHandler handler) {
        rationale = handler;
        return this;
    }

    public void onResult(ResultCallback callback) {
        boolean refusedBefore = false;
        // The flags are OR-ed, so one permission the system wants explained is enough to show the
        // rationale.
        for (String permission : permissions) {
            refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (rationale != null && refusedBefore) {
            // Cancel reports nothing granted and a copy of every requested permission as denied,
            // with no prompt.
            rationale.show(activity, permissions, () -> launch(callback),
                    () -> callback.onResult(new ArrayList<>(), new ArrayList<>(permissions)));
        } else {
            launch(callback);
        }
    }

    private void launch(ResultCallback callback) {
        // identityHashCode gives each requester its own registry key.
        String key = "permission_requester_" + System.identityHashCode(this);
        // The one-slot array lets the result lambda reach the launcher that register returns,
        // which a lambda cannot do with a local variable that is not yet assigned.
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    // Walks the requested list, not the result map, so a permission absent from
                    // the map (get returns null) counts as denied.
                    for (String permission : permissions) {
                        (Boolean.TRUE.equals(result.get(permission)) ? granted : denied).add(permission);
                    }
                    callback.onResult(granted, denied);
                });
        holder[0].launch(permissions.toArray(new String[0]));
    }
}
