/*
 * Receives export dialog clicks; the secondary handler defaults to doing nothing.
 */
package app.dialog2;

public abstract class ExportOptionCallback {
    public abstract void onPrimaryClick();

    public void onSecondaryClick() {
    }
}
