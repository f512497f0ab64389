package app.operation;

import android.content.Context;
import android.net.Uri;

import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Deletes the entity's file; done once no file is left at its path. Where the app may not
 * delete the file directly (another app's media on Android 10+), the media store deletes it.
 */
public class DeleteItem extends OperationItem {
    public DeleteItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    public int getOperationType() {
        return OperationParam.TYPE_DELETE;
    }

    @Override
    public boolean execute(Context context) {
        File file = new File(entity.getPath());
        if (file.delete() || !file.exists()) {
            return true;
        }
        Uri uri = getMediaUri(context);
        if (uri != null) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (RuntimeException ignored) {
                // not allowed: the file stays
            }
        }
        return !file.exists();
    }
}
