package app.callback;

/**
 * The two actions of a two-action dialog; each returns true when the dialog should close.
 */
public interface ActionCallback {
    boolean firstAction();

    boolean secondAction();
}
