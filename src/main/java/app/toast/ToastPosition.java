package app.toast;

/** Where a toast shows on the screen. */
public class ToastPosition {
    int gravity;
    int yOffset;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Distance in px from the edge the gravity names. */
    public ToastPosition setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}
