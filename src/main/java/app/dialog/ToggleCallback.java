/*
 * A callback pair: isChecked reports the current state, and onChanged receives the new state.
 */
package app.dialog;

public interface ToggleCallback {
    boolean isChecked();

    void onChanged(boolean isChecked);
}
