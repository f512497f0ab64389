/*
 * Per-item listener for restore moves. Before each item, onItemPrepare sets the target to
 * AppDirs.getRecyclePath of the current and original paths. After a successful move,
 * onItemCompleted adopts that target as the path and records the entity in HideDBManager. It then
 * drops the AlbumDataManager row under the old path and registers the new path with MediaSync. A
 * failed item changes nothing.
 */
package app.common;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import app.data.HideDBManager;
import app.data.ImageValues;
import app.database.AlbumDataManager;
import app.listener.OperationListener;
import app.operation.OperationItem;
import app.storage.AppDirs;
import app.task.MediaSync;

class MoveResultListener implements OperationListener {
    @Override
    public void onItemCompleted(Context context, OperationItem item, boolean success) {
        if (success) {
            ImageEntity entity = (ImageEntity) item.getData();
            // The old path must be read before setPath replaces it, because the AlbumDataManager
            // row is deleted by that old path.
            String oldPath = entity.getPath();
            String newPath = entity.getTargetPath();
            entity.setPath(newPath);
            HideDBManager.getInstance().insertImage(entity);
            AlbumDataManager.getInstance().deleteByPath(oldPath);
            MediaSync.getInstance().insertPath(newPath, ImageValues.fromImage(entity));
        }
    }

    @Override
    public void onItemPrepare(Context context, OperationItem item) {
        ImageEntity entity = (ImageEntity) item.getData();
        entity.setTargetPath(AppDirs.getRecyclePath(entity.getPath(), entity.getOriginalPath()));
    }
}
