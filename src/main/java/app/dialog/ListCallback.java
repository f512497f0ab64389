/*
 * Callback that receives a list of results through onResult.
 */
package app.dialog;

import java.util.List;

public interface ListCallback {
    void onResult(List data);
}
