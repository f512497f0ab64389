package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AppHolder;

/**
 * The private vault's store: its items in the hide table (a private item has encryptTime and its
 * private album's name in tempEncryptAlbum, a trashed item has trashTime) and the saved settings
 * of its albums in the album table (album_name, create_time, cover_path, sort, image sort).
 */
public class AlbumDataManager {
    private static final String PRIVATE = "encryptTime > 0 AND trashTime = 0";
    private static final String TRASH = "trashTime > 0";
    /** Private albums: saved ones (maybe empty) and the names items carry; cover = newest item. */
    private static final String ALBUMS = "SELECT name, COUNT(data) AS n, data, MAX(time) FROM (SELECT album_name AS name, NULL AS data,"
            + " 0 AS time FROM album UNION ALL SELECT tempEncryptAlbum, data, encryptTime FROM hide WHERE " + PRIVATE
            + " AND tempEncryptAlbum <> '') GROUP BY name";
    private static volatile AlbumDataManager instance;
    private final Object owner = AppHolder.getInstance().getApplication();
    private final GalleryDatabaseHelper helper;

    private AlbumDataManager(Context context) {
        helper = new GalleryDatabaseHelper(new DatabaseContext(context));
    }

    /** One store per running Application: a new Application (as each test makes) gets its own. */
    public static AlbumDataManager getInstance() {
        Object app = AppHolder.getInstance().getApplication();
        if (instance == null || instance.owner != app) {
            synchronized (AlbumDataManager.class) {
                if (instance == null || instance.owner != app) {
                    instance = new AlbumDataManager(AppHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private List<ImageEntity> images(String selection, String orderBy, String... args) {
        return HideEntityDao.getInstance().query(db(), selection, args, orderBy);
    }

    // ---- private items ----

    /** The private items (not in the trash), newest first or oldest first. */
    public List<ImageEntity> getImages(boolean newestFirst) {
        return images(PRIVATE, newestFirst ? "encryptTime DESC" : "encryptTime ASC");
    }

    public List<ImageEntity> getAllImages(boolean newestFirst) {
        return getImages(newestFirst);
    }

    public int getPrivateCount() {
        return (int) DatabaseUtils.queryNumEntries(db(), "hide", PRIVATE);
    }

    /** The private items of one private album. */
    public List<ImageEntity> getBucketImages(String albumName, boolean newestFirst) {
        return images(PRIVATE + " AND tempEncryptAlbum = ?", newestFirst ? "encryptTime DESC" : "encryptTime ASC", albumName);
    }

    public List<ImageEntity> getBucketImages(String albumName) {
        return getBucketImages(albumName, true);
    }

    public List<ImageEntity> getImagesInBucket(String albumName) {
        return getBucketImages(albumName);
    }

    /** The private items of several private albums. */
    public List<ImageEntity> getGroupImages(List<GroupEntity> albums) {
        List<ImageEntity> list = new ArrayList<>();
        for (GroupEntity album : albums) {
            list.addAll(getBucketImages(album.getBucketName()));
        }
        return list;
    }

    public List<ImageEntity> getImagesForGroups(List<GroupEntity> albums) {
        return getGroupImages(albums);
    }

    /** Adds the item's row, replacing a row with the same path. */
    public void insertImage(ImageEntity entity) {
        db().insertWithOnConflict("hide", null, HideEntityDao.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByPath(String path) {
        db().delete("hide", "data = ?", new String[]{path});
    }

    /** Drops the items' rows; with deleteFiles their files go too. */
    public void removeImages(List<ImageEntity> items, boolean deleteFiles) {
        for (ImageEntity entity : items) {
            deleteByPath(entity.getPath());
            if (deleteFiles) {
                new File(entity.getPath()).delete();
            }
        }
    }

    public void updateRotation(ImageEntity entity, int orientation) {
        ContentValues values = new ContentValues();
        values.put("orientation", orientation);
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        db().update("hide", values, "data = ?", new String[]{entity.getPath()});
    }

    public void updateSubtitle(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", entity.getSubtitlePath());
        values.put("subtitle_offset", entity.getSubtitleOffset());
        values.put("subtitle_position", entity.getSubtitleIndex());
        db().update("hide", values, "data = ?", new String[]{entity.getPath()});
    }

    /**
     * Puts private items into a private album; an empty name takes them out of any album. True
     * when every item was moved.
     */
    public boolean moveToAlbum(List items, String albumName) {
        ContentValues values = new ContentValues();
        values.put("tempEncryptAlbum", albumName);
        int moved = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object item : items) {
                ImageEntity entity = (ImageEntity) item;
                moved += db.update("hide", values, "data = ?", new String[]{entity.getPath()});
                entity.setPrivateFolder(albumName);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return moved == items.size();
    }

    public boolean moveImagesToAlbum(List items, String albumName) {
        return moveToAlbum(items, albumName);
    }

    public boolean renameImages(List items, String albumName) {
        return moveToAlbum(items, albumName);
    }

    public boolean moveOutOfPrivacy(List items, String albumName) {
        return moveToAlbum(items, albumName);
    }

    // ---- trash ----

    /** The trashed items, most recently trashed first. */
    public List<ImageEntity> getTrashImages() {
        return images(TRASH, "trashTime DESC");
    }

    public List<ImageEntity> getImageList() {
        return getTrashImages();
    }

    public List<ImageEntity> loadImages() {
        return getTrashImages();
    }

    public List<ImageEntity> loadItems() {
        return getTrashImages();
    }

    // ---- private albums ----

    /** Saves a private album (created now) unless one of that name is saved. */
    public void addAlbum(String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        values.put("create_time", System.currentTimeMillis());
        db().insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void onAlbumCreated(String name) {
        addAlbum(name);
    }

    /** The albums whose items went into the vault are saved as private albums. */
    public void onImagesRemoved(List albums) {
        for (Object album : albums) {
            if (album instanceof GroupEntity) {
                addAlbum(((GroupEntity) album).getBucketName());
            }
        }
    }

    public boolean createAlbum(List items, String name) {
        addAlbum(name);
        return moveToAlbum(items, name);
    }

    public void removeAlbum(String name) {
        db().delete("album", "album_name = ?", new String[]{name});
    }

    public void renameAlbum(GroupEntity album, String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        db().update("album", values, "album_name = ?", new String[]{album.getBucketName()});
    }

    public void renameGroup(GroupEntity album, String name) {
        renameAlbum(album, name);
    }

    /** Saves the album's own image sort (type and direction). */
    public void updateGroup(GroupEntity album) {
        addAlbum(album.getBucketName());
        ContentValues values = new ContentValues();
        values.put("image_sort_type", album.getImageSortType());
        values.put("image_sort_desc", album.isImageSortDesc() ? 1 : 0);
        db().update("album", values, "album_name = ?", new String[]{album.getBucketName()});
    }

    /** Every private album with its item count; its cover is its newest item. */
    public List<GroupEntity> getAlbums() {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(ALBUMS, null)) {
            while (cursor.moveToNext()) {
                GroupEntity album = new GroupEntity();
                album.setBucketName(cursor.getString(0));
                album.setCount(cursor.getInt(1));
                album.setPath(cursor.getString(2));
                album.setAlbumPath(cursor.getString(0));
                list.add(album);
            }
        }
        return list;
    }

    /** The saved private albums with their settings, in their saved order. */
    public List<GroupEntity> getAlbumsSorted() {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor cursor = db().query("album", null, null, null, null, null, "sort")) {
            while (cursor.moveToNext()) {
                GroupEntity album = new GroupEntity();
                album.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("album_name")));
                album.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
                album.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
                album.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
                album.setImageSortType(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_type")));
                album.setImageSortDesc(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_desc")) != 0);
                list.add(album);
            }
        }
        return list;
    }
}
