package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.collection.LongSparseArray;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.MediaInfoEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.SimilarImageEntity;
import com.prisario.gallery.module.story.entity.Story;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import app.common.AppConfig;
import app.common.DateFormatter;
import app.util.AppHolder;
import config.AlbumPaths;

/**
 * The gallery's own store over the tables of GalleryDbHelper: the image index with favourites,
 * hidden items (exclude_time), notes (label), subtitles and story membership (story_type); album
 * settings, covers, pins and album groups (album); stories (story). Gallery lists leave hidden
 * items out unless AppConfig.hiddenEnabled is on. Media type arguments are AppConfig data types:
 * 0 all, 1 images, 3 videos.
 */
public class HideDBManager {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final int bucketIdCamera = bucketOf(ROOT + "/DCIM/Camera");
    public static final int bucketIdDownload = bucketOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    /** The two screenshot folders, shown together as album 7. */
    public static final int bucketIdFirst = bucketOf(AlbumPaths.SCREENSHOT_PATH);
    public static final int bucketIdSecond = bucketOf(ROOT + "/Pictures/Screenshots");
    /** The app's own collage album; with the old collage folder it makes album 4. */
    public static final int bucketIdThird = bucketOf(AlbumPaths.COLLAGE_ALBUM_PATH);
    private static final int bucketIdCollage = bucketOf(AlbumPaths.COLLAGE_PATH);
    private static final long SMALL_SIZE = 50 * 1024;
    private static final long LARGE_SIZE = 1024 * 1024;
    private static final long RECENT_DAYS_MS = 30L * 24 * 3600 * 1000;
    /** "unknow_address" is the placeholder an image gets before its place is known. */
    private static final String HAS_ADDRESS = "address NOT IN ('', 'unknow_address')";
    /** Bucket ids of the albums in a group and in every group below it. */
    private static final String GROUP_BUCKETS = "bucket_id IN (WITH RECURSIVE g(id) AS (SELECT CAST(? AS INTEGER) UNION SELECT a._id FROM album a"
            + " JOIN g ON a.group_parent = g.id WHERE a.group_type = 1) SELECT bucket_id FROM album WHERE group_type = 0 AND group_parent IN g)";
    /** One row per key; the bare columns come from the newest image of the key (SQLite's MAX rule). */
    private static final String SUMMARY = "SELECT %s AS k, bucket_id, bucket_name, address_country, _data, orientation, MAX(_time) AS t,"
            + " last_modify, COUNT(*) AS n, SUM(media_type = 1) AS ni, SUM(media_type = 3) AS nv, SUM(_size) AS sz,"
            + " SUM(exclude_time = 0) AS shown FROM image WHERE %s GROUP BY k ORDER BY t DESC";
    private static volatile HideDBManager instance;
    private final Object owner = AppHolder.getInstance().getApplication();
    private final GalleryDbHelper helper;

    private HideDBManager(Context context) {
        helper = new GalleryDbHelper(context);
    }

