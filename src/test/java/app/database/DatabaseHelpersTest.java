/*
 * Robolectric tests of the vault database helpers and where their files live. MainDatabaseHelper
 * opened through StorageDatabaseContext holds a hide table and, on creation, is expected to import
 * files found in the hide folder and the rows of the legacy file; LegacyDatabaseHelper through
 * BackupDatabaseContext keeps a file named .db in the storage root; GalleryDatabaseHelper through
 * DatabaseContext keeps gallery.db in the AppDirs database folder and takes in the main file's
 * hide rows. Each test seeds or builds an old database, closes it, then opens the helper under
 * test and reads rows back with HideEntityDao or column lists, including upgrades of both helpers
 * from version 1.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.common.StoragePaths;
import app.storage.AppDirs;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearExternalStorage() {
        // Robolectric keeps external storage from one test to the next.
        deleteTree(new File(StoragePaths.getRootDir()));
    }

    /**
     * Deletes depth first, children before their folder, since File.delete fails on a non-empty
     * directory; listFiles gives null for a plain file or missing path, which ends the recursion.
     * Failed deletes are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Media type 3 is expected to read back as a video, and the dates 1000 and 2000 differ so the
     * private time can't be confused with the date taken.
     */
    private static ImageEntity video(String path) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(path);
        entity.setMediaType(3);
        entity.setDateTaken(1000L);
        entity.setPrivateTime(2000L);
        entity.setPrivateFolder("Secret");
        return entity;
    }

    @Test
    public void galleryDatabaseLivesInItsOwnFolderAndTakesInTheVaultRowsOfTheMainFile() {
        // The main file is seeded and closed first, so the gallery helper created afterwards finds
        // the row to take in.
        SQLiteDatabase main = new MainDatabaseHelper(new StorageDatabaseContext(context)).getWritableDatabase();
        main.insert("hide", null, HideEntityDao.getInstance().toContentValues(video("/v/clip.mp4")));
        main.close();

        SQLiteDatabase db = new GalleryDatabaseHelper(new DatabaseContext(context)).getWritableDatabase();

        // The gallery file must be gallery.db in the AppDirs database folder, not the default
        // database path of the same name.
        assertEquals(new File(AppDirs.getDbDir(context), "gallery.db").getAbsolutePath(), db.getPath());
        assertNotEquals(context.getDatabasePath("gallery.db").getAbsolutePath(), db.getPath());
        List<ImageEntity> rows = HideEntityDao.getInstance().queryAll(db);
        assertEquals(1, rows.size());
        assertEquals("/v/clip.mp4", rows.get(0).getPath());
        assertTrue(rows.get(0).isVideo());
        // The private folder set on the entity reads back as the label.
        assertEquals("Secret", rows.get(0).getLabel());
        assertEquals(2000L, rows.get(0).getPrivateDate());
    }

    @Test
    public void mainFileImportsHiddenFilesAndTheLegacyFileOnCreate() throws Exception {
        // A three-byte file is put in the hide folder before the main database exists, so its
        // creation finds it and records size 3.
        File hidden = new File(StoragePaths.getHideFileDir(), "old.jpg");
        hidden.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(hidden)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The legacy file must sit at .db in the storage root; a row with the old column names is
        // written and the file closed before the main helper runs.
        SQLiteDatabase legacy = new LegacyDatabaseHelper(new BackupDatabaseContext(context)).getWritableDatabase();
        assertEquals(new File(StoragePaths.getRootDir(), ".db").getAbsolutePath(), legacy.getPath());
        legacy.execSQL("INSERT INTO hide (data, dateTaken, bucketName, encryptTime) VALUES ('/old/legacy.jpg', 5, 'Old', 7)");
        legacy.close();

        // Opening the main helper for the first time creates it, importing both the folder file
        // and the legacy row.
        SQLiteDatabase main = new MainDatabaseHelper(new StorageDatabaseContext(context)).getWritableDatabase();

        List<ImageEntity> rows = HideEntityDao.getInstance().queryAll(main);
        assertEquals(2, rows.size());
        // Row order isn't assumed: the row whose path equals the hidden file's absolute path is
        // taken as the folder import and the other as the legacy one.
        ImageEntity fromFolder = rows.get(0).getPath().equals(hidden.getAbsolutePath()) ? rows.get(0) : rows.get(1);
        ImageEntity fromLegacy = fromFolder == rows.get(0) ? rows.get(1) : rows.get(0);
        assertEquals(3L, fromFolder.getSize());
        assertEquals("/old/legacy.jpg", fromLegacy.getPath());
        // The legacy encryptTime of 7 becomes the private date.
        assertEquals(7L, fromLegacy.getPrivateDate());
        assertTrue(app.data.GalleryDbHelperTest.columns(main, "album").contains("image_sort_desc"));
    }

    @Test
    public void mainFileUpgradesFromVersionOneMovingFileInfoTypeOntoMediaType() {
        // Here the main helper gets the plain context, so the old version 1 table is built at .db
        // in the app's default database folder, where that helper opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(".db"), null);
        old.execSQL("CREATE TABLE hide (_id INTEGER DEFAULT 0, dateTaken INTEGER NOT NULL, data TEXT UNIQUE NOT NULL,"
                + " fileInfoType INTEGER DEFAULT 1, encryptTime INTEGER DEFAULT 0)");
        // fileInfoType is 1 on the mp4 and 0 on the jpg; after the upgrade to 7, ordering by data
        // puts /a.mp4 first with media_type 3, then /b.jpg with 1.
        old.execSQL("INSERT INTO hide (dateTaken, data, fileInfoType) VALUES (1, '/a.mp4', 1), (1, '/b.jpg', 0)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new MainDatabaseHelper(context).getWritableDatabase();

        assertEquals(7, db.getVersion());
        try (Cursor cursor = db.rawQuery("SELECT data, media_type FROM hide ORDER BY data", null)) {
            cursor.moveToFirst();
            assertEquals(3, cursor.getInt(1));
            cursor.moveToNext();
            assertEquals(1, cursor.getInt(1));
        }
        assertTrue(app.data.GalleryDbHelperTest.columns(db, "hide").containsAll(java.util.Arrays.asList("collect_time", "original_data", "subtitle_position_offset")));
        assertTrue(app.data.GalleryDbHelperTest.columns(db, "album").contains("image_sort_type"));
    }

    @Test
    public void galleryDatabaseUpgradeAddsLabelAndVideoStart() {
        // The folder is created first because opening a database doesn't create missing parent
        // directories.
        AppDirs.getDbDir(context).mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(AppDirs.getDbDir(context), "gallery.db"), null);
        old.execSQL("CREATE TABLE hide (data TEXT UNIQUE NOT NULL, dateTaken INTEGER NOT NULL)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new GalleryDatabaseHelper(new DatabaseContext(context)).getWritableDatabase();

        // Upgrading from 1 is expected to bring the gallery file to version 3.
        assertEquals(3, db.getVersion());
        assertTrue(app.data.GalleryDbHelperTest.columns(db, "hide").containsAll(java.util.Arrays.asList("label", "video_start_time")));
    }
}
