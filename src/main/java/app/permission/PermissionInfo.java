package app.permission;

/**
 * A special (settings-granted) permission of the phone maker's system, e.g. TYPE_SHORTCUT for
 * placing home-screen shortcuts on MIUI, with its state: STATUS_GRANTED, STATUS_DENIED or
 * STATUS_UNKNOWN (the system does not say).
 */
public class PermissionInfo {
    public static final int TYPE_SHORTCUT = 16;
    public static final int TYPE_BACKGROUND_START = 32;
    public static final int STATUS_GRANTED = 0;
    public static final int STATUS_DENIED = 1;
    public static final int STATUS_UNKNOWN = 2;

    private final int type;
    private final int status;

    PermissionInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    /** An entry of this type whose state has not been read. */
    public static PermissionInfo create(int type) {
        return new PermissionInfo(type, STATUS_UNKNOWN);
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
