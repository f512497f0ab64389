/*
 * Saves by file path: openOutputStream creates missing folders and opens path plus ".tmp", and
 * close renames that temp file onto the real path only for a successful save, so a partly written
 * image does not appear under the final name.
 */
package app.save;

import android.media.MediaScannerConnection;

import app.util.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes the file by path through a temporary file, then has the media scanner add it. */
public class LegacyStrategy extends SaveStrategy {
    public LegacyStrategy(FileSaver fileSaver) {
        super(fileSaver);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        File file = new File(fileSaver.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(tempFile(file));
    }

    private static File tempFile(File file) {
        return new File(file.getPath() + ".tmp");
    }

    @Override
    public void close(OutputStream outputStream, boolean saved) {
        // The stream is closed before the rename so all bytes reach the temp file first.
        closeQuietly(outputStream);
        File file = new File(fileSaver.getPath());
        File temp = tempFile(file);
        if (saved && temp.renameTo(file)) {
            MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(),
                    new String[]{fileSaver.getPath()}, new String[]{fileSaver.getMimeType()}, null);
        } else {
            // Reached on a failed save or a failed rename; the temp file is removed and the target
            // path is left as it was.
            temp.delete();
        }
    }
}
