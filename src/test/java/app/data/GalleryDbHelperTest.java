/*
 * Robolectric tests of GalleryDbHelper's schema in gallery.db under the app's default database
 * folder. A fresh file must come out at version 19 with the expected columns; a hand-built version
 * 6 file must be upgraded to 19, converting sort settings held in GallerySettings and moving the
 * collage album; a version 1 file is expected to lose its rows and get the current tables. Each
 * upgrade test writes the old schema with plain SQLiteDatabase calls, sets its version and closes
 * it before the helper opens the same path, so the helper finds an existing database at that
 * version. columns() is also used by other test classes.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import app.common.GallerySettings;
import config.AlbumPaths;

@RunWith(RobolectricTestRunner.class)
public class GalleryDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void createsEveryTableOfTheCurrentSchema() {
        // No gallery.db exists here, so opening creates it at the current version.
        SQLiteDatabase db = new GalleryDbHelper(context).getWritableDatabase();
        assertEquals(19, db.getVersion());
        assertTrue(columns(db, "image").containsAll(java.util.Arrays.asList("media_id", "label", "similar_finger", "story_type")));
        assertTrue(columns(db, "album").contains("group_parent"));
        assertTrue(columns(db, "app").contains("package_name"));
        assertTrue(columns(db, "story").contains("default_music_path"));
        assertTrue(columns(db, "story_image").contains("image_hide_time"));
    }

    @Test
    public void upgradesFromVersionSixStepByStep() {
        // Settings are seeded before the upgrade so the version 7 and 10 steps have values to
        // convert.
        GallerySettings.getInstance().setAlbumSortType(0);
        GallerySettings.getInstance().setOtherAlbumSortType(3);
        // Builds a database shaped like version 6 at the same file path the helper opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gallery.db"), null);
        old.execSQL("CREATE TABLE image (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _time INTEGER NOT NULL, last_modify INTEGER NOT NULL, bucket_id INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE album (album_path TEXT UNIQUE NOT NULL, album_name TEXT NOT NULL,"
                + " sort INTEGER DEFAULT 9999, type INTEGER DEFAULT 1, cover_path TEXT)");
        old.execSQL("INSERT INTO album (album_path, album_name, sort) VALUES ('Collages', 'Collages', 5)");
        // bucket_id is the String.hashCode of the lower-cased collage path, tying the row to the
        // collage folder in the old scheme.
        old.execSQL("INSERT INTO image (_data, _time, last_modify, bucket_id) VALUES (?, 1, 1, ?)",
                new Object[]{AlbumPaths.COLLAGE_PATH + "/a.jpg", AlbumPaths.COLLAGE_PATH.toLowerCase().hashCode()});
        // The version is set and the file closed before the helper opens it, so the upgrade runs
        // from 6 instead of creation.
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new GalleryDbHelper(context).getWritableDatabase();

        assertEquals(19, db.getVersion());
        assertTrue(columns(db, "image").containsAll(java.util.Arrays.asList("media_id", "label", "similar_finger", "story_hide_time")));
        assertTrue(columns(db, "album").containsAll(java.util.Arrays.asList("default_sort", "pin_time", "group_type")));
        assertTrue(columns(db, "story").contains("story_title"));
        // Crossing version 7 turns sort type 0 into 4; crossing 10 turns 3 into 7.
        assertEquals(4, GallerySettings.getInstance().getAlbumSortType());
        assertEquals(7, GallerySettings.getInstance().getOtherAlbumSortType());
        // The collage album moves to its own path with its sort, and an image there is recorded.
        try (Cursor cursor = db.rawQuery("SELECT sort, type FROM album WHERE album_path = ?", new String[]{AlbumPaths.COLLAGE_ALBUM_PATH})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(5, cursor.getInt(0));
            assertEquals(2, cursor.getInt(1));
        }
        assertTrue(GallerySettings.getInstance().isReplaceCollagePathVersion());
    }

    @Test
    public void versionOneLosesItsRowsAndGetsTheCurrentTables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gallery.db"), null);
        old.execSQL("CREATE TABLE image (_data TEXT)");
        old.execSQL("INSERT INTO image VALUES ('/x.jpg')");
        old.execSQL("CREATE TABLE album (album_path TEXT)");
        // Version 1 lacks the later columns; afterwards the image table is expected empty and
        // album to have photo_album_sort, so this path recreates the tables rather than migrating
        // rows.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new GalleryDbHelper(context).getWritableDatabase();

        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM image", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
        assertTrue(columns(db, "album").contains("photo_album_sort"));
        // Starting from version 1 records no collage path replacement.
        assertFalse(GallerySettings.getInstance().isReplaceCollagePathVersion());
    }
}
