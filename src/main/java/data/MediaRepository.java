package data;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import app.album.AlbumHelper;
import app.common.DateParser;
import app.common.MediaMetaUtils;
import app.data.HideDBManager;
import app.data.MediaChangeObserver;
import app.event.AlbumDataChangeEvent;
import app.event.FlagEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.util.AppHolder;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the gallery's image table in step with the device media store. A load reads the images
 * and videos of MediaStore.Files (as AlbumHelper reads a row), writes new and changed rows through
 * HideDBManager, drops rows whose media are gone, and posts ImageIndexEvent(0) so the pages reload;
 * then it looks up the places of the locations whose place is not known yet.
 * Requests run on BackgroundExecutor; a request made while one waits merges into it.
 */
public class MediaRepository {
    /** Only rows added since the last load (after the camera); nothing is dropped. */
    public static final int MODE_NEW = 0;
    /** New, changed (date or size) and removed rows. */
    public static final int MODE_CHANGED = 1;
    /** Every row is written again. */
    public static final int MODE_FULL = 2;
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {"_id", "_data", "_size", "date_added", "date_modified", "datetaken",
            "media_type", "bucket_id", "bucket_display_name", "width", "height", "duration", "orientation"};
    private static volatile MediaRepository instance;
    private final Object owner = AppHolder.getInstance().getApplication();
    /** The mode waiting to run (the widest requested), -1 when none waits. */
    private final AtomicInteger pending = new AtomicInteger(-1);
    private MediaChangeObserver observer;
    /** The last load by path; null before the first one. */
    private Map<String, ImageEntity> loaded;
    private long lastAdded;

    /** One store per running Application: a new Application (as each test makes) gets its own. */
    public static MediaRepository getInstance() {
        Object app = AppHolder.getInstance().getApplication();
        if (instance == null || instance.owner != app) {
            synchronized (MediaRepository.class) {
                if (instance == null || instance.owner != app) {
                    instance = new MediaRepository();
                }
            }
        }
        return instance;
    }

    /** Reloads (paced by MediaChangeObserver) whenever the media store changes. */
    public synchronized void register(Context context) {
        if (observer == null) {
            observer = new MediaChangeObserver();
            context.getContentResolver().registerContentObserver(FILES, true, observer);
        }
    }

