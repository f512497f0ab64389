package app.callback;

/**
 * Told which option (1 or 2) of a two-option dialog was picked.
 */
public interface ChoiceCallback {
    void onChoice(int choice);
}