    /** One store per running Application: a new Application (as each test makes) gets its own. */
    public static HideDBManager getInstance() {
        Object app = AppHolder.getInstance().getApplication();
        if (instance == null || instance.owner != app) {
            synchronized (HideDBManager.class) {
                if (instance == null || instance.owner != app) {
                    instance = new HideDBManager(AppHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /** The media store's bucket id of a folder: the hash of its lower-cased path. */
    private static int bucketOf(String folder) {
        return folder == null ? 0 : folder.toLowerCase(Locale.ROOT).hashCode();
    }

    private static int bucketOf(GroupEntity album) {
        return album.getBucketId() != 0 ? album.getBucketId() : bucketOf(album.getAlbumPath());
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /** A WHERE clause of fixed SQL pieces; every value goes in as a parameter. */
    private static final class Where {
        final StringBuilder sql = new StringBuilder("1");
        final List<String> values = new ArrayList<>();

        Where and(String clause, Object... params) {
            sql.append(" AND (").append(clause).append(')');
            Collections.addAll(values, args(params));
            return this;
        }

        String[] params(Object... more) {
            List<String> all = new ArrayList<>(values);
            Collections.addAll(all, args(more));
            return all.toArray(new String[0]);
        }
    }

    /** Items shown in the gallery, of one data type. */
    private static Where visible(int mediaType) {
        Where where = AppConfig.hiddenEnabled ? new Where() : new Where().and("exclude_time = 0");
        return mediaType == 0 ? where : where.and("media_type = ?", mediaType);
    }

    /** Narrows to the items of an album, a group of albums or a built-in album (by album id). */
    private static Where inAlbum(Where where, GroupEntity album) {
        if (album.isGroup()) {
            return where.and(GROUP_BUCKETS, album.getGroupId());
        }
        switch (album.getAlbumId()) {
            case 1:
                return where.and("bucket_id = ?", bucketIdCamera);
            case 2:
                return where.and("collect_time > 0");
            case 3:
                return where.and("media_type = 3");
            case 4:
                return where.and("bucket_id IN (?, ?)", bucketIdCollage, bucketIdThird);
            case 6:
                // The Locations entry holds every place; a place or country album its own.
                return "Locations".equals(album.getAlbumPath()) ? where.and(HAS_ADDRESS)
                        : where.and("address = ? OR address_country = ?", album.getBucketName(), album.getBucketName());
            case 7:
                return where.and("bucket_id IN (?, ?)", bucketIdFirst, bucketIdSecond);
            case 15:
                return where;
            case 18:
                // The Tags entry holds every item with a note; a tag album (path = note) its own.
                return album.getAlbumPath() == null ? where.and("label <> ''") : where.and("label = ?", album.getAlbumPath());
            default:
                return where.and("bucket_id = ?", bucketOf(album));
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private <T> List<T> query(String sql, String[] args, Function<Cursor, T> row) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(row.apply(cursor));
            }
        }
        return list;
    }

    /** Runs the work in one transaction; false when it failed and was rolled back. */
    private boolean transaction(Consumer<SQLiteDatabase> work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            work.accept(db);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static long num(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // ---- images ----

    private static <T extends ImageEntity> T readImage(Cursor c, T e) {
        e.setRecordId(num(c, "_id"));
        e.setMediaId(num(c, "media_id"));
        e.setPath(text(c, "_data"));
        e.setSize(num(c, "_size"));
        e.setDateTaken(num(c, "_time"));
        e.setLastModify(num(c, "last_modify"));
        e.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
        e.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
        e.setAddress(text(c, "address"));
        e.setMediaType((int) num(c, "media_type"));
        e.setBucketId((int) num(c, "bucket_id"));
        e.setBucketName(text(c, "bucket_name"));
        e.setOrientation((int) num(c, "orientation"));
        e.setCollectTime(num(c, "collect_time"));
        e.setExcludeTime(num(c, "exclude_time"));
        e.setWidth((int) num(c, "width"));
        e.setHeight((int) num(c, "height"));
        e.setDuration(num(c, "duration"));
        e.setSubtitlePath(text(c, "subtitle_path"));
        e.setSubtitleOffset((int) num(c, "subtitle_offset"));
        e.setSubtitleIndex((int) num(c, "subtitle_position"));
        e.setStoryType((int) num(c, "story_type"));
        e.setHideTime(num(c, "story_hide_time"));
        e.setDescription(text(c, "label"));
        return e;
    }

    /** The columns the media store decides; favourites, notes and story data are left alone. */
    private static ContentValues mediaValues(ImageEntity e) {
        ContentValues v = new ContentValues();
        v.put("media_id", e.getMediaId());
        v.put("_data", e.getPath());
        v.put("_size", e.getSize());
        v.put("_time", e.getDateTaken());
        v.put("last_modify", e.getLastModify());
        v.put("longitude", e.getLongitude());
        v.put("latitude", e.getLatitude());
        v.put("address", e.getAddress());
        v.put("media_type", e.getMediaType());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("orientation", e.getOrientation());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("duration", e.getDuration());
        return v;
    }

    private static ContentValues subtitleValues(ImageEntity e) {
        ContentValues v = new ContentValues();
        v.put("subtitle_path", e.getSubtitlePath());
        v.put("subtitle_offset", e.getSubtitleOffset());
        v.put("subtitle_position", e.getSubtitleIndex());
        return v;
    }

    private static ContentValues values(String column, Object value) {
        ContentValues v = new ContentValues();
        if (value == null || value instanceof String) {
            v.put(column, (String) value);
        } else {
            v.put(column, ((Number) value).longValue());
        }
        return v;
    }

    private List<ImageEntity> images(Where where, String order, Object... orderArgs) {
        return query("SELECT * FROM image WHERE " + where.sql + " ORDER BY " + order, where.params(orderArgs),
                c -> readImage(c, new ImageEntity()));
    }

    private List<ImageEntity> images(Where where) {
        return images(where, "_time DESC");
    }

    private int count(Where where) {
        return query("SELECT COUNT(*) FROM image WHERE " + where.sql, where.params(), c -> c.getInt(0)).get(0);
    }

    /** Writes the same values to the row of each item; returns how many rows changed. */
    private int updateEach(List<?> items, ContentValues v) {
        int[] changed = {0};
        transaction(db -> {
            for (Object item : items) {
                changed[0] += db.update("image", v, "_data = ?", args(((ImageEntity) item).getPath()));
            }
        });
        return changed[0];
    }

    /**
     * The flat list the image pages show: a date header (ImageGroupEntity) before the items of
     * each date, in the order given.
     */
    private static List grouped(List<ImageEntity> images) {
        List list = new ArrayList();
        DateFormatter formatter = new DateFormatter(AppHolder.getInstance().getContext());
        ImageGroupEntity header = null;
        for (ImageEntity image : images) {
            String title = formatter.formatGroupTitle(image.getDateTaken());
            if (header == null || !title.equals(header.getTitle())) {
                header = new ImageGroupEntity();
                header.setTitle(title);
                list.add(header);
            }
            image.setTitle(title);
            image.setGroup(header);
            image.setGroupIndex(header.getImages().size());
            header.getImages().add(image);
            list.add(image);
        }
        return list;
    }

    /** Every item of the gallery, newest first; hidden items are left out. */
    public List<ImageEntity> getAllImages() {
        return images(visible(0));
    }

    public List getAllImagesSorted() {
        return grouped(getAllImages());
    }

    public ImageEntity getImageByPath(String path) {
        List<ImageEntity> list = images(new Where().and("_data = ?", path));
        return list.isEmpty() ? null : list.get(0);
    }

    public int countImages() {
        return count(visible(0));
    }

    /**
     * The timeline in display order (oldest first when AppConfig.reverseOrder is set) is split at
     * an offset: getRecentImages gives the items before it, getImagesFromOffset those from it on.
     */
    public List getRecentImages(int offset) {
        return grouped(images(visible(0), AppConfig.reverseOrder ? "_time ASC LIMIT CAST(? AS INTEGER)" : "_time DESC LIMIT CAST(? AS INTEGER)", offset));
    }

    public List getImagesFromOffset(int offset) {
        return grouped(images(visible(0), AppConfig.reverseOrder ? "_time ASC LIMIT -1 OFFSET CAST(? AS INTEGER)"
                : "_time DESC LIMIT -1 OFFSET CAST(? AS INTEGER)", offset));
    }

    /** Items added in the last 30 days, newest first. */
    public List<ImageEntity> getRecentImages(Context context) {
        return images(visible(0).and("last_modify >= ?", System.currentTimeMillis() - RECENT_DAYS_MS), "last_modify DESC");
    }

    public List<ImageEntity> getFavoriteImages() {
        return images(visible(0).and("collect_time > 0"), "collect_time DESC");
    }

    /** Items received from other apps: those in the downloads folder. */
    public List<ImageEntity> getSharedImages() {
        return images(visible(0).and("bucket_id = ?", bucketIdDownload));
    }

    public List<ImageEntity> getAddressImages() {
        return images(visible(0).and(HAS_ADDRESS));
    }

    public List<ImageEntity> getVideos() {
        return images(visible(3));
    }

    /** Videos, largest first. */
    public List<ImageEntity> getVideosSorted() {
        return images(visible(3), "_size DESC");
    }

    public int countVideos() {
        return count(visible(3));
    }

    /** Images below 50 KB. */
    public List<ImageEntity> getSmallImages() {
        return images(visible(1).and("_size < ?", SMALL_SIZE));
    }

    public int countSmallImages() {
        return count(visible(1).and("_size < ?", SMALL_SIZE));
    }

    /** Images of 1 MB and more, largest first. */
    public List<ImageEntity> getLargeBucketImages() {
        return images(visible(1).and("_size >= ?", LARGE_SIZE), "_size DESC");
    }

    public int countLargeImages() {
        return count(visible(1).and("_size >= ?", LARGE_SIZE));
    }

    public List<ImageEntity> getPhotosFiltered() {
        return images(visible(1));
    }

    public List getPhotosSorted() {
        return grouped(getPhotosFiltered());
    }

    /** Items outside one folder, for adding to that album. */
    public List getImagesExcludingBucket(int bucketId, int mediaType) {
        return grouped(images(visible(mediaType).and("bucket_id <> ?", bucketId)));
    }

    /** Items for the similar-image scan, with the fingerprints stored for them. */
    public List<SimilarImageEntity> getSimilarImages(int mediaType) {
        Where where = visible(mediaType);
        return query("SELECT * FROM image WHERE " + where.sql + " ORDER BY _time DESC", where.params(), c -> {
            SimilarImageEntity e = readImage(c, new SimilarImageEntity());
            e.setHash(num(c, "similar_finger"));
            e.setAverage((int) num(c, "similar_gray_avg"));
            e.setAvgRed((int) num(c, "similar_red_avg"));
            e.setAvgGreen((int) num(c, "similar_green_avg"));
            e.setAvgBlue((int) num(c, "similar_blue_avg"));
            return e;
        });
    }

    /** Place and resolution of every stored item, by media id. */
    public LongSparseArray<MediaInfoEntity> getMediaInfoMap() {
        LongSparseArray<MediaInfoEntity> map = new LongSparseArray<>();
        for (ImageEntity e : images(new Where())) {
            map.put(e.getMediaId(), new MediaInfoEntity(e.getLatitude(), e.getLongitude(), e.getWidth() + "x" + e.getHeight()));
        }
        return map;
    }

    public int queryOrientation(String path) {
        ImageEntity image = getImageByPath(path);
        return image == null ? 0 : image.getOrientation();
    }

    /** Adds or replaces the whole row of the item, favourite, note and subtitle included. */
    public void insertImage(ImageEntity e) {
        ContentValues v = mediaValues(e);
        v.putAll(subtitleValues(e));
        v.put("collect_time", e.getCollectTime());
        v.put("label", e.getNote());
        db().insertWithOnConflict("image", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Adds the item, or refreshes the media columns of its row and keeps the gallery's own ones. */
    public void insertOrUpdateImage(ImageEntity e) {
        ContentValues v = mediaValues(e);
        if (db().update("image", v, "_data = ?", args(e.getPath())) == 0) {
            db().insert("image", null, v);
        }
    }

    /** The place the device's geocoder gave the item: its address and the address columns. */
    public void updateAddress(ImageEntity e, android.location.Address a) {
        ContentValues v = values("address", e.getAddress());
        v.put("address_country", a.getCountryName());
        v.put("address_admin_area", a.getAdminArea());
        v.put("address_sub_admin_area", a.getSubAdminArea());
        v.put("address_locality", a.getLocality());
        v.put("address_sub_locality", a.getSubLocality());
        v.put("address_thoroughfare", a.getThoroughfare());
        v.put("full_address", a.getAddressLine(0));
        db().update("image", v, "_data = ?", args(e.getPath()));
    }

    public void deleteImage(ImageEntity e) {
        db().delete("image", "_data = ?", args(e.getPath()));
    }

    /** After a move or rename: the row of oldPath takes the item's new path and folder. */
    public void updatePath(ImageEntity e, String oldPath) {
        ContentValues v = new ContentValues();
        v.put("_data", e.getPath());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        db().update("image", v, "_data = ?", args(oldPath));
    }

    public void updateRotation(ImageEntity e, int orientation) {
        ContentValues v = new ContentValues();
        v.put("orientation", orientation);
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        db().update("image", v, "_data = ?", args(e.getPath()));
    }

    public void updateImageSize(ImageEntity e) {
        db().update("image", values("_size", e.getSize()), "_data = ?", args(e.getPath()));
    }

    public void updateSubtitle(ImageEntity e) {
        db().update("image", subtitleValues(e), "_data = ?", args(e.getPath()));
    }

    /** Adds to (collect time now) or removes from the favourites; returns the rows changed. */
    public int setCollected(List<ImageEntity> items, boolean favorite) {
        long time = favorite ? System.currentTimeMillis() : 0;
        for (ImageEntity e : items) {
            e.setCollectTime(time);
        }
        return updateEach(items, values("collect_time", time));
    }

    /** The note of each item (label column); returns the rows changed. */
    public int updateNote(List items, String note) {
        for (Object item : items) {
            ((ImageEntity) item).setDescription(note);
        }
        return updateEach(items, values("label", note));
    }

    /**
     * Hides or shows items: albums (GroupEntity) are pinned to the top of the album list or
     * unpinned, images are hidden from the gallery (exclude_time) or shown again.
     */
    public void setHidden(List items, boolean hidden) {
        long time = hidden ? System.currentTimeMillis() : 0;
        transaction(db -> {
            for (Object item : items) {
                if (item instanceof GroupEntity) {
                    ((GroupEntity) item).setPinTime(time);
                    saveAlbum(db, (GroupEntity) item, values("pin_time", time));
                } else {
                    ((ImageEntity) item).setExcludeTime(time);
                    db.update("image", values("exclude_time", time), "_data = ?", args(((ImageEntity) item).getPath()));
                }
            }
        });
    }

    /** Hides (GroupEntity.isHide) or shows every item of the album's folder. */
    public void updateHideState(GroupEntity album) {
        db().update("image", values("exclude_time", album.isHide() ? System.currentTimeMillis() : 0),
                "bucket_id = ?", args(bucketOf(album)));
    }

    public int countExcludedImages(GroupEntity album) {
        return count(inAlbum(new Where().and("exclude_time > 0"), album));
    }

    // ---- images of albums ----

    /** The items of one album (or group, or built-in album), newest first. */
    public List<ImageEntity> queryAlbumImagesFull(GroupEntity album, int mediaType, boolean newestFirst) {
        return images(inAlbum(visible(mediaType), album), newestFirst ? "_time DESC" : "_time ASC");
    }

    public List<ImageEntity> getGroupImages(GroupEntity album, int mediaType) {
        return queryAlbumImagesFull(album, mediaType, true);
    }

    public List<ImageEntity> getAlbumImagesWithStory(GroupEntity album, int mediaType) {
        return getGroupImages(album, mediaType);
    }

    /** The album's items of its own data type. */
    public List<ImageEntity> getAlbumImagesByType(GroupEntity album) {
        return getGroupImages(album, album.getDataType());
    }

    public List<ImageEntity> getAlbumImagesSmart(GroupEntity album) {
        return getAlbumImagesByType(album);
    }

    public List<ImageEntity> getPhotoAlbumImages(GroupEntity album) {
        return getGroupImages(album, 1);
    }

    /** The album's items with their date headers. */
    public List queryAlbumImages(GroupEntity album, int mediaType) {
        return grouped(getGroupImages(album, mediaType));
    }

    public List getAlbumImages(GroupEntity album) {
        return queryAlbumImages(album, 0);
    }

    /** The items of several albums, album by album; an item is listed once. */
    public List<ImageEntity> getGroupedImages(List<GroupEntity> albums, int mediaType) {
        LinkedHashSet<ImageEntity> set = new LinkedHashSet<>();
        for (GroupEntity album : albums) {
            set.addAll(getGroupImages(album, mediaType));
        }
        return new ArrayList<>(set);
    }

    public List<ImageEntity> getImagesForGroups(List<GroupEntity> albums) {
        return getGroupedImages(albums, 0);
    }

    public List<ImageEntity> getImagesOfGroups(List<GroupEntity> albums) {
        return getGroupedImages(albums, 0);
    }

    public List<ImageEntity> getImagesByAddresses(List<GroupEntity> albums) {
        return getGroupedImages(albums, 0);
    }

    // ---- albums ----

    private List<GroupEntity> summaries(String key, Where where, Function<Cursor, GroupEntity> make) {
        return query(String.format(SUMMARY, key, where.sql), where.params(), c -> {
            GroupEntity g = make.apply(c);
            readSummary(c, g);
            return g;
        });
    }

    private static void readSummary(Cursor c, GroupEntity g) {
        g.setPath(text(c, "_data"));
        g.setOrientation((int) num(c, "orientation"));
        g.setDateTaken(num(c, "t"));
        g.setLastModify(num(c, "last_modify"));
        g.setCount((int) num(c, "n"));
        g.setImageCount((int) num(c, "ni"));
        g.setVideoCount((int) num(c, "nv"));
        g.setSize(num(c, "sz"));
        g.setHide(num(c, "shown") == 0);
    }

    private static GroupEntity bucketAlbum(Cursor c) {
        String path = text(c, "_data");
        GroupEntity g = new GroupEntity(0, text(c, "bucket_name"), path == null ? null : new File(path).getParent());
        g.setBucketId((int) num(c, "bucket_id"));
        return g;
    }

    /** Count, cover (newest item), orientation and dates of a built-in album, when it has items. */
    public void fillAlbumSummary(GroupEntity album, int mediaType) {
        for (GroupEntity found : summaries("1", inAlbum(visible(mediaType), album), c -> album)) {
            found.setBucketId(bucketOf(album));
        }
    }

    /** The folder albums, without the folders the built-in albums (camera, screenshots, collages) show. */
    public List<GroupEntity> getBucketGroups(int mediaType) {
        return summaries("bucket_id", visible(mediaType).and("bucket_id NOT IN (?, ?, ?, ?, ?)",
                bucketIdCamera, bucketIdFirst, bucketIdSecond, bucketIdCollage, bucketIdThird), HideDBManager::bucketAlbum);
    }

    /** Every folder album; GroupEntity.isHide tells whether all its items are hidden. */
    public List<GroupEntity> getBucketsWithHidden(boolean withHidden) {
        return summaries("bucket_id", withHidden ? new Where() : visible(0), HideDBManager::bucketAlbum);
    }

    /** The folder albums the user moved to "other albums" (album type 0 in their settings). */
    public List<GroupEntity> getOtherAlbums() {
        return summaries("bucket_id", visible(0).and("bucket_id IN (SELECT bucket_id FROM album WHERE type = 0 AND group_type = 0)"),
                HideDBManager::bucketAlbum);
    }

    public List<GroupEntity> getCountryAlbums() {
        return summaries("address_country", visible(0).and("address_country <> ''"),
                c -> new GroupEntity(6, text(c, "k"), text(c, "k")));
    }

    /** Place albums; the album path is the place's country. */
    public List<GroupEntity> getAddressAlbums() {
        return summaries("address", visible(0).and(HAS_ADDRESS),
                c -> new GroupEntity(6, text(c, "k"), text(c, "address_country")));
    }

    public List<GroupEntity> getAddressAlbumsWithTime() {
        return getAddressAlbums();
    }

    private static GroupEntity readAlbum(Cursor c) {
        GroupEntity g = new GroupEntity((int) num(c, "group_type"));
        g.setGroupId((int) num(c, "_id"));
        g.setAlbumId((int) num(c, "album_id"));
        g.setAlbumPath(text(c, "album_path"));
        g.setBucketName(text(c, "album_name"));
        g.setBucketId((int) num(c, "bucket_id"));
        g.setSort((int) num(c, "sort"));
        g.setImageSortType((int) num(c, "image_sort_type"));
        g.setImageSortDesc(num(c, "image_sort_desc") != 0);
        g.setPhotoAlbumSort((int) num(c, "photo_album_sort"));
        g.setVideoAlbumSort((int) num(c, "video_album_sort"));
        g.setDefaultSort((int) num(c, "default_sort"));
        g.setPinTime(num(c, "pin_time"));
        g.setAlbumType((int) num(c, "type"));
        g.setCoverPath(text(c, "cover_path"));
        g.setPath(text(c, "cover_path"));
        g.setDateTaken(num(c, "create_time"));
        g.setLastModify(num(c, "modify_time"));
        g.setParentId((int) num(c, "group_parent"));
        return g;
    }

    private static ContentValues albumRow(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("album_id", g.getAlbumId());
        v.put("album_path", g.getAlbumPath());
        v.put("album_name", g.getBucketName());
        v.put("bucket_id", bucketOf(g));
        v.put("sort", g.getSort());
        v.put("image_sort_type", g.getImageSortType());
        v.put("image_sort_desc", g.isImageSortDesc() ? 1 : 0);
        v.put("photo_album_sort", g.getPhotoAlbumSort());
        v.put("video_album_sort", g.getVideoAlbumSort());
        v.put("default_sort", g.getDefaultSort());
        v.put("pin_time", g.getPinTime());
        v.put("type", g.getAlbumType());
        v.put("cover_path", g.getCoverPath());
        v.put("create_time", g.getDateTaken());
        v.put("modify_time", g.getLastModify());
        v.put("group_type", g.isGroup() ? 1 : 0);
        v.put("group_parent", g.getParentId());
        return v;
    }

    /**
     * Writes values to the settings row of an album (by path) or group (by id); an album without
     * a row gets one made from the entity. Returns the rows written.
     */
    private static int saveAlbum(SQLiteDatabase db, GroupEntity g, ContentValues v) {
        if (g.isGroup()) {
            return db.update("album", v, "_id = ?", args(g.getGroupId()));
        }
        int changed = db.update("album", v, "album_path = ?", args(g.getAlbumPath()));
        if (changed > 0) {
            return changed;
        }
        ContentValues row = albumRow(g);
        row.putAll(v);
        return db.insert("album", null, row) == -1 ? 0 : 1;
    }

    private List<GroupEntity> albumRows(String where, Object... params) {
        return query("SELECT * FROM album WHERE " + where + " ORDER BY sort", args(params), HideDBManager::readAlbum);
    }

    /** The stored settings of every album and group. */
    public List<GroupEntity> getAlbumSettings() {
        return albumRows("1");
    }

    /** Every stored album and group but the built-in albums (album type 2). */
    public List<GroupEntity> getCustomAlbums() {
        return albumRows("type <> 2");
    }

    /** The albums and groups directly in a group; a new GroupEntity (id 0) stands for the top. */
    public List<GroupEntity> getChildAlbums(GroupEntity parent) {
        return albumRows("group_parent = ?", parent.getGroupId());
    }

    public List<GroupEntity> getChildPhotoAlbums(GroupEntity parent) {
        return albumRows("group_parent = ? AND group_type = 0", parent.getGroupId());
    }

    public List<GroupEntity> getChildVideoAlbums(GroupEntity parent) {
        return albumRows("group_parent = ? AND group_type = 1", parent.getGroupId());
    }

    /** Stores a settings row for each album that has none yet. */
    public void insertNewAlbums(List<GroupEntity> albums) {
        transaction(db -> {
            for (GroupEntity album : albums) {
                if (album.isAlbum()) {
                    db.insertWithOnConflict("album", null, albumRow(album), SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        });
    }

    /** Adds the settings row of a new album or group; returns its row id, -1 when it could not be added. */
    public long insertGroup(GroupEntity album) {
        return db().insertWithOnConflict("album", null, albumRow(album), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Adds a group of albums inside parent (null for the top); its album path is made unique. */
    public long insertGroup(GroupEntity group, GroupEntity parent) {
        group.setAlbumPath(UUID.randomUUID().toString());
        group.setDateTaken(System.currentTimeMillis());
        group.setParentId(parent == null ? 0 : parent.getGroupId());
        return insertGroup(group);
    }

    /** The full settings of an album, such as its own image sort. */
    public void saveOrUpdateAlbum(GroupEntity album) {
        saveAlbum(db(), album, albumRow(album));
    }

    /** An empty path clears the cover, so the newest item shows again. */
    public void insertAlbumCover(GroupEntity album, String path) {
        saveAlbum(db(), album, values("cover_path", path));
    }

    /** Stores the order of the list (sort = position) and each entry's album type. */
    public void saveAlbumsSort(List<GroupEntity> albums) {
        transaction(db -> {
            for (int i = 0; i < albums.size(); i++) {
                ContentValues v = values("sort", i);
                v.put("type", albums.get(i).getAlbumType());
                saveAlbum(db, albums.get(i), v);
            }
        });
    }

    public void removeAlbum(String name) {
        db().delete("album", "album_name = ?", args(name));
    }

    public int renameGroup(GroupEntity g, String name) {
        return saveAlbum(db(), g, values("album_name", name));
    }

    /** The album's name in its settings row and on the items of its folder. */
    public int renameAlbum(GroupEntity album, String name) {
        db().update("image", values("bucket_name", name), "bucket_id = ?", args(bucketOf(album)));
        return renameGroup(album, name);
    }

    private int setParent(List<?> entries, GroupEntity parent) {
        int parentId = parent == null ? 0 : parent.getGroupId();
        int[] changed = {0};
        transaction(db -> {
            for (Object entry : entries) {
                ((GroupEntity) entry).setParentId(parentId);
                changed[0] += saveAlbum(db, (GroupEntity) entry, values("group_parent", parentId));
            }
        });
        return changed[0];
    }

    /** Puts albums and groups into a group; true when every one was stored. */
    public boolean addToGroup(GroupEntity group, List entries) {
        return setParent(entries, group) == entries.size();
    }

    public void moveIntoGroup(List entries, GroupEntity group) {
        setParent(entries, group);
    }

    public int saveGroupChildren(List entries, GroupEntity group) {
        return setParent(entries, group);
    }

    /** Drops the records of removed albums and groups (all, with their descendants). */
    public boolean moveGroups(List removed, List withDescendants) {
        return transaction(db -> {
            for (Object entry : withDescendants) {
                GroupEntity g = (GroupEntity) entry;
                if (g.isGroup()) {
                    db.delete("album", "_id = ?", args(g.getGroupId()));
                } else {
                    db.delete("album", "album_path = ?", args(g.getAlbumPath()));
                }
            }
        });
    }

    /** Marks groups as changed now. */
    public void updateGroups(List<GroupEntity> groups) {
        transaction(db -> {
            for (GroupEntity g : groups) {
                db.update("album", values("modify_time", System.currentTimeMillis()), "_id = ?", args(g.getGroupId()));
            }
        });
    }

    // ---- search ----

    private static boolean matches(ImageEntity e, SearchKeyEntity key, DateFormatter formatter) {
        String word = key.getKeyword();
        switch (key.getType()) {
            case 1:
                return word.equals(formatter.formatSearchTitle(e.getDateTaken()));
            case 2:
                return word.equals(e.getAddress());
            case 3:
                return e.isImage();
            case 4:
                return e.isVideo();
            case 5:
                return e.getPath().toLowerCase(Locale.ROOT).endsWith(".gif");
            default:
                return contains(e.getName(), word) || contains(e.getBucketName(), word)
                        || contains(e.getAddress(), word) || contains(e.getNote(), word);
        }
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(word.toLowerCase(Locale.getDefault()));
    }

    /** Whether the name holds every typed word; with no typed word nothing matches. */
    private static boolean matchesWords(String name, List<SearchKeyEntity> keys) {
        boolean typed = false;
        for (SearchKeyEntity key : keys) {
            if (key.getType() == 0) {
                typed = true;
                if (!contains(name, key.getKeyword())) {
                    return false;
                }
            }
        }
        return typed;
    }

    /** The items matching every search key. */
    public List<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        DateFormatter formatter = new DateFormatter(AppHolder.getInstance().getContext());
        List<ImageEntity> list = getAllImages();
        list.removeIf(e -> {
            for (SearchKeyEntity key : keys) {
                if (!matches(e, key, formatter)) {
                    return true;
                }
            }
            return false;
        });
        return list;
    }

    /** Folder albums whose name holds every typed word. */
    public List<GroupEntity> searchAlbums(List<SearchKeyEntity> keys) {
        List<GroupEntity> list = getBucketsWithHidden(false);
        list.removeIf(album -> !matchesWords(album.getBucketName(), keys));
        return list;
    }

    /** Tag albums (album 18, one per note) whose note holds every typed word. */
    public List<GroupEntity> searchTags(List<SearchKeyEntity> keys) {
        List<GroupEntity> list = summaries("label", visible(0).and("label <> ''"), c -> new GroupEntity(18, text(c, "k"), text(c, "k")));
        list.removeIf(tag -> !matchesWords(tag.getBucketName(), keys));
        return list;
    }

    // ---- stories ----

    private static Story readStory(Cursor c) {
        Story s = new Story();
        s.setStoryType((int) num(c, "story_type"));
        s.setSubType((int) num(c, "last_story_type"));
        s.setPinTime(num(c, "collect_time"));
        s.setStartTime(num(c, "start_time"));
        s.setEndTime(num(c, "end_time"));
        s.setBucketName(text(c, "story_title"));
        s.setStoryAddress(text(c, "story_address"));
        s.setCoverPath(text(c, "cover_path"));
        s.setMusicPath(text(c, "music_path"));
        s.setTag(text(c, "default_music_path"));
        return s;
    }

    /** Writes values to the story's row, adding the row when the story has none; false on failure. */
    private boolean saveStory(Story story, ContentValues v) {
        if (db().update("story", v, "story_type = ?", args(story.getStoryType())) > 0) {
            return true;
        }
        v.put("story_type", story.getStoryType());
        return db().insert("story", null, v) != -1;
    }

    /** The saved data of every story: titles, places, times, covers, music and pins. */
    public List<Story> getStories() {
        return query("SELECT * FROM story", null, HideDBManager::readStory);
    }

    public int getMaxStoryType() {
        return query("SELECT MAX(story_type) FROM story", null, c -> c.getInt(0)).get(0);
    }

    /**
     * Saves stories built by StoryBuilder (key: Story, value: its items): a fresh row per story,
     * and the story type on each item. False when nothing was saved. An item holds one story, and
     * StoryBuilder saves the groups in order (the year-ago story, then the time stories, then the
     * places), each after clearing its own: an item that a story of an earlier group holds stays there.
     */
    public boolean saveStories(Map<?, List<ImageEntity>> stories) {
        return transaction(db -> {
            for (Map.Entry<?, List<ImageEntity>> entry : stories.entrySet()) {
                Story story = (Story) entry.getKey();
                ContentValues v = values("story_type", story.getStoryType());
                v.put("start_time", story.getStartTime());
                v.put("end_time", story.getEndTime());
                v.put("story_address", story.getStoryAddress());
                v.put("cover_path", story.getCoverPath());
                db.insertWithOnConflict("story", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                for (ImageEntity e : entry.getValue()) {
                    db.update("image", values("story_type", story.getStoryType()), "_data = ? AND (story_type = 0 OR story_type >= ?)",
                            args(e.getPath(), story.getStoryType() / 100 * 100));
                }
            }
        });
    }

    /** Drops the built-in stories of one StoryType group (type / 100 == group) and frees their items. */
    public void deleteStory(int group) {
        String[] range = args(group * 100, group * 100 + 99);
        transaction(db -> {
            db.delete("story", "story_type BETWEEN ? AND ?", range);
            ContentValues v = values("story_type", 0);
            v.put("story_hide_time", 0);
            db.update("image", v, "story_type BETWEEN ? AND ?", range);
        });
    }

    /**
     * Gives a story a new type, keeping its first built-in type as sub type (which keeps its
     * title); its items follow.
     */
    public void changeStoryType(Story story, int type) {
        int old = story.getStoryType();
        transaction(db -> {
            db.execSQL("UPDATE story SET last_story_type = CASE WHEN last_story_type > 0 THEN last_story_type ELSE story_type END,"
                    + " story_type = ? WHERE story_type = ?", new Object[]{type, old});
            db.update("image", values("story_type", type), "story_type = ?", args(old));
        });
        if (story.getSubType() <= 0) {
            story.setSubType(old);
        }
        story.setStoryType(type);
    }

    /** Every item of a story, hidden ones included, oldest first. */
    public List<ImageEntity> getStoryImages(int type) {
        return images(visible(0).and("story_type = ?", type), "_time ASC");
    }

    /** The story's items that are not hidden from it. */
    public List<ImageEntity> getVisibleStoryImages(int type) {
        return images(visible(0).and("story_type = ? AND story_hide_time = 0", type), "_time ASC");
    }

    /** Items of all stories, story by story, each oldest first. */
    public List<ImageEntity> getStoryImagesWithAddress() {
        return images(visible(0).and("story_type > 0 AND story_hide_time = 0"), "story_type, _time ASC");
    }

    /** Items with a place that are in no story yet, newest first. */
    public List<ImageEntity> getNonStoryAddressImages() {
        return images(visible(0).and("story_type = 0").and(HAS_ADDRESS));
    }

    /** Every item, newest first, with its story data, for building stories. */
    public List<ImageEntity> getHighlightImages() {
        return getAllImages();
    }

    /** Every item with its date headers; ImageEntity.getStoryId tells which are in the story. */
    public List getImagesWithStory(int type) {
        return getAllImagesSorted();
    }

    public List getAlbumImagesWithStoryFlags(GroupEntity album, int type) {
        return getAlbumImages(album);
    }

    public void addImagesToStory(List<ImageEntity> items, int type) {
        ContentValues v = values("story_type", type);
        v.put("story_hide_time", 0);
        updateEach(items, v);
    }

    public boolean removeImageFromStory(int type, ImageEntity e) {
        return db().update("image", values("story_type", 0), "_data = ? AND story_type = ?", args(e.getPath(), type)) > 0;
    }

    /** Deletes a story: its items leave it and its saved data goes. */
    public void moveImagesOutOfStory(int type, List<ImageEntity> items) {
        ContentValues v = values("story_type", 0);
        v.put("story_hide_time", 0);
        updateEach(items, v);
        db().delete("story", "story_type = ?", args(type));
    }

    /** Stores each item's story hide time (0 shows it in the story). */
    public void updateStoryHideTime(List<ImageEntity> items) {
        transaction(db -> {
            for (ImageEntity e : items) {
                db.update("image", values("story_hide_time", e.getHideTime()), "_data = ?", args(e.getPath()));
            }
        });
    }

    public boolean updateStoryTitle(Story story) {
        return saveStory(story, values("story_title", story.getBucketName()));
    }

    public void updateStoryCover(Story story) {
        saveStory(story, values("cover_path", story.getCoverPath()));
    }

    public void updateStoryMusic(Story story) {
        saveStory(story, values("music_path", story.getMusicPath()));
    }
}
