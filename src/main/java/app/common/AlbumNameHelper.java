package app.common;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import app.album.AlbumHelper;
import app.data.HideDBManager;
import app.file.PathUtils;
import app.storage.StorageAccess;
import app.util.AppHolder;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Names for new albums and groups, and what a media file's name and place tell about it (GIF,
 * motion photo, editable, hidden).
 */
public final class AlbumNameHelper {
    private AlbumNameHelper() {
    }

    /** (Re)loads the album list that default names and name checks read (AlbumHelper.bucketList). */
    public static void init() {
        AlbumHelper.bucketList = HideDBManager.getInstance().getCustomAlbums();
    }

    /** "New album n" with the first n no album uses; loads the album list when needed. */
    public static String newAlbumName(Context context) {
        if (AlbumHelper.bucketList == null) {
            init();
        }
        return AlbumHelper.getDefaultNewAlbumName(context);
    }

    /** "New group n" with the first n no album or group uses. */
    public static String getDefaultName(Context context) {
        if (AlbumHelper.bucketList == null) {
            init();
        }
        return AlbumHelper.getNewAlbumNameFor(context, AlbumHelper.bucketList);
    }

    /** The album name a folder path gives: its last segment. */
    public static String getNameFromPath(String path) {
        return PathUtils.getFileName(path);
    }

    /** The folder a new album of that name gets in the app's album directory. */
    public static File getAlbumFile(String name) {
        return new File(StoragePaths.getAlbumDir(), name);
    }

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isGif(String path) {
        return "gif".equals(extension(path));
    }

    public static boolean isGif(ImageEntity image) {
        return isGif(image.getPath());
    }

    public static boolean isAnimated(ImageEntity image) {
        return isGif(image);
    }

    /** Motion photos as cameras name them: MVIMG_*.jpg or *.MP.jpg / *_MP.jpg. */
    public static boolean isMotionPhoto(ImageEntity image) {
        String name = PathUtils.getFileName(image.getPath()).toUpperCase(Locale.ROOT);
        return name.startsWith("MVIMG_") || name.endsWith(".MP.JPG") || name.endsWith("_MP.JPG");
    }

    /** Formats the editor decodes and writes back. */
    private static boolean isSupportedPath(String path) {
        switch (extension(path)) {
            case "jpg": case "jpeg": case "png": case "webp": case "bmp": case "heic": case "heif": case "gif":
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupported(ImageEntity image) {
        return isSupportedPath(image.getPath());
    }

    /** A file that cannot be picked for a collage: unreadable or of a format the editor lacks. */
    public static boolean isRestricted(String path) {
        return path == null || !new File(path).canRead() || !isSupportedPath(path);
    }

    /** Still images of a supported format; GIFs and videos cannot be edited. */
    public static boolean canEdit(ImageEntity image) {
        return image.isImage() && isSupported(image) && !isGif(image);
    }

    /** A file inside a hidden folder (or hidden itself), which scans leave alone. */
    public static boolean isExcluded(String path) {
        return path == null || path.contains(File.separator + ".");
    }

    /** Favourites carry a badge on their thumbnail. */
    public static boolean hasBadge(ImageEntity image) {
        return image.isFavorite();
    }

    /** The type label a thumbnail shows: "GIF" for GIFs, "" otherwise. */
    public static String getLabel(ImageEntity image) {
        return isGif(image) ? "GIF" : "";
    }

    /** The album the file is in: its bucket name, or its folder name when the bucket has none. */
    public static String getAlbumName(ImageEntity image) {
        return TextUtils.isEmpty(image.getBucketName()) ? PathUtils.getParentName(image.getPath()) : image.getBucketName();
    }

    /** Trash items show their days left once they have a deletion time. */
    public static boolean needShowInfo(ImageEntity image) {
        return image.getDeleteTime() > 0;
    }

    /** Tells the system media scanner that the file at path was written, moved or renamed. */
    public static void notifyChanged(String path) {
        MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(), new String[]{path}, null, null);
    }

    /**
     * True when the files and the album folder may be written. Otherwise an activity context is
     * asked for storage access (request 2003) and false is returned.
     */
    public static boolean checkWritable(Context context, List<ImageEntity> items, String albumPath) {
        boolean needsGrant = MediaFileUtils.checkPathAccess(context, albumPath, true);
        for (int i = 0; i < items.size() && !needsGrant; i++) {
            needsGrant = MediaFileUtils.checkPathAccess(context, items.get(i).getPath(), true);
        }
        if (needsGrant && context instanceof Activity) {
            StorageAccess.requestAllFilesAccess((Activity) context, 2003);
        }
        return !needsGrant;
    }
}
