package storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database between its users: each getDatabase is paired with a release, and the
 * database closes when the last user releases it.
 */
public class DatabaseManager {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int users;

    public DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (users++ == 0 || database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void release() {
        if (users > 0 && --users == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
