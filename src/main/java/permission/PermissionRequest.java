/*
 * Carries the inputs of one PermissionChecker.requestPermissions call. The builder fixes the host,
 * code and permissions when it is constructed, and the rationale is optional. build copies all
 * four into a request whose fields cannot be reassigned afterwards.
 */
package permission;

import android.app.Activity;

import app.alert.AlertHelper;

/** A runtime permission request: host activity, request code, permissions, optional rationale. */
public final class PermissionRequest {
    /**
     * Package-private so PermissionChecker reads these fields directly; there are no getters.
     */
    final Activity host;
    final int requestCode;
    final String[] permissions;
    final AlertHelper.Builder rationale;

    private PermissionRequest(PermissionRequestBuilder builder) {
        host = builder.host;
        requestCode = builder.requestCode;
        // This is the builder's array itself, not a copy; if the caller passed an array to the
        // varargs constructor, later changes to that array show up here.
        permissions = builder.permissions;
        // Null makes PermissionChecker skip the rationale step and go straight to the system
        // prompt.
        rationale = builder.rationale;
    }

    public static final class PermissionRequestBuilder {
        private final Activity host;
        private final int requestCode;
        private final String[] permissions;
        private AlertHelper.Builder rationale;

        public PermissionRequestBuilder(Activity host, int requestCode, String... permissions) {
            this.host = host;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /** Shown (its buttons replaced) before asking again for a permission the user refused. */
        public PermissionRequestBuilder setRationale(AlertHelper.Builder rationale) {
            // Only the reference is kept, so PermissionChecker's replacement of the positive and
            // negative listeners changes the caller's builder object.
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
