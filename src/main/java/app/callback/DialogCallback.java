package app.callback;

/**
 * Options a screen hands to the dialogs and file operations it starts.
 */
public interface DialogCallback {
    /** True when the caller's screen is immersive: the dialog keeps the navigation bar hidden. */
    boolean isChecked();
}
