/*
 * Creates and migrates the gallery SQLite database, which holds tables for media items (image),
 * albums, app usage, stories and story-to-image links. onCreate builds each table in its current
 * shape with CREATE TABLE IF NOT EXISTS. onUpgrade starts from the stored version and runs each
 * later version's step in turn, adding columns or tables. Most steps go through execSafely, so a
 * column that already exists does not stop the upgrade. Some steps also rewrite app-wide values in
 * GallerySettings, and onConfigure turns on write-ahead logging for each connection.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.GroupEntity;

import app.util.CursorUtils;

import config.AlbumPaths;

import app.common.GallerySettings;

import java.util.ArrayList;
import java.util.List;

public class GalleryDbHelper extends SQLiteOpenHelper {
    /**
     * Album column names, filled by loadAlbumColumns at the start of onUpgrade and read by the
     * version-11 step. It stays null until onUpgrade runs.
     */
    private List columnNames;

    public GalleryDbHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
        // oldVersion. The steps there reach up to version 19.
        super(context, "gallery.db", null, 19);
    }

    private void createAlbumTable(SQLiteDatabase database) {
        // album_path is UNIQUE. migrateCollagesAlbum's insert or replace relies on this to
        // overwrite an existing row that has the same path.
        database.execSQL("CREATE TABLE IF NOT EXISTS album (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_id INTEGER DEFAULT 0,  album_path TEXT UNIQUE NOT NULL,  album_name TEXT NOT NULL,  bucket_id INTEGER DEFAULT 0,  sort INTEGER DEFAULT 9999,  image_sort_type INTEGER DEFAULT 0,  image_sort_desc INTEGER DEFAULT 0,  photo_album_sort INTEGER DEFAULT 9999,  video_album_sort INTEGER DEFAULT 9999,  default_sort INTEGER DEFAULT 9999,  pin_time INTEGER DEFAULT 0,  type INTEGER DEFAULT 1,  cover_path TEXT,  create_time INTEGER DEFAULT 0,  modify_time INTEGER DEFAULT 0,  group_type INTEGER DEFAULT 0,  group_parent INTEGER DEFAULT 0)");
    }

    private void createAppTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS app (  package_name TEXT UNIQUE NOT NULL,  usage_count INTEGER DEFAULT 0,  last_time INTEGER DEFAULT 0)");
    }

    private void createImageTable(SQLiteDatabase database) {
        // _data is UNIQUE with NOCASE collation, so two paths that differ only in letter case
        // count as the same row.
        database.execSQL("CREATE TABLE IF NOT EXISTS image (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  media_id INTEGER DEFAULT 0,  _data TEXT UNIQUE NOT NULL COLLATE NOCASE,  _size INTEGER DEFAULT 0,  _time INTEGER NOT NULL,  last_modify INTEGER NOT NULL,  longitude REAL DEFAULT 0,  latitude REAL DEFAULT 0,  address_country TEXT,  address_admin_area TEXT,  address_sub_admin_area TEXT,  address_locality TEXT,  address_sub_locality TEXT,  address_thoroughfare TEXT,  address TEXT,  full_address TEXT,  media_type INTEGER DEFAULT 1,  bucket_id  INTEGER DEFAULT 0,  bucket_name TEXT,  orientation INTEGER DEFAULT 0,  collect_time INTEGER DEFAULT 0,  encrypt_time INTEGER DEFAULT 0,  exclude_time INTEGER DEFAULT 0,  delete_time INTEGER DEFAULT 0,  width INTEGER DEFAULT 0,  height INTEGER DEFAULT 0,  duration INTEGER DEFAULT 0,  video_start_time INTEGER DEFAULT 0,  subtitle_path TEXT,  subtitle_offset integer default 0,  subtitle_position integer default 0,  subtitle_position_offset integer default 0,  similar_finger integer default 0,  similar_gray_avg integer default 0,  similar_red_avg integer default 0,  similar_green_avg integer default 0,  similar_blue_avg integer default 0,  story_type integer default 0,  story_hide_time integer default 0,  label TEXT)");
    }

    private void createStoryImageTable(SQLiteDatabase database) {
        // Run through execSafely, so a failure here does not stop onCreate or the version-18 step.
        execSafely(database, "CREATE TABLE IF NOT EXISTS story_image ( _id INTEGER PRIMARY KEY autoincrement, story_type INTEGER not null, media_id INTEGER not null, image_hide_time INTEGER default 0, FOREIGN KEY (story_type) REFERENCES story(story_type) ON DELETE CASCADE ON UPDATE CASCADE, FOREIGN KEY (media_id) REFERENCES image(media_id) ON DELETE CASCADE ON UPDATE CASCADE)");
    }

    private void createStoryTable(SQLiteDatabase database) {
        // story_type is UNIQUE, and start_time and end_time default to -1 rather than 0.
        execSafely(database, "CREATE TABLE IF NOT EXISTS story (  story_type INTEGER UNIQUE NOT NULL,  last_story_type INTEGER DEFAULT 0,  collect_time INTEGER DEFAULT 0,  start_time INTEGER DEFAULT -1,  end_time INTEGER DEFAULT -1,  story_title TEXT ,  story_address TEXT ,  cover_path TEXT,  music_path TEXT,  default_music_path TEXT)");
    }

    private void dropAlbumTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS album");
    }

    private void dropImageTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS image");
    }

    // Errors, such as adding a column that already exists, are ignored
    private void execSafely(SQLiteDatabase database, String str) {
        // Every exception is swallowed, not only duplicate-column errors, and the caller's next
        // step still runs.
        try {
            database.execSQL(str);
        } catch (Exception e) {
        }
    }

    /**
     * A null projection returns every column. Column names are known without moving the cursor, so
     * an empty album table still yields its full list.
     */
    private void loadAlbumColumns(SQLiteDatabase database) {
        this.columnNames = new ArrayList();
        Cursor cursor = database.query("album", null, null, null, null, null, null);
        if (cursor != null) {
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                this.columnNames.add(cursor.getColumnName(i));
            }
            cursor.close();
        }
    }

    /**
     * Reads sort and default_sort from the album row at COLLAGE_PATH and writes them into a type-2
     * "Collages" row at COLLAGE_ALBUM_PATH. It then records in GallerySettings whether any image
     * sits in the bucket derived from COLLAGE_PATH.
     */
    private void migrateCollagesAlbum(SQLiteDatabase database) {
        int count;
        GroupEntity group = new GroupEntity();
        String sql = "SELECT sort, default_sort FROM album WHERE album_path = '" + AlbumPaths.COLLAGE_PATH + "'";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                // If several rows match, the last one's values win. If none match, the GroupEntity
                // keeps whatever sort values it was created with.
                while (cursor.moveToNext()) {
                    group.setSort(cursor.getInt(0));
                    group.setDefaultSort(cursor.getInt(1));
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }

        try {
            Integer sort = group.getSort();
            Integer defaultSort = group.getDefaultSort();
            database.execSQL("insert or replace into album (album_path,album_name, sort, default_sort, type) values (?,?,?,?,2)",
                    new Object[]{AlbumPaths.COLLAGE_ALBUM_PATH, "Collages", sort, defaultSort});
        } catch (Exception e) {
        }

        // The bucket id searched is String.hashCode() of the lowercased COLLAGE_PATH, a signed
        // 32-bit int. count stays 0 if the query fails or returns no row.
        String sql2 = "select count(bucket_id) from image where bucket_id = " + AlbumPaths.COLLAGE_PATH.toLowerCase().hashCode();
        count = 0;
        try {
            cursor = database.rawQuery(sql2, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        // The setting is true only when at least one image was counted in that bucket.
        GallerySettings.getInstance().setReplaceCollagePathVersion(count > 0);
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
        super.onConfigure(database);
        // Write-ahead logging lets readers run while a writer is active. onConfigure runs on each
        // connection before onCreate or onUpgrade.
        database.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every create uses IF NOT EXISTS, so running these over existing tables leaves them and
        // their rows untouched.
        createImageTable(database);
        createAlbumTable(database);
        createAppTable(database);
        createStoryTable(database);
        createStoryImageTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A version-1 file loses its image and album rows: both tables are rebuilt in the current
        // shape. The later ALTER steps then hit columns that already exist and are ignored by
        // execSafely.
        if (oldVersion == 1) {
            dropImageTable(database);
            dropAlbumTable(database);
            createImageTable(database);
            createAlbumTable(database);
        }
        // This must run after the version-1 rebuild, so the list reflects the recreated album
        // table. For example, coming from version 1 the list already holds pin_time, so the
        // version-11 step skips its alters.
        loadAlbumColumns(database);
        // The checks are independent ifs, not else-ifs. A file at version 5 runs every step from
        // "< 6" through "< 19" in order.
        if (oldVersion < 3) {
            execSafely(database, "alter table image add column exclude_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 4) {
            execSafely(database, "alter table image add column address_country TEXT");
            execSafely(database, "alter table image add column address_admin_area TEXT");
            execSafely(database, "alter table image add column address_sub_admin_area TEXT");
            execSafely(database, "alter table image add column address_locality TEXT");
            execSafely(database, "alter table image add column address_sub_locality TEXT");
            execSafely(database, "alter table image add column address_thoroughfare TEXT");
        }
        if (oldVersion < 5) {
            execSafely(database, "alter table image add column delete_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 6) {
            execSafely(database, "alter table album add column cover_path TEXT");
        }
        if (oldVersion < 7) {
            execSafely(database, "alter table album add column default_sort TEXT");
            // A stored album sort type of 0 becomes 4; any other value is kept.
            if (GallerySettings.getInstance().getAlbumSortType() == 0) {
                GallerySettings.getInstance().setAlbumSortType(4);
            }
        }
        if (oldVersion < 8) {
            // These renames must run before migrateCollagesAlbum, which looks up the row by
            // COLLAGE_PATH. A row still named 'Collages' would not be found.
            execSafely(database, "update album set album_path = '" + AlbumPaths.SCREENSHOT_PATH + "' where album_path = 'Screenshots'");
            execSafely(database, "update album set album_path = '" + AlbumPaths.COLLAGE_PATH + "' where album_path = 'Collages'");
            migrateCollagesAlbum(database);
        }
        if (oldVersion < 9) {
            execSafely(database, "alter table image add column media_id INTEGER DEFAULT 0");
        }
        if (oldVersion < 10) {
            // Sort type 3 becomes 7 in both the album and the other-album settings; other values
            // are left alone.
            if (GallerySettings.getInstance().getAlbumSortType() == 3) {
                GallerySettings.getInstance().setAlbumSortType(7);
            }
            if (GallerySettings.getInstance().getOtherAlbumSortType() == 3) {
                GallerySettings.getInstance().setOtherAlbumSortType(7);
            }
        }
        if (oldVersion < 11) {
            // Each add is guarded by the column list as well as by execSafely, so columns present
            // since the version-1 rebuild are not altered again.
            if (!this.columnNames.contains("photo_album_sort")) {
                execSafely(database, "alter table album add column photo_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.columnNames.contains("video_album_sort")) {
                execSafely(database, "alter table album add column video_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.columnNames.contains("pin_time")) {
                execSafely(database, "alter table album add column pin_time INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 12) {
            // SQLite accepts ADD without the COLUMN keyword, so these behave like the other steps.
            execSafely(database, "alter table image add subtitle_path TEXT");
            execSafely(database, "alter table image add subtitle_offset integer default 0");
            execSafely(database, "alter table image add subtitle_position integer default 0");
            execSafely(database, "alter table image add subtitle_position_offset integer default 0");
        }
        if (oldVersion < 13) {
            // The app table is created with IF NOT EXISTS, so an existing table is left as it is.
            createAppTable(database);
        }
        if (oldVersion < 14) {
            execSafely(database, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
        if (oldVersion < 15) {
            execSafely(database, "alter table image add label TEXT");
        }
        if (oldVersion < 16) {
            execSafely(database, "alter table album add column album_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column bucket_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column create_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column modify_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_parent INTEGER DEFAULT 0");
        }
        if (oldVersion < 17) {
            execSafely(database, "alter table image add column video_start_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_finger  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_gray_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_red_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_green_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_blue_avg  INTEGER DEFAULT 0");
        }
        if (oldVersion < 18) {
            execSafely(database, "alter table image add column story_type INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column story_hide_time INTEGER DEFAULT 0");
            // Both story tables are created here in their current shape, so the version-19 alters
            // that follow fail on existing columns and are ignored.
            createStoryTable(database);
            createStoryImageTable(database);
        }
        if (oldVersion < 19) {
            // For files already at version 18, these add the story columns that version 19
            // introduced. last_story_type defaults to 0, and start_time and end_time default to
            // -1, matching onCreate.
            execSafely(database, "alter table story add column last_story_type INTEGER DEFAULT 0 ");
            execSafely(database, "alter table story add column start_time INTEGER DEFAULT -1");
            execSafely(database, "alter table story add column end_time  INTEGER DEFAULT -1");
            execSafely(database, "alter table story add column story_address TEXT");
            execSafely(database, "alter table story add column default_music_path TEXT");
        }
    }
}
