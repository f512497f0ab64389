/*
 * Shared base for the SQLiteOpenHelper classes here. It adds execSqlSilently, which their upgrade
 * steps use to run schema changes without an SQL error stopping the upgrade.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Any exception from execSQL is dropped, so the caller cannot tell whether the statement ran.
     */
    public void execSqlSilently(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception ignored) {
        }
    }
}
