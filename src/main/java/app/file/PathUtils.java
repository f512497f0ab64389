package app.file;

import java.io.File;

/**
 * Path arithmetic for media files and album folders.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The last path segment, extension included: "/a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** The name of the folder the file is in: "/a/b/c.jpg" gives "b"; "" without a parent. */
    public static String getParentName(String path) {
        String parent = path == null ? null : new File(path).getParent();
        return parent == null ? "" : new File(parent).getName();
    }

    /** The media store's bucket id of a folder: the hashCode of its lower-cased path, no trailing slash. */
    public static int getFolderKey(String folderPath) {
        return new File(folderPath).getPath().toLowerCase().hashCode();
    }

    /**
     * The file's name inside folder; when a file of that name is already there, " (n)" goes before
     * the extension with the first free n.
     */
    public static String replaceFolder(String path, String folder) {
        String name = getFileName(path);
        File target = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; target.exists() && !target.getPath().equals(path); i++) {
            target = new File(folder, base + " (" + i + ")" + ext);
        }
        return target.getPath();
    }

    /** The path with its name replaced and its extension kept: ("/a/cat.jpg", "dog") gives "/a/dog.jpg". */
    public static String renamePath(String path, String newName) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return new File(new File(path).getParent(), newName + (dot > 0 ? name.substring(dot) : "")).getPath();
    }

    /** The app package whose Android/data or Android/media folder holds the path, or null. */
    public static String getPackageForPath(String path) {
        for (String marker : new String[]{"/Android/data/", "/Android/media/"}) {
            int i = path == null ? -1 : path.indexOf(marker);
            if (i >= 0) {
                String rest = path.substring(i + marker.length());
                int slash = rest.indexOf('/');
                return slash > 0 ? rest.substring(0, slash) : null;
            }
        }
        return null;
    }
}
