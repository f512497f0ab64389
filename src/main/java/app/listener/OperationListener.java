package app.listener;

import android.content.Context;

import app.operation.OperationItem;

/**
 * Told about each item of a FileOperationTask, on the operation's thread: before its file work
 * (set its target there) and after it.
 */
public interface OperationListener {
    void onItemPrepare(Context context, OperationItem item);

    void onItemCompleted(Context context, OperationItem item, boolean success);
}
