package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The app's own folder on external storage, with a trailing slash: the place that scoped
     * storage leaves writable without any permission.
     */
    public static String getRootPath() {
        File dir = AppHolder.getInstance().getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = AppHolder.getInstance().getContext().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** "/a/b/cat.jpg" gives "cat.jpg". */
    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** "/a/b/cat.jpg" (or "cat.jpg") gives "cat". */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "/a/b/cat.jpg" gives ".jpg" with the dot, "jpg" without; "" when the name has no suffix. */
    public static String getSuffix(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(withDot ? dot : dot + 1);
    }

    /** Makes the file and its folders; with recreate an existing file is emptied first. */
    public static boolean createFile(String path, boolean recreate) {
        File file = new File(path);
        if (file.exists()) {
            if (!recreate) {
                return true;
            }
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Free RAM in bytes. */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Roots of the storage volumes the app can see, the primary (internal) one first. */
    public static List<String> getStorageRoots(Context context) {
        List<String> roots = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            int index = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android/data/");
            if (index > 0) {
                roots.add(dir.getAbsolutePath().substring(0, index));
            }
        }
        return roots;
    }

    /** The root of the storage volume holding path (only a mounted one if asked), or null. */
    public static String getStorageRoot(String path, boolean mountedOnly) {
        if (path == null) {
            return null;
        }
        for (String root : getStorageRoots(AppHolder.getInstance().getContext())) {
            if ((path.equals(root) || path.startsWith(root + "/"))
                    && (!mountedOnly || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(root))))) {
                return root;
            }
        }
        return null;
    }

    /** Whether path lies on a secondary (removable) volume, not the primary storage. */
    public static boolean isSdCardPath(String path) {
        String root = getStorageRoot(path, false);
        List<String> roots = getStorageRoots(AppHolder.getInstance().getContext());
        return root != null && roots.indexOf(root) > 0;
    }

    public static StorageInfo getStorageInfo(String path) {
        StatFs stat = new StatFs(path);
        return new StorageInfo(path, stat.getTotalBytes());
    }

    public static class StorageInfo {
        public final String path;
        /** Total size in bytes. */
        public final long size;

        StorageInfo(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }
}
