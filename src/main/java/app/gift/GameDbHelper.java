/*
 * Opens and versions appwallgame.db, which holds a single gift table keyed by a unique package
 * name. GameDbManager wraps it in a DatabaseManager for all reads and writes.
 */
package app.gift;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDbHelper extends SQLiteOpenHelper {
    public GameDbHelper(Context context) {
        super(context, "appwallgame.db", null, 2);
    }

    private void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS gift (_id INTEGER PRIMARY KEY AUTOINCREMENT,_index INTEGER DEFAULT 0,package TEXT UNIQUE NOT NULL, title TEXT, details TEXT, icon TEXT, url TEXT, poster TEXT, clicked INTEGER DEFAULT 0, submitted INTEGER DEFAULT 0, r_count INTEGER DEFAULT 0, d_count INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, s_count INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count INTEGER DEFAULT 0, version TEXT, type TEXT, target TEXT )");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // New files get the full schema, including the columns onUpgrade adds, so onUpgrade only
        // matters for files created at version 1.
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version-1 files gain s_count, i_count, b_count and target. Existing rows take the column
        // defaults: 0 for the counts and NULL for target.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE gift ADD s_count INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE gift ADD i_count INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE gift ADD b_count INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE gift ADD target TEXT");
        }

    }
}
