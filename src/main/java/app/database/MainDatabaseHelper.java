/*
 * Opens the main ".db" database at version 7, with a hide table of media rows and an album table.
 * On creation it builds hide, fills it from LegacyHideStore, merges rows from an older ".db" file
 * under the StoragePaths root, and then creates album. Each upgrade step is gated on oldVersion
 * and runs cumulatively; most go through execSqlSilently. GalleryDatabaseHelper opens this file
 * through StorageDatabaseContext as the source for its own import.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.ImageEntity;

import app.util.AppHolder;
import app.util.CursorUtils;

import app.common.StoragePaths;

import java.io.File;
import java.util.List;

import app.store.LegacyHideStore;

public class MainDatabaseHelper extends BaseDatabaseHelper {
    public MainDatabaseHelper(Context context) {
        // Version 7 must match the last step in onUpgrade; a fresh file already has every column
        // the steps add.
        super(context, ".db", null, 7);
    }

    private void createAlbumTable(SQLiteDatabase sqLiteDatabase) {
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
        // Unlike GalleryDatabaseHelper's hide table, this one has no label or video_start_time
        // column.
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
                " collect_time INTEGER DEFAULT 0, " +
                " encryptTime INTEGER DEFAULT 0, " +
                " trashTime INTEGER DEFAULT 0, " +
                " original_data TEXT, " +
                " tempEncryptAlbum TEXT, " +
                " subtitle_path TEXT, " +
                " subtitle_offset integer default 0, " +
                " subtitle_position integer default 0, " +
                " subtitle_position_offset integer default 0)";
        sqLiteDatabase.execSQL(sql);
    }

    private void importHideEntries(SQLiteDatabase sqLiteDatabase) {
        // This reads the same static store that LegacyDatabaseHelper imports from.
        List<ImageEntity> list = LegacyHideStore.getAll();
        if (list.isEmpty()) {
            return;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ImageEntity entity : list) {
                // Plain insert returns -1 on a duplicate data value, so that entity is skipped and
                // the rest are still inserted.
                sqLiteDatabase.insert("hide", null, HideEntityDao.getInstance().toContentValues(entity));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            CursorUtils.endTransaction(sqLiteDatabase);
        }
    }

    private void importFromLegacyFile(SQLiteDatabase sqLiteDatabase) {
        // The path is built by appending ".db" to the root directory string. Returning when no
        // file is there keeps the legacy helper from being opened.
        String oldDbPath = StoragePaths.getRootDir() + ".db";
        if (!new File(oldDbPath).exists()) {
            return;
        }
        SQLiteOpenHelper open = new LegacyDatabaseHelper(new BackupDatabaseContext(AppHolder.getInstance().getContext()));
        // Opening for write can run LegacyDatabaseHelper's onUpgrade from version 1 before the
        // query.
        SQLiteDatabase sqLiteDatabaseRead = open.getWritableDatabase();
        List<ImageEntity> list = HideEntityDao.getInstance().queryAll(sqLiteDatabaseRead);
        open.close();
        if (list.isEmpty()) {
            return;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ImageEntity entity : list) {
                // CONFLICT_REPLACE lets legacy-file rows win: if the path /x came from
                // LegacyHideStore and also appears in the file, the file's row is the one kept.
                sqLiteDatabase.insertWithOnConflict("hide", null, HideEntityDao.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            CursorUtils.endTransaction(sqLiteDatabase);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Order matters: hide must exist before both imports, and the store import runs first so
        // the file import can replace its rows.
        createHideTable(sqLiteDatabase);
        importHideEntries(sqLiteDatabase);
        importFromLegacyFile(sqLiteDatabase);
        createAlbumTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // media_type is added with default 1, then rows with fileInfoType = 1 are set to 3. If
            // fileInfoType is absent, the UPDATE fails silently and every row keeps 1.
            execSqlSilently(sqLiteDatabase, "alter table hide add column media_type INTEGER DEFAULT 1 ");
            execSqlSilently(sqLiteDatabase, "UPDATE hide SET media_type = 3 WHERE fileInfoType = 1 ");
        }
        if (oldVersion < 3) {
            execSqlSilently(sqLiteDatabase, "alter table hide add column collect_time INTEGER DEFAULT 0 ");
        }
        if (oldVersion < 4) {
            execSqlSilently(sqLiteDatabase, "alter table hide add column original_data Text ");
        }
        if (oldVersion < 5) {
            // This step uses execSQL directly but is guarded by IF NOT EXISTS. The created table
            // already has the image_sort columns, so a file coming from version 4 gets silent
            // failures from the step-7 ALTERs.
            createAlbumTable(sqLiteDatabase);
        }
        if (oldVersion < 6) {
            // SQLite accepts ADD without the COLUMN keyword.
            execSqlSilently(sqLiteDatabase, "alter table hide add subtitle_path TEXT");
            execSqlSilently(sqLiteDatabase, "alter table hide add subtitle_offset integer default 0");
            execSqlSilently(sqLiteDatabase, "alter table hide add subtitle_position integer default 0");
            execSqlSilently(sqLiteDatabase, "alter table hide add subtitle_position_offset integer default 0");
        }
        if (oldVersion < 7) {
            // An album table made by step 5 in this same run already has these columns, so these
            // statements fail silently.
            execSqlSilently(sqLiteDatabase, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSqlSilently(sqLiteDatabase, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
    }

}
