package app.store;

import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.common.StoragePaths;

/**
 * Items hidden by early versions, which kept them only as files in the hidden folder, with no
 * table rows: read back from the folder so that the databases can take them in.
 */
public final class LegacyHideStore {
    private LegacyHideStore() {
    }

    public static List<ImageEntity> getAll() {
        List<ImageEntity> list = new ArrayList<>();
        File[] files = new File(StoragePaths.getHideFileDir()).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            ImageEntity entity = new ImageEntity();
            entity.setPath(file.getAbsolutePath());
            entity.setSize(file.length());
            entity.setDateTaken(file.lastModified());
            entity.setPrivateTime(file.lastModified());
            entity.setBucketName(file.getParentFile().getName());
            entity.setMediaType(mime != null && mime.startsWith("video/")
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            list.add(entity);
        }
        return list;
    }
}
