package app.save;

import android.media.MediaScannerConnection;

import app.util.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes the file directly by path, then has the media scanner add it. */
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
        return new FileOutputStream(file);
    }

    @Override
    public void close(OutputStream outputStream, boolean saved) {
        closeQuietly(outputStream);
        if (saved) {
            MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(),
                    new String[]{fileSaver.getPath()}, new String[]{fileSaver.getMimeType()}, null);
        } else {
            new File(fileSaver.getPath()).delete();
        }
    }
}
