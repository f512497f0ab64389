/*
 * A callback interface that receives one selected string.
 */
package app.dialog;

public interface OnStringSelectedListener {
    void onSelected(String selectedString);
}
