/*
 * Opens a database named ".db" at version 2 with an older, wider hide table that has columns such
 * as title, mimeType, fileInfoType and isPrivate. On creation it fills that table from
 * LegacyHideStore.getAll(), writing each entity's private flag as fileInfoType.
 * MainDatabaseHelper.importFromLegacyFile opens it through BackupDatabaseContext and reads its
 * rows with HideEntityDao. The upgrade from version 1 adds six address columns.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.ImageEntity;

import app.util.CursorUtils;

import app.store.LegacyHideStore;

import java.util.List;

public class LegacyDatabaseHelper extends SQLiteOpenHelper {
    public LegacyDatabaseHelper(Context context) {
        // The same name as MainDatabaseHelper; the wrapping context's getDatabasePath decides
        // which file this is.
        super(context, ".db", null, 2);
    }

    private void createHideTable(SQLiteDatabase sqLiteDatabase) {
        // data is UNIQUE NOT NULL, so two entities with the same path cannot both be stored.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS hide ( " +
                " _id INTEGER DEFAULT 0, " +
                " bucketId  INTEGER DEFAULT 0, " +
                " bucketName TEXT, " +
                " title TEXT, " +
                " displayName TEXT, " +
                " mimeType TEXT, " +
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
                " fileInfoType INTEGER DEFAULT 1, " +
                " orientation INTEGER DEFAULT 0, " +
                " duration INTEGER DEFAULT 0, " +
                " resolution TEXT, " +
                " bookmark TEXT, " +
                " isPrivate TEXT, " +
                " dateAdded INTEGER DEFAULT 0, " +
                " albumId INTEGER DEFAULT 0, " +
                " album TEXT, " +
                " artist TEXT, " +
                " genres TEXT, " +
                " folderPath TEXT, " +
                " encryptTime INTEGER DEFAULT 0, " +
                " trashTime INTEGER DEFAULT 0, " +
                " recentPlayTime INTEGER DEFAULT 0, " +
                " rememberTime INTEGER DEFAULT 0, " +
                " isEncryptFile INTEGER DEFAULT 0, " +
                " tempEncryptAlbum TEXT)");
    }

    private void importHideEntries(SQLiteDatabase sqLiteDatabase) {
        List<ImageEntity> list = LegacyHideStore.getAll();
        // With nothing in the store, the new table is left empty.
        if (list.isEmpty()) {
            return;
        }
        try {
            sqLiteDatabase.beginTransaction();
            for (ImageEntity entity : list) {
                ContentValues contentValues = HideEntityDao.getInstance().toContentValues(entity);
                // This overrides any fileInfoType from toContentValues: a private entity gets 0
                // and any other entity gets 1. MainDatabaseHelper's step below version 2 later
                // turns fileInfoType = 1 into media_type 3.
                contentValues.put("fileInfoType", entity.isPrivate() ? 0 : 1);
                // insert returns -1 instead of throwing when a row breaks the unique data rule, so
                // a duplicate path is skipped and the loop goes on.
                sqLiteDatabase.insert("hide", null, contentValues);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // The transaction is closed in finally through CursorUtils, whether or not it was
            // marked successful.
            CursorUtils.endTransaction(sqLiteDatabase);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createHideTable(sqLiteDatabase);
        importHideEntries(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Unlike the other helpers, these statements use execSQL directly, so an error here
        // propagates out of onUpgrade.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("alter table hide add column country TEXT");
            sqLiteDatabase.execSQL("alter table hide add column admin_area TEXT");
            sqLiteDatabase.execSQL("alter table hide add column sub_admin_area TEXT");
            sqLiteDatabase.execSQL("alter table hide add column locality TEXT");
            sqLiteDatabase.execSQL("alter table hide add column sub_locality TEXT");
            sqLiteDatabase.execSQL("alter table hide add column thoroughfare TEXT");
        }
    }
}
