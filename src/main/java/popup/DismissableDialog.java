package popup;

/**
 * A popup the activity closes on Back or on a touch outside it, while it allows that.
 */
public interface DismissableDialog {
    boolean canDismiss();

    void onDismiss();
}
