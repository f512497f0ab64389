/*
 * Context wrapper that puts SQLite database files under AppDirs.getDbDir(this) and creates that
 * directory when needed. Both openOrCreateDatabase overloads resolve the name through
 * getDatabasePath, so a helper built on this context uses that location.
 */
package app.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.storage.AppDirs;

public class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The wrapper itself is passed as the context for finding the directory.
        File path = new File(AppDirs.getDbDir(this), name);
        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs();
        }
        return path;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Only the factory is passed on here; mode and errorHandler are not used.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
