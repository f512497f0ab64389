package app.save;

import java.io.IOException;
import java.io.OutputStream;

/** How a saved file is written: opened, then closed with whether the write succeeded. */
public abstract class SaveStrategy {
    protected final FileSaver fileSaver;

    protected SaveStrategy(FileSaver fileSaver) {
        this.fileSaver = fileSaver;
    }

    public abstract OutputStream openOutputStream() throws IOException;

    /** Closes the stream; keeps and registers the file when saved, drops it otherwise. */
    public abstract void close(OutputStream outputStream, boolean saved);

    protected static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