    public synchronized void unregister(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void reload() {
        request(MODE_CHANGED);
    }

    public void rescan() {
        request(MODE_FULL);
    }

    public void refresh() {
        request(MODE_NEW);
    }

    private void request(int mode) {
        if (pending.getAndAccumulate(mode, Math::max) < 0) {
            BackgroundExecutor.getInstance().execute(() -> sync(AppHolder.getInstance().getContext(), pending.getAndSet(-1)));
        }
    }

    /** The media of the last load, newest taken first. */
    public synchronized List<ImageEntity> getImages() {
        return loaded == null ? new ArrayList<>() : new ArrayList<>(loaded.values());
    }

    /**
     * One load on the calling thread; returns how many rows it wrote or dropped. The first load
     * compares against the image table, later ones against the load before. Without a media
     * store (null cursor) nothing changes.
     */
    public synchronized int sync(Context context, int mode) {
        Map<String, ImageEntity> before = loaded;
        if (before == null) {
            before = new HashMap<>();
            for (ImageEntity e : HideDBManager.getInstance().getAllImages()) {
                if (e.isMediaStoreItem()) {
                    before.put(e.getPath(), e);
                }
            }
        }
        boolean newOnly = mode == MODE_NEW && loaded != null;
        Map<String, ImageEntity> now = newOnly ? new LinkedHashMap<>(before) : new LinkedHashMap<>();
        String selection = "media_type in (1, 3)" + (newOnly ? " AND date_added>=?" : "");
        String[] args = newOnly ? new String[]{String.valueOf(lastAdded)} : null;
        DateParser parser = new DateParser();
        int changes = 0;
        Cursor c = context.getContentResolver().query(FILES, PROJECTION, selection, args, "datetaken DESC");
        if (c == null) {
            return 0;
        }
        try (c) {
            while (c.moveToNext()) {
                ImageEntity e = new ImageEntity();
                AlbumHelper.fillImageFromCursor(c, e);
                e.setOrientation(c.getInt(c.getColumnIndex("orientation")));
                lastAdded = Math.max(lastAdded, c.getLong(c.getColumnIndex("date_added")));
                if (e.getPath() == null) {
                    continue;
                }
                ImageEntity old = before.get(e.getPath());
                if (old == null && loaded == null) {
                    // Hidden items are not in getAllImages, but their rows keep their places.
                    old = HideDBManager.getInstance().getImageByPath(e.getPath());
                }
                if (old == null) {
                    readMetadata(e, parser);
                } else {
                    // Places are not in the media store and rotations are the app's: the table's stay.
                    e.setOrientation(old.getOrientation());
                    e.setAddress(old.getAddress());
                    e.setLatitude(old.getLatitude());
                    e.setLongitude(old.getLongitude());
                }
                if (old == null || mode == MODE_FULL || old.getLastModify() != e.getLastModify() || old.getSize() != e.getSize()) {
                    HideDBManager.getInstance().insertOrUpdateImage(e);
                    changes++;
                }
                now.put(e.getPath(), e);
            }
        }
        if (newOnly) {
            List<ImageEntity> all = new ArrayList<>(now.values());
            all.sort((a, b) -> Long.compare(b.getDateTaken(), a.getDateTaken()));
            now.clear();
            for (ImageEntity item : all) {
                now.put(item.getPath(), item);
            }
        }
        if (!newOnly) {
            for (ImageEntity old : before.values()) {
                if (!now.containsKey(old.getPath())) {
                    HideDBManager.getInstance().deleteImage(old);
                    changes++;
                }
            }
        }
        boolean first = loaded == null;
        loaded = now;
        if (changes > 0 || first) {
            MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
        }
        // Off this lock: the geocoder may wait on the network, and getImages and register must not.
        BackgroundExecutor.getInstance().execute(() -> resolveAddresses(context, now.values()));
        return changes;
    }

    /**
     * The places of the items with a location that still carry the placeholder address, from the
     * device's geocoder; an item without a place keeps the placeholder. A pass that looked something
     * up ends with FlagEvent (false when a lookup failed) and, when it found a place, the album change.
     */
    private static void resolveAddresses(Context context, Iterable<ImageEntity> items) {
        Geocoder geocoder = new Geocoder(context);
        boolean asked = false, failed = false, found = false;
        for (ImageEntity e : items) {
            if (!"unknow_address".equals(e.getAddress()) || e.getLatitude() == -360 || e.getLatitude() == 0) {
                continue;
            }
            asked = true;
            try {
                List<Address> places = geocoder.getFromLocation(e.getLatitude(), e.getLongitude(), 1);
                Address a = places == null || places.isEmpty() ? null : places.get(0);
                String place = a == null ? null : a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                if (place != null && a.getCountryName() != null) {
                    e.setAddress(place);
                    HideDBManager.getInstance().updateAddress(e, a);
                    found = true;
                }
            } catch (Exception ignored) {
                failed = true;
            }
        }
        if (asked) {
            MainThreadEventBus.getInstance().post(FlagEvent.create(!failed));
        }
        if (found) {
            MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
        }
    }

    /** Location (and a missing taken date or duration) from the file's own metadata. */
    private static void readMetadata(ImageEntity e, DateParser parser) {
        if (e.isVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(e.getPath());
                if (e.getDuration() <= 0) {
                    MediaMetaUtils.setVideoDuration(e, retriever);
                }
                MediaMetaUtils.setVideoLocation(e, retriever);
            } catch (Exception ignored) {
                e.setLatitude(-360);
                e.setLongitude(-360);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(e.getPath());
            MediaMetaUtils.setLocationFromExif(e, exif);
            // The store gave no taken date when fillImageFromCursor fell back to the modification time.
            if (e.getDateTaken() == e.getLastModify()) {
                MediaMetaUtils.setDateFromExif(e, exif, parser);
            }
        } catch (Exception ignored) {
            e.setLatitude(-360);
            e.setLongitude(-360);
        }
    }
}
