package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class CursorUtils {
    private CursorUtils() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Closes the cursor in a finally block: a null cursor is skipped and an error on closing dropped. */
    public static void closeQuietly(Cursor cursor) {
        try {
            close(cursor);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends a transaction begun on the database; an error here (no transaction open, database
     * closed) is dropped so that a finally block never throws.
     */
    public static void endTransaction(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        try {
            database.endTransaction();
        } catch (Exception ignored) {
        }
    }
}
