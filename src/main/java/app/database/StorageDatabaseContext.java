/*
 * Context wrapper that puts SQLite database files under StoragePaths.getAppDir(this) and creates
 * that directory when needed. Both openOrCreateDatabase overloads resolve the name through
 * getDatabasePath, so GalleryDatabaseHelper's import reads the main ".db" from this directory
 * through MainDatabaseHelper.
 */
package app.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.common.StoragePaths;

import java.io.File;

public class StorageDatabaseContext extends ContextWrapper {
    public StorageDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The wrapper itself is passed to getAppDir as the context.
        File path = new File(StoragePaths.getAppDir(this), name);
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
        // Only the factory reaches SQLite; mode and errorHandler are not used.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
