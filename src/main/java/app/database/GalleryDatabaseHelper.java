/*
 * Opens "gallery.db" at schema version 3, holding a hide table of media rows and an album table.
 * On first creation it builds both tables and copies every hide row out of the ".db" database that
 * MainDatabaseHelper opens through StorageDatabaseContext. Upgrades add the label and
 * video_start_time columns through execSqlSilently, so a column that already exists does not stop
 * the upgrade.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.ImageEntity;

import app.util.AppHolder;

import java.util.List;

public class GalleryDatabaseHelper extends BaseDatabaseHelper {
    public GalleryDatabaseHelper(Context context) {
        // Version 3 must match the steps in onUpgrade; a fresh file already has every column those
        // steps add.
        super(context, "gallery.db", null, 3);
    }

    private void createAlbumTable(SQLiteDatabase sqLiteDatabase) {
        // album_name is UNIQUE NOT NULL, and sort defaults to 9999 for rows inserted without it.
        String sql = "CREATE TABLE IF NOT EXISTS album ( " +
                " album_name TEXT UNIQUE NOT NULL, " +
                " create_time INTEGER DEFAULT 0, " +
                " cover_path TEXT , " +
                " sort INTEGER DEFAULT 9999, " +
                " image_sort_type INTEGER DEFAULT 0, " +
                " image_sort_desc INTEGER DEFAULT 0)";
        sqLiteDatabase.execSQL(sql);
    }

    private void createHideTable(SQLiteDatabase sqLiteDatabase) {
        // data is UNIQUE NOT NULL, and the replace-on-conflict import below depends on it as the
        // key.
        String sql = "CREATE TABLE IF NOT EXISTS hide ( " +
                " _id INTEGER DEFAULT 0, " +
                " bucketId  INTEGER DEFAULT 0, " +
                " bucketName TEXT, " +
                " dateTaken INTEGER NOT NULL, " +
                " data TEXT UNIQUE NOT NULL, " +
                " width INTEGER DEFAULT 0, " +
                " height INTEGER DEFAULT 0, " +
                " longitude REAL DEFAULT 0, " +
                " latitude REAL DEFAULT 0, " +
                " size INTEGER DEFAULT 0, " +
                " location TEXT, " +
                " country TEXT, " +
                " admin_area TEXT, " +
                " sub_admin_area TEXT, " +
                " locality TEXT, " +
                " sub_locality TEXT, " +
                " thoroughfare TEXT, " +
                " fullAddress TEXT, " +
                " media_type INTEGER DEFAULT 1, " +
                " orientation INTEGER DEFAULT 0, " +
                " duration INTEGER DEFAULT 0, " +
                " video_start_time INTEGER DEFAULT 0, " +
                " collect_time INTEGER DEFAULT 0, " +
                " encryptTime INTEGER DEFAULT 0, " +
                " trashTime INTEGER DEFAULT 0, " +
                " original_data TEXT, " +
                " tempEncryptAlbum TEXT, " +
                " subtitle_path TEXT, " +
                " subtitle_offset integer default 0, " +
                " subtitle_position integer default 0, " +
                " subtitle_position_offset integer default 0, " +
                " label TEXT )";
        sqLiteDatabase.execSQL(sql);
    }

    // 仅导入隐藏表
    private void importHideEntries(SQLiteDatabase sqLiteDatabase) {
        // getWritableDatabase can itself run MainDatabaseHelper's onCreate or onUpgrade on the
        // source file before the rows are read.
        SQLiteOpenHelper open = new MainDatabaseHelper(new StorageDatabaseContext(AppHolder.getInstance().getContext()));
        SQLiteDatabase sqLiteDatabaseRead = open.getWritableDatabase();
        List<ImageEntity> list = HideEntityDao.getInstance().queryAll(sqLiteDatabaseRead);
        // The source helper is closed as soon as the rows are in memory, before anything is
        // written here.
        open.close();
        if (list.isEmpty()) {
            return;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ImageEntity entity : list) {
                // CONFLICT_REPLACE makes a row with an existing data value replace the earlier row
                // rather than fail the import.
                sqLiteDatabase.insertWithOnConflict("hide", null, HideEntityDao.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // This is reached only if no insert throws. Otherwise the exception is dropped and the
            // transaction ends unmarked, so the inserts are not committed.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The hide table must exist before the import writes to it; the album table is not touched
        // by the import.
        createHideTable(sqLiteDatabase);
        createAlbumTable(sqLiteDatabase);
        importHideEntries(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The checks are cumulative: an upgrade from 1 to 3 runs both blocks, and one from 2 runs
        // only the second.
        if (oldVersion < 2) {
            execSqlSilently(sqLiteDatabase, "alter table hide add label TEXT");
        }
        if (oldVersion < 3) {
            execSqlSilently(sqLiteDatabase, "alter table hide add column video_start_time  INTEGER DEFAULT 0");
        }
    }
}
