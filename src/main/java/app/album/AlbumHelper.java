/*
 * Builds the album, image-group, search-key and story lists a gallery screen shows, from rows read
 * through HideDBManager, AlbumDataManager and MediaStore, then sorts and labels them by the user's
 * GallerySettings. Album lists mostly start in getAlbumsWithData, which puts the non-empty default
 * albums ahead of the stored bucket groups and overlays saved settings. Callers then filter, sort
 * with sortAlbumsBy and move pinned entries to the front. Image lists become flat lists that
 * interleave ImageGroupEntity headers with their items. Shared static state includes bucketList,
 * filled by getAlbumsWithChildren and read by the new-album naming check, and folder paths fixed
 * at class load; a lazily created singleton serves the instance methods that walk nested groups.
 */
package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.story.entity.Story;

import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.DateFormatter;
import app.common.DateFormatter2;
import app.common.GallerySettings;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.file.PathUtils;
import app.format.MemoryUtils;
import app.format.TransitionConstants;
import app.ids.StringRes;
import app.language.ActivityUtils;
import app.util.AppHolder;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.ListUtil;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AlbumHelper {

    public static List albumList;
    public static int count;
    /**
     * Snapshot of HideDBManager.getCustomAlbums() taken by getAlbumsWithChildren; it stays null
     * until that method runs, and containsBucketName copies it, so that check depends on it being
     * set first.
     */
    public static List bucketList;
    /**
     * Folder paths under the primary external storage root, resolved once when the class loads;
     * isSystemAlbum compares album paths against them ignoring case, and getDefaultAlbums uses the
     * camera, screenshots and collages paths as album paths.
     */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    public static String screenshotPicturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    public static String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AlbumHelper instance;

    /**
     * Looks the path up among the buckets HideDBManager returns for the false argument, matching
     * getAlbumPath exactly and case-sensitively.
     */
    public static boolean hasAlbumPath(String bucketName) {
        return containsAlbumPath(HideDBManager.getInstance().getBucketsWithHidden(false), bucketName);
    }

    /**
     * An empty list gives true, since no entry fails the pin test; a null list throws.
     */
    public static boolean allPinned(List<GroupEntity> list) {
        for(GroupEntity groupEntity : list)
            if(!groupEntity.isPin())
                return false;
        return true;
    }

    /**
     * Gives false for null or empty input; otherwise true only when no item reports isVideo, so a
     * single video in the list is enough for false.
     */
    public static boolean allNotPrivate(List<ImageEntity> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ImageEntity imageEntity : list) {
            if (imageEntity.isVideo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exact, case-sensitive match on getAlbumPath, unlike the case-insensitive path checks in
     * isSystemAlbum.
     */
    public static boolean containsAlbumPath(List<GroupEntity> list, String albumPath) {
        for (GroupEntity groupEntity : list) {
            if (groupEntity.getAlbumPath().equals(albumPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty gives false; stops at the first entry that reports isGroup.
     */
    public static boolean hasGroup(List<GroupEntity> list) {
        if (list != null) {
            for (GroupEntity groupEntity : list) {
                if (groupEntity.isGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by group id rather than by object identity, so a different instance with the same id
     * counts as contained; either argument being null gives false.
     */
    public static boolean containsGroup(List<GroupEntity> list, GroupEntity groupEntity) {
        if (!(list == null || groupEntity == null)) {
            for (GroupEntity groupEntity1 : list) {
                if (groupEntity1.getGroupId() == groupEntity.getGroupId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one item is a non-video, or a video that AlbumNameHelper reports as animated
     * or as a motion photo; an empty list gives false.
     */
    public static boolean hasVisibleImage(List<ImageEntity> list) {
        for (ImageEntity imageEntity : list) {
            if (!imageEntity.isVideo() || AlbumNameHelper.isAnimated(imageEntity) || AlbumNameHelper.isMotionPhoto(imageEntity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listed album ids, or an album path equal ignoring case to the camera, collages,
     * downloads or either screenshots folder, mark an entry as a system album. picturesPath is not
     * checked here; sortAlbumsBy adds it separately under a setting. getAlbumsForHome drops these
     * entries, and album sort code 0 lifts them to the front.
     */
    public static boolean isSystemAlbum(GroupEntity groupEntity) {
        if(groupEntity.getAlbumId() == 15 || groupEntity.getAlbumId() == 18 ||
                            groupEntity.getAlbumId() == 97 || groupEntity.getAlbumId() == 17 ||
                            groupEntity.getAlbumId() == 3 || groupEntity.getAlbumId() == 7 ||
                            groupEntity.getAlbumId() == 6 || groupEntity.getAlbumId() == 2  ||
                            groupEntity.getAlbumId() == 4  ||
                            groupEntity.getAlbumId() == 1  ||
                            groupEntity.getAlbumId() == 9 ||
                            groupEntity.getAlbumId() == 11 ||
                            groupEntity.getAlbumId() == 12 ||
                            groupEntity.getAlbumId() == 13 ||
                            groupEntity.getAlbumId() == 8 ||
                            groupEntity.getAlbumPath().equalsIgnoreCase(cameraPath)
                            || groupEntity.getAlbumPath().equalsIgnoreCase(collagesPath)
                            || (groupEntity.getAlbumPath().equalsIgnoreCase(downloadsPath) )
                            || (groupEntity.getAlbumPath().equalsIgnoreCase(screenshotsPath))
                            || (groupEntity.getAlbumPath().equalsIgnoreCase(screenshotPicturesPath))){
            return true;
        }else{
            return false;
        }
    }

    public static boolean containsBucketName(String bucketName) {
        // Works on a copy of bucketList, so the loop does not iterate the shared list itself;
        // names are compared exactly.
        for (GroupEntity groupEntity : new ArrayList<GroupEntity>(bucketList)) {
            if (groupEntity.getBucketName().equals(bucketName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty counts as having no albums and gives true; any one entry whose isAlbum is true
     * gives false.
     */
    public static boolean noAlbums(List<GroupEntity> list) {
        if (list != null) {
            for (GroupEntity groupEntity : list) {
                if (groupEntity.isAlbum()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same exact-name test as containsBucketName but against a caller-supplied list, which
     * getNewAlbumNameFor uses as the set of taken names.
     */
    public static boolean containsBucketNameIn(String bucketName, List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            if (groupEntity.getBucketName().equals(bucketName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the bucket id, against the four bucket-id constants held by HideDBManager.
     */
    public static boolean isSpecialBucket(GroupEntity groupEntity) {
        int bucketId = groupEntity.getBucketId();
        return bucketId == HideDBManager.bucketIdCamera || bucketId == HideDBManager.bucketIdDownload || bucketId == HideDBManager.bucketIdFirst || bucketId == HideDBManager.bucketIdSecond;
    }

    /**
     * 根据Uri获取实际路径
     */
    private static String getPathFromUri(Context context, Uri uri) {
        // Resolves a path in up to three steps: a file-scheme Uri gives its own path, otherwise
        // the Uri is queried and its DATA column is read, and when that column is absent the row's
        // DISPLAY_NAME and SIZE are used to find a matching external file. Any exception is
        // swallowed and whatever dataPath held at that point, null unless a step already set it,
        // is returned.
        String dataPath = null;
        Cursor cursor = null;

        try {
            // File Uris need no provider query; returning here still runs the finally block, where
            // the cursor is still null.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                dataPath = uri.getPath();
                return dataPath;
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (idx != -1) {
                    dataPath = cursor.getString(idx);
                    return dataPath;
                }
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                // Both columns are needed for the fallback lookup; if either is missing the path
                // stays null.
                if (nameIndex != -1 && sizeIndex != -1) {
                    String whereName = cursor.getString(nameIndex);
                    long whereSize = cursor.getLong(sizeIndex);
                    dataPath = findPathByNameAndSize(context, whereName, whereSize);
                }
            }

        } catch (Exception e) {
        } finally {
            // Runs on every exit, including the early returns above, so the provider cursor is
            // released in each case.
            CursorUtils.close(cursor);
        }
        return dataPath;
    }

    /**
     * Looks up the first external file whose display name and size both equal the given values,
     * binding the size as text. A null cursor, no row or any exception gives null, and when
     * several files share name and size the first row returned wins.
     */
    private static String findPathByNameAndSize(Context context, String whereName, long whereSize) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Images.ImageColumns.DATA},
                    MediaStore.Images.ImageColumns.DISPLAY_NAME + "=? and " + MediaStore.Images.ImageColumns.SIZE + " = ?", new String[]{whereName, String.valueOf(whereSize)}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } catch (Exception ignored) {
            return null;
        } finally {
            CursorUtils.close(cursor);
        }
    }

    private static void addLocationSearchKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        // Sorts the caller's list in place by address so equal addresses sit next to each other;
        // getSearchKeys runs this after the date pass, so date keys were built from the caller's
        // original order.
        Collections.sort(list, Comparator.comparing(ImageEntity::getAddress));
        List<ImageGroupEntity> adapterList = new ArrayList<>();
        ImageGroupEntity lastGroup = null;
        String lastId = null;
        for (ImageEntity mediaItem : list) {
            String address = mediaItem.getAddress();
            // A new group starts when the address differs from the previous one; after the sort,
            // each distinct address yields exactly one group.
            if (lastGroup == null || !address.equals(lastId)) {
                lastGroup = new ImageGroupEntity();
                adapterList.add(lastGroup);
                lastId = address;
            }
            lastGroup.setTitle(address);
            lastGroup.getImages().add(mediaItem);
        }
        // Largest groups first; groups of equal size keep their address order because
        // Collections.sort is stable.
        Collections.sort(adapterList, (first, second) -> Integer.compare(second.getImages().size(), first.getImages().size()));
        int i = 0;
        for (ImageGroupEntity group : adapterList) {
            // Empty titles and the unknow_address placeholder that fillImageFromCursor writes into
            // every image are skipped and do not count toward the limit of three. Example: groups
            // sized 5, 4, 3 and 2 where the 4 is the placeholder yield keys for the 5, 3 and 2
            // groups.
            if (!group.getTitle().isEmpty() && !group.getTitle().equals("unknow_address")) {
                if (i >= 3) {
                    return;
                }
                // Keys built here use type 2, and the group title serves as both the label and the
                // search keyword.
                SearchKeyEntity searchKeyEntity = new SearchKeyEntity(2, group.getTitle());
                searchKeyEntity.setKeyword(group.getTitle());
                keys.add(searchKeyEntity);
                i++;
            }
        }
    }

    /**
     * Appends the children HideDBManager lists for the group, recursing into each child that is
     * itself a group, so each child is followed directly by its own descendants.
     */
    private void addChildGroups(List<GroupEntity> list, GroupEntity groupEntity) {
        Iterator<GroupEntity> it = HideDBManager.getInstance().getChildAlbums(groupEntity).iterator();
        while (it.hasNext()) {
            GroupEntity next = it.next();
            list.add(next);
            if (next.isGroup()) {
                addChildGroups(list, next);
            }
        }
    }

    /**
     * Copies one MediaStore row into the entity; the cursor must already sit on a row whose
     * projection includes every column read here. Missing size and modification time fall back to
     * the file on disk, and date taken falls back to the modification time, so the order of these
     * steps matters.
     */
    public static void fillImageFromCursor(Cursor cursor, ImageEntity imageEntity) {
        imageEntity.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
        imageEntity.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        imageEntity.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        // A size of 0 is treated as unknown and replaced with File.length, which itself gives 0
        // when the file does not exist.
        if (imageEntity.getSize() == 0) {
            imageEntity.setSize(new File(imageEntity.getPath()).length());
        }
        // DATE_MODIFIED holds seconds, so it is scaled to milliseconds; a result of 0 or less
        // falls back to the file's own modification time.
        long lastModify = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
        if (lastModify <= 0) {
            lastModify = new File(imageEntity.getPath()).lastModified();
        }
        // values that are a thousand times too large are scaled back to milliseconds
        if (lastModify > 0 && lastModify / 1000000000000L > 1000) {
            // Example: 1,600,000,000,000,000 divided by 10^12 gives 1600, above 1000, so it
            // becomes 1,600,000,000,000; a value already in milliseconds such as 1,600,000,000,000
            // gives 1 and is kept.
            lastModify /= 1000;
        }
        imageEntity.setLastModify(lastModify);
        // DATE_TAKEN goes through the same thousand-times check; 0 or less then falls back to the
        // lastModify value computed above.
        long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
        if (dateTaken > 0 && dateTaken / 1000000000000L > 1000) {
            dateTaken /= 1000;
        }
        if (dateTaken <= 0) {
            dateTaken = lastModify;
        }
        imageEntity.setDateTaken(dateTaken);
        // Every image starts with the unknow_address placeholder; addLocationSearchKeys skips
        // groups with this title.
        imageEntity.setAddress("unknow_address");
        imageEntity.setMediaType(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        imageEntity.setBucketId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)));
        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        // An empty bucket display name falls back to the name of the file's parent folder through
        // PathUtils.
        if (!TextUtils.isEmpty(bucketName)) {
            imageEntity.setBucketName(bucketName);
        } else {
            imageEntity.setBucketName(PathUtils.getParentName(imageEntity.getPath()));
        }
        imageEntity.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)));
        imageEntity.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)));
        imageEntity.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)));
    }

    /**
     * Code 2 orders by count and 7 by last-modified time, both largest first with ties broken by
     * bucket name in descending case-insensitive order; any other code sorts by bucket name
     * ascending, ignoring case. Example with code 2: counts 3, 9, 3 for names b, x, a give x, b,
     * a.
     */
    public static void sortAlbums(List<GroupEntity> list, int i) {
        Collections.sort(list, (o1, o2) -> {
            if (i != 2) {
                if (i != 7) {
                    return o1.getBucketName().compareToIgnoreCase(o2.getBucketName());
                }
                return o2.getLastModify() == o1.getLastModify() ? o2.getBucketName().compareToIgnoreCase(o1.getBucketName())
                        : Long.compare(o2.getLastModify(), o1.getLastModify());
            } else {
                return o2.getCount() == o1.getCount() ? o2.getBucketName().compareToIgnoreCase(o1.getBucketName()) : o2.getCount() - o1.getCount();
            }
        });
    }

    /**
     * Counts up to three media kinds through an else-if chain, so each item adds at most one kind:
     * the first video sets hasVideo, the first non-video sets hasPhoto, and a GIF path only counts
     * for an item that passes neither earlier test. Example: a photo then a GIF give photo from
     * the first item and GIF from the second, two kinds, so the Photos and GIFs keys are added. No
     * key is added when only one kind is found.
     */
    private static void addTypeSearchKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        boolean hasVideo = false;
        boolean hasPhoto = false;
        boolean hasGif = false;
        int kinds = 0;
        for (ImageEntity mediaItem : list) {
            if (!hasVideo && mediaItem.isVideo()) {
                kinds++;
                hasVideo = true;
            } else if (!hasPhoto && !mediaItem.isVideo()) {
                kinds++;
                hasPhoto = true;
            } else if (!hasGif && AlbumNameHelper.isGif(mediaItem.getPath())) {
                kinds++;
                hasGif = true;
            }
            // Scanning stops once all three kinds have been seen.
            if (kinds >= 3) {
                break;
            }
        }
        if (kinds > 1 && hasVideo) {
            keys.add(new SearchKeyEntity(4, AppHolder.getInstance().getContext().getResources().getString(StringRes.searchVideos)));
        }
        if (kinds > 1 && hasPhoto) {
            keys.add(new SearchKeyEntity(3, AppHolder.getInstance().getContext().getResources().getString(StringRes.searchPhotos)));
        }
        if (kinds > 1 && hasGif) {
            keys.add(new SearchKeyEntity(5, AppHolder.getInstance().getContext().getResources().getString(StringRes.searchGifs)));
        }
    }

    /**
     * Picks the next story type: the largest stored type, raised to
     * TransitionConstants.customTypeBase when lower, plus one, and saves it on the story before
     * returning it. Example: a stored maximum below the base gives base + 1; a stored maximum of
     * base + 4 gives base + 5.
     */
    public static int nextStoryIndex(Story story) {
        int maxStoryType = HideDBManager.getInstance().getMaxStoryType();
        int typeBase = TransitionConstants.customTypeBase;
        if (maxStoryType < typeBase) {
            maxStoryType = typeBase;
        }
        int nextType = maxStoryType + 1;
        HideDBManager.getInstance().changeStoryType(story, nextType);
        return nextType;
    }

    /**
     * Pulls pinned entries out, sorts them by pin time newest first and reinserts them at the
     * head; unpinned entries keep their relative order, and with nothing pinned the list is
     * untouched.
     */
    private static void movePinnedToTop(List<GroupEntity> list) {
        List<GroupEntity> arrayList = new ArrayList<>();
        for (GroupEntity next : list) {
            if (next.isPin()) {
                arrayList.add(next);
            }
        }
        if (!arrayList.isEmpty()) {
            list.removeAll(arrayList);
            Collections.sort(arrayList, (albumEntity, albumEntity2) -> Long.compare(albumEntity2.getPinTime(), albumEntity.getPinTime()));
        }
        if (!arrayList.isEmpty()) {
            list.addAll(0, arrayList);
        }
    }

    /**
     * With exactly one country album the country level is skipped and the address albums with time
     * are returned flat, sorted by the address sort setting. Otherwise each country is followed by
     * the address albums whose album path equals the country's bucket name, both levels sorted by
     * that same setting.
     */
    public static List<GroupEntity> getAlbumList() {
        List<GroupEntity> result = new ArrayList<>();
        int addressSortType = GallerySettings.getInstance().getAddressSortType();
        List<GroupEntity> countryAlbums = HideDBManager.getInstance().getCountryAlbums();
        if (countryAlbums.size() == 1) {
            List<GroupEntity> addressAlbumsWithTime = HideDBManager.getInstance().getAddressAlbumsWithTime();
            sortAlbums(addressAlbumsWithTime, addressSortType);
            return addressAlbumsWithTime;
        }
        List<GroupEntity> addressAlbums = new ArrayList<>(HideDBManager.getInstance().getAddressAlbums());
        sortAlbums(countryAlbums, addressSortType);
        sortAlbums(addressAlbums, addressSortType);
        for (GroupEntity country : countryAlbums) {
            result.add(country);
            for (GroupEntity addressAlbum : addressAlbums) {
                if (addressAlbum.getAlbumPath().equals(country.getBucketName())) {
                    // Rewrites the matched album's path to its own bucket name, replacing the
                    // country name it held; an address album whose path matches no country never
                    // reaches the result.
                    addressAlbum.setAlbumPath(addressAlbum.getBucketName());
                    result.add(addressAlbum);
                }
            }
        }
        return result;
    }

    /**
     * Builds one pseudo-album per run of equal image labels from AlbumDataManager's images, with
     * sort -1, the first image's path as both path and album path, and a count of that run's
     * images; saved sort data and the private folder order are then applied.
     */
    public static List<GroupEntity> getSearchGroupList() {
        List<ImageEntity> allImages = AlbumDataManager.getInstance().getImages(false);
        List<ImageEntity> labelledImages = new ArrayList<>();
        List<GroupEntity> labelGroups = new ArrayList<>();
        for (ImageEntity image : allImages) {
            if (!TextUtils.isEmpty(image.getLabel())) {
                labelledImages.add(image);
            }
        }
        // The sort ignores case but the grouping below compares labels exactly, so labels
        // differing only in case may interleave and split into several groups.
        Collections.sort(labelledImages, (o1, o2) -> o1.getLabel().compareToIgnoreCase(o2.getLabel()));
        GroupEntity albumEntity = null;
        int count = 0;
        for (ImageEntity image : labelledImages) {
            if (albumEntity == null || !image.getLabel().equals(albumEntity.getBucketName())) {
                albumEntity = new GroupEntity();
                albumEntity.setSort(-1);
                albumEntity.setBucketName(image.getLabel());
                albumEntity.setPath(image.getPath());
                albumEntity.setAlbumPath(albumEntity.getPath());
                labelGroups.add(albumEntity);
                count = 1;
            } else {
                count++;
            }
            // Set on every image, so each group ends with its full size; example: labels a, a, b
            // give counts 2 and 1.
            albumEntity.setCount(count);
        }
        applySavedSort(labelGroups);
        return labelGroups;
    }

    /**
     * Builds the five fixed albums, fills their counts and covers for media type i through
     * HideDBManager, and returns in this order only those holding at least one item, each marked
     * with album type 2. The Videos and Favorites entries carry plain words rather than folder
     * paths as album paths, which applyAlbumSettings then uses as match keys.
     */
    private static List<GroupEntity> getDefaultAlbums(Context context, int i) {
        List<GroupEntity> arrayList = new ArrayList<>();
        GroupEntity camera = new GroupEntity(1, context.getString(StringRes.albumCamera), cameraPath);
        GroupEntity videos = new GroupEntity(3, context.getString(StringRes.albumVideos), "Videos");
        GroupEntity favorite = new GroupEntity(2, context.getString(StringRes.albumFavorites), "Favorites");
        GroupEntity featured = new GroupEntity(7, context.getString(StringRes.albumScreenshots), screenshotsPath);
        GroupEntity collage = new GroupEntity(4, context.getString(StringRes.albumCollage), collagesPath);

        HideDBManager.getInstance().fillAlbumSummary(camera, i);
        HideDBManager.getInstance().fillAlbumSummary(videos, i);
        HideDBManager.getInstance().fillAlbumSummary(favorite, i);
        HideDBManager.getInstance().fillAlbumSummary(featured, i);
        HideDBManager.getInstance().fillAlbumSummary(collage, i);

        if (camera.getCount() > 0) {
            camera.setAlbumType(2);
            arrayList.add(camera);
        }
        if (videos.getCount() > 0) {
            videos.setAlbumType(2);
            arrayList.add(videos);
        }
        if (favorite.getCount() > 0) {
            favorite.setAlbumType(2);
            arrayList.add(favorite);
        }
        if (featured.getCount() > 0) {
            featured.setAlbumType(2);
            arrayList.add(featured);
        }
        if (collage.getCount() > 0) {
            collage.setAlbumType(2);
            arrayList.add(collage);
        }
        return arrayList;
    }

    /**
     * Returns a flat list where each ImageGroupEntity header precedes its items, and each item
     * records its header, its title and its position inside the header. Null or empty input gives
     * an empty list. The private sort setting picks grouping by formatted private date (code 2) or
     * by bucket (any other code), and the input list is sorted in place either way.
     */
    public static ArrayList groupImages(List<ImageEntity> list) {
        int sortType = GallerySettings.getInstance().getPrivateSortType();
        ArrayList arrayList = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return arrayList;
        }
        ImageGroupEntity lastAdapterEntity = null;
        if (sortType == 2) {
            // Sort type 2 orders by private date: ascending when AppConfig.reverseOrder is set,
            // descending otherwise. Equal dates compare as 0 and keep their relative order.
            Collections.sort(list, (o1, o2) -> {
                if (o2.getPrivateDate() > o1.getPrivateDate()) {
                    if (AppConfig.reverseOrder) {
                        return -1;
                    }
                } else if (o2.getPrivateDate() == o1.getPrivateDate()) {
                    return 0;
                } else {
                    if (!AppConfig.reverseOrder) {
                        return -1;
                    }
                }
                return 1;
            });
            String lastId = null;
            DateFormatter dateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
            for (ImageEntity mediaItem : list) {
                // Items whose dates format to the same title share a header; a change of title
                // from one item to the next starts a new group.
                String title = dateFormatter.formatGroupTitle(mediaItem.getPrivateDate());
                if (lastAdapterEntity == null || !title.equals(lastId)) {
                    lastAdapterEntity = new ImageGroupEntity();
                    lastAdapterEntity.setTitle(title);
                    arrayList.add(lastAdapterEntity);
                    lastId = title;
                }
                mediaItem.setTitle(title);
                mediaItem.setGroup(lastAdapterEntity);
                mediaItem.setGroupIndex(lastAdapterEntity.getImages().size());
                lastAdapterEntity.getImages().add(mediaItem);
                arrayList.add(mediaItem);
            }
        } else {
            // Two stable passes: the first orders by bucket id, and the name sort then keeps that
            // id order among equal names, so buckets sharing a name stay contiguous per id. The
            // name comparator puts Camera first and uses the default-locale collator for the rest.
            Collections.sort(list, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
            Collator instance = Collator.getInstance(Locale.getDefault());
            Collections.sort(list, (o1, o2) -> {
                if ("Camera".equals(o2.getBucketName())) {
                    return 1;
                } else if ("Camera".equals(o1.getBucketName())
                        || TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName())) {
                    return -1;
                }
                return instance.compare(o1.getBucketName(), o2.getBucketName());
            });
            int bucketId = 0;
            for (ImageEntity mediaItem2 : list) {
                int v = mediaItem2.getBucketId();
                // A new header starts whenever the bucket id changes, and also on every item after
                // one with bucket id 0, because bucketId then stays 0. Example: ids 0, 0, 5, 5
                // give headers at the first, second and third items.
                if (lastAdapterEntity == null || bucketId == 0 || v != bucketId) {
                    lastAdapterEntity = new ImageGroupEntity();
                    lastAdapterEntity.setTitle(mediaItem2.getBucketName());
                    arrayList.add(lastAdapterEntity);
                    bucketId = v;
                }
                mediaItem2.setTitle(mediaItem2.getBucketName());
                mediaItem2.setGroup(lastAdapterEntity);
                mediaItem2.setGroupIndex(lastAdapterEntity.getImages().size());
                lastAdapterEntity.getImages().add(mediaItem2);
                arrayList.add(mediaItem2);
            }
        }
        return arrayList;
    }

    /**
     * Loads the album's images through HideDBManager, then picks the sort: the album's own type
     * when above 0, otherwise the recent settings for album id 15, the favorite settings for id 2,
     * and the general album image settings for the rest. Code 6 shuffles; 1 sorts by file name, 2
     * by size, 5 by full path and 7 by last-modified time, ascending and case-insensitive for
     * text.
     */
    public static List<ImageEntity> getAlbumImages(GroupEntity groupEntity, int i) {
        List<ImageEntity> images = HideDBManager.getInstance().queryAlbumImagesFull(groupEntity, i, true);
        int sortType;
        boolean reverse;
        if (groupEntity.getImageSortType() > 0) {
            sortType = groupEntity.getImageSortType();
            reverse = groupEntity.isImageSortDesc();
        } else if (groupEntity.getAlbumId() == 15) {
            sortType = GallerySettings.getInstance().getRecentSortType();
            reverse = GallerySettings.getInstance().isRecentSortReverse();
        } else if (groupEntity.getAlbumId() == 2) {
            sortType = GallerySettings.getInstance().getFavoriteSortType();
            reverse = GallerySettings.getInstance().isFavoriteSortReverse();
        } else {
            sortType = GallerySettings.getInstance().getAlbumImageSortType();
            reverse = GallerySettings.getInstance().isAlbumImageSortReverse();
        }
        if (sortType == 6) {
            Collections.shuffle(images);
        } else {
            int type = sortType;
            Collections.sort(images, (o1, o2) -> {
                if (type != 1) {
                    return type != 2 ? type != 5 ? type != 7 ? -1: Long.compare(o1.getLastModify(), o2.getLastModify()) : o1.getPath().compareToIgnoreCase(o2.getPath()) : Long.compare(o1.getSize(), o2.getSize());
                }
                return PathUtils.getFileName(o1.getPath()).compareToIgnoreCase(PathUtils.getFileName(o2.getPath()));
            });
        }
        // The chosen direction reverses the sorted list; reversal is skipped for the shuffle code.
        if (reverse && sortType != 6) {
            Collections.reverse(images);
        }
        return images;
    }

    /**
     * Keys come in the order dates, locations, media types. The date pass stops once the list
     * holds three keys, the location pass adds at most three more and the type pass up to three.
     * The location pass sorts the input list in place, so running the date pass first is what lets
     * it see the caller's order.
     */
    public static List<SearchKeyEntity> getSearchKeys(List<ImageEntity> list) {
        ArrayList arrayList = new ArrayList<>();
        addDateSearchKeys(list, arrayList);
        addLocationSearchKeys(list, arrayList);
        addTypeSearchKeys(list, arrayList);
        return arrayList;
    }

    /**
     * Starts from getAlbumsWithData, drops entries with album id 2, the number getDefaultAlbums
     * gives its favorites entry, sorts with the main album sort setting and lifts pinned entries
     * to the front.
     */
    public static List<GroupEntity> getFilteredAlbums(Context context, int i) {
        List<GroupEntity> albumsWithData = getAlbumsWithData(context, i);
        ListUtil.removeIf(albumsWithData, item -> item.getAlbumId() == 2);
        sortAlbumsBy(albumsWithData, GallerySettings.getInstance().getAlbumSortType(), GallerySettings.getInstance().isMainAlbumSortReverse());
        movePinnedToTop(albumsWithData);
        return albumsWithData;
    }

    /**
     * Picks one of three resource patterns: month and year once when both ends share month and
     * year, a month span within one year, or a full span across years. Year text comes from the
     * rangeYearPattern resource in the default locale, with a new SimpleDateFormat built on every
     * call.
     */
    public static String formatDateRange(GroupEntity groupEntity) {
        long startTime = groupEntity.getStartTime();
        long endTime = groupEntity.getEndTime();
        SimpleDateFormat yearFormat = new SimpleDateFormat(AppHolder.getInstance().getContext().getString(StringRes.rangeYearPattern), Locale.getDefault());
        String startYear = yearFormat.format(startTime);
        String endYear = yearFormat.format(endTime);
        String startMonth = DateFormatter2.formatMonth(startTime);
        String endMonth = DateFormatter2.formatMonth(endTime);
        if (startYear.equals(endYear)) {
            if (startMonth.equals(endMonth)) {
                return AppHolder.getInstance().getContext().getString(StringRes.dateRangeSameMonth, startMonth, startYear);
            }
            return AppHolder.getInstance().getContext().getString(StringRes.dateRangeSameYear, startMonth, endMonth, startYear);
        }
        return AppHolder.getInstance().getContext().getString(StringRes.dateRangeFull, startMonth, startYear, endMonth, endYear);
    }

    public static List<GroupEntity> getAllAlbums(Context context, int i) {
        List<GroupEntity> filteredAlbums = getFilteredAlbums(context, i);
        // Top-level entries of album type 0 are removed here and appended again through
        // getSpecialAlbums, so they end up after the rest, ordered by the other-album setting
        // instead of the main one; getAlbumsWithData runs twice in total.
        ListUtil.removeIf(filteredAlbums, item -> item.getParentId() == 0 && item.getAlbumType() == 0);
        filteredAlbums.addAll(getSpecialAlbums(context, i));
        return filteredAlbums;
    }

    /**
     * The flag passed to MemoryUtils.getTitle is true only for latitude > 0. getStories passes the story's
     * latitude, so 0 and negative values give false.
     */
    public static String getMonthName(long time, double latitude) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, so January passes 0 to MemoryUtils.getTitle.
        int month = instance.get(Calendar.MONTH);
        boolean northern = true;
        if (latitude <= 0.0d) {
            northern = false;
        }
        return MemoryUtils.getTitle(month, northern);
    }

    /**
     * Image-only albums from getFilteredAlbums plus the favorites group when it holds any image;
     * that group is appended after pinned entries were moved, so it sits at the end. Entries with
     * album id 3 are dropped last.
     */
    public static List<GroupEntity> getPhotoAlbums(Context context) {
        List<GroupEntity> filteredAlbums = getFilteredAlbums(context, AppConfig.mediaTypeImage);
        GroupEntity favoriteGroup = getInstance().getFavoriteGroup(context, AppConfig.mediaTypeImage);
        if (favoriteGroup.getCount() > 0) {
            filteredAlbums.add(favoriteGroup);
        }
        ListUtil.removeIf(filteredAlbums, item -> item.getAlbumId() == 3);
        return filteredAlbums;
    }

    /**
     * Stored albums from AlbumDataManager with saved sort data merged in and the private folder
     * order applied.
     */
    public static List<GroupEntity> getAlbumsFromDb() {
        List<GroupEntity> albums = AlbumDataManager.getInstance().getAlbums();
        applySavedSort(albums);
        return albums;
    }

    /**
     * Like getFilteredAlbums, but for all media types and with album ids 3, 6 and 2 removed before
     * sorting.
     */
    public static List<GroupEntity> getCustomAlbums(Context context) {
        List<GroupEntity> albumsWithData = getAlbumsWithData(context, AppConfig.mediaTypeAll);
        ListUtil.removeIf(albumsWithData, item -> item.getAlbumId() == 3 || item.getAlbumId() == 6 || item.getAlbumId() == 2);
        sortAlbumsBy(albumsWithData, GallerySettings.getInstance().getAlbumSortType(), GallerySettings.getInstance().isMainAlbumSortReverse());
        movePinnedToTop(albumsWithData);
        return albumsWithData;
    }

    /**
     * Walks the story images in the order HideDBManager returns them and cuts a new story each
     * time the story type changes; a story type of 0 also cuts, so each image of type 0 forms its
     * own story. The first image supplies path, cover, orientation, type, latitude and start time,
     * the last image the end time, and every image is added and counted.
     */
    public static List<Story> buildStories() {
        List<ImageEntity> storyImagesWithAddress = HideDBManager.getInstance().getStoryImagesWithAddress();
        List<Story> arrayList = new ArrayList<>();
        Story lastStory = null;
        int lastStoryType = 0;
        int storyCount = 0;
        for (ImageEntity imageEntity : storyImagesWithAddress) {
            String address = imageEntity.getAddress();
            if (lastStoryType == 0 || lastStoryType != imageEntity.getStoryType()) {
                lastStory = new Story();
                lastStory.setPath(imageEntity.getPath());
                lastStory.setCoverPath(imageEntity.getPath());
                lastStory.setOrientation(imageEntity.getOrientation());
                // The first image's date taken is stored as lastModify; getStories later orders
                // stories by this value.
                lastStory.setLastModify(imageEntity.getDateTaken());
                lastStory.setStartTime(imageEntity.getDateTaken());
                lastStory.setStoryType(imageEntity.getStoryType());
                lastStory.setStoryAddress(address);
                // Every built story is tagged with album id 16.
                lastStory.setAlbumId(16);
                lastStory.setLatitude(imageEntity.getLatitude());
                arrayList.add(lastStory);
                lastStoryType = imageEntity.getStoryType();
                storyCount = 0;
            }
            storyCount++;
            lastStory.setCount(storyCount);
            lastStory.setEndTime(imageEntity.getDateTaken());
            lastStory.addImage(imageEntity);
            // When the first image had no address, the first non-empty address among later images
            // is used.
            if (TextUtils.isEmpty(lastStory.getStoryAddress()) && !TextUtils.isEmpty(address)) {
                lastStory.setStoryAddress(address);
            }
        }
        return arrayList;
    }

    public static List<GroupEntity> getMainAlbums(Context context) {
        return getPhotoAlbums(context);
    }

    /**
     * Same year and month logic as formatDateRange with a day field from the rangeDayPattern
     * resource added; within one month, matching day text gives the single-day pattern and
     * differing days give a day span.
     */
    public static String formatDateRangeWithWeekday(GroupEntity groupEntity) {
        long startTime = groupEntity.getStartTime();
        long endTime = groupEntity.getEndTime();
        SimpleDateFormat yearFormat = new SimpleDateFormat(AppHolder.getInstance().getContext().getString(StringRes.rangeYearPattern), Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat(AppHolder.getInstance().getContext().getString(StringRes.rangeDayPattern), Locale.getDefault());
        String startYear = yearFormat.format(startTime);
        String endYear = yearFormat.format(endTime);
        String startMonth = DateFormatter2.formatMonth(startTime);
        String endMonth = DateFormatter2.formatMonth(endTime);
        String startDay = dayFormat.format(startTime);
        String endDay = dayFormat.format(endTime);
        if (startYear.equals(endYear)) {
            if (startMonth.equals(endMonth)) {
                return startDay.equals(endDay) ? AppHolder.getInstance().getContext().getString(StringRes.weekRangeSameDay, startDay, startMonth, startYear) : AppHolder.getInstance().getContext().getString(StringRes.weekRangeSameMonth, startDay, endDay, startMonth, startYear);
            }
            return AppHolder.getInstance().getContext().getString(StringRes.weekRangeSameYear, startDay, startMonth, endDay, endMonth, startYear);
        }
        return AppHolder.getInstance().getContext().getString(StringRes.weekRangeFull, startDay, startMonth, startYear, endDay, endMonth, endYear);
    }

    /**
     * Merges the buckets HideDBManager returns for true with the non-empty default albums, drops
     * every system album and overlays saved settings. The rest is split by album type: type 0
     * entries are sorted with the other-album settings and placed after the others, which use the
     * main album settings. Pinned entries from both parts are then moved to the very front.
     */
    public static List<GroupEntity> getAlbumsForHome(Context context) {
        List<GroupEntity> bucketsWithHidden = HideDBManager.getInstance().getBucketsWithHidden(true);
        bucketsWithHidden.addAll(getDefaultAlbums(context, AppConfig.mediaTypeAll));
        ListUtil.removeIf(bucketsWithHidden, item -> isSystemAlbum(item));
        applyAlbumSettings(bucketsWithHidden);
        List<GroupEntity> arrayList = new ArrayList<>();
        List<GroupEntity> arrayList2 = new ArrayList<>();
        for (GroupEntity mainBucket : bucketsWithHidden) {
            if (!isSystemAlbum(mainBucket)) {
                if (mainBucket.getAlbumType() == 0) {
                    arrayList2.add(mainBucket);
                } else {
                    arrayList.add(mainBucket);
                }
            }
        }
        sortAlbumsBy(arrayList, GallerySettings.getInstance().getAlbumSortType(), GallerySettings.getInstance().isMainAlbumSortReverse());
        sortAlbumsBy(arrayList2, GallerySettings.getInstance().getOtherAlbumSortType(), GallerySettings.getInstance().isOtherAlbumSortReverse());
        arrayList.addAll(arrayList2);
        movePinnedToTop(arrayList);
        return arrayList;
    }

    /**
     * Groups adjacent images by their formatted search date, so one date split across non-adjacent
     * runs yields separate groups and input order matters. Groups are ranked by size, largest
     * first, and keys are added until the shared list holds three.
     */
    private static void addDateSearchKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        List<ImageGroupEntity> adapterList = new ArrayList<>();
        DateFormatter dateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        ImageGroupEntity lastGroup = null;
        String lastId = null;
        for (ImageEntity mediaItem : list) {
            String date = dateFormatter.formatSearchTitle(mediaItem.getDateTaken());
            if (lastGroup == null || !date.equals(lastId)) {
                lastGroup = new ImageGroupEntity();
                adapterList.add(lastGroup);
                lastId = date;
            }
            lastGroup.setTitle(date);
            lastGroup.getImages().add(mediaItem);
        }
        Collections.sort(adapterList, (first, second) -> Integer.compare(second.getImages().size(), first.getImages().size()));
        for (ImageGroupEntity group : adapterList) {
            // Tests the size of the shared key list rather than a local count, so keys already
            // present reduce how many date keys fit.
            if (keys.size() >= 3) {
                return;
            }
            SearchKeyEntity searchKeyEntity = new SearchKeyEntity(1, group.getTitle());
            searchKeyEntity.setKeyword(group.getTitle());
            keys.add(searchKeyEntity);
        }
    }

    /**
     * Returns each top-level entry followed by its descendants depth-first, using the child lists
     * from HideDBManager; the input list itself is not changed.
     */
    public List<GroupEntity> flattenGroups(List<GroupEntity> list) {
        List<GroupEntity> arrayList = new ArrayList<>();
        Iterator<GroupEntity> it = list.iterator();
        while (it.hasNext()) {
            GroupEntity next = it.next();
            arrayList.add(next);
            addChildGroups(arrayList, next);
        }
        return arrayList;
    }

    /**
     * Joins the entries with a comma after each one, including the last, and stores the string as
     * search history; getSearchPaths splits it again, so an entry that itself contains a comma
     * comes back as two.
     */
    public void saveSearchPaths(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String append : list) {
            sb.append(append);
            sb.append(",");
        }
        GallerySettings.getInstance().setSearchHistory(sb.toString());
    }

    /**
     * Collects the images of every header entry in order and ignores plain items, so a flat list
     * from groupImages yields its items header by header. Null gives an empty list; each entry
     * whose isGroup is true is cast to ImageGroupEntity.
     */
    public static List<ImageEntity> getImagesFromGroups(List<BaseImageEntity> list) {
        List<ImageEntity> arrayList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isGroup()) {
                    arrayList.addAll(((ImageGroupEntity) list.get(i)).getImages());
                }
            }
        }
        return arrayList;
    }

    /**
     * Applies one album sort code. Codes 1, 2, 7 and 3 sort twice, first by bucket id and then by
     * the real key, and because Collections.sort is stable, ties on the key stay in bucket-id
     * order. Code 1 is collator name order for English or the app locale, 2 count, 7 last-modified
     * time, 3 date taken, 5 album path ignoring case, 6 shuffle and 4 the saved sort value, all
     * ascending.
     */
    private static void sortAlbumsBy(List<GroupEntity> list, int sortType, boolean reverse) {
        if (sortType == 1) {
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));

            Collator instance = Collator.getInstance(GallerySettings.getInstance().isUseEnglish() ? Locale.ENGLISH : ActivityUtils.getLocale());
            Collections.sort(list, (o1, o2) ->
                    (TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName())) ?
                            -1 :
                            instance.compare(o1.getBucketName(), o2.getBucketName()));
        } else if (sortType == 2) {
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(list, (albumEntity, albumEntity2) -> albumEntity.getCount() - albumEntity2.getCount());
        } else if (sortType == 7) {
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Long.compare(albumEntity.getLastModify(), albumEntity2.getLastModify()));
        } else if (sortType == 3) {
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(list, (albumEntity, albumEntity2) ->
                    Long.compare(albumEntity.getDateTaken(), albumEntity2.getDateTaken()));
        } else if (sortType == 5) {
            Collections.sort(list, (o1, o2) -> o1.getAlbumPath().compareToIgnoreCase(o2.getAlbumPath()));
        } else if (sortType == 6) {
            Collections.shuffle(list);
        } else if (sortType == 4) {
            Collections.sort(list, (albumEntity, albumEntity2) -> Long.compare(albumEntity.getSort(), albumEntity2.getSort()));
        } else if (sortType == 0) {
            // Code 0 keeps the incoming order but moves system albums, plus picturesPath when the
            // replace-collage-path setting is on, to the front in their original order. Example:
            // a, camera, b becomes camera, a, b.
            List<GroupEntity> systemAlbums = new ArrayList<>();
            for (GroupEntity entity : list) {
                if (isSystemAlbum(entity)
                        || (entity.getAlbumPath().equals(picturesPath) && GallerySettings.getInstance().isReplaceCollagePathVersion())) {
                    systemAlbums.add(entity);
                }
            }
            list.removeAll(systemAlbums);
            list.addAll(0, systemAlbums);
        }
        if (reverse && sortType != 4 && sortType != 0) {
            Collections.reverse(list);
        }
    }

    /**
     * Sorts the input in place by bucket id and builds the same header-then-items flat list as the
     * bucket branch of groupImages, without the name sort; the raw list holds both
     * ImageGroupEntity headers and items. Bucket id 0 starts a new header as in groupImages.
     */
    public static List<ImageEntity> groupImagesByBucket(List<ImageEntity> list) {
        List arrayList = new ArrayList<>();
        Collections.sort(list, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
        ImageGroupEntity lastAdapterEntity = null;
        int bucketId = 0;
        for (ImageEntity mediaItem : list) {
            int v = mediaItem.getBucketId();
            if (lastAdapterEntity == null || bucketId == 0 || v != bucketId) {
                lastAdapterEntity = new ImageGroupEntity();
                lastAdapterEntity.setTitle(mediaItem.getBucketName());
                arrayList.add(lastAdapterEntity);
                bucketId = v;
            }
            mediaItem.setTitle(mediaItem.getBucketName());
            mediaItem.setGroup(lastAdapterEntity);
            mediaItem.setGroupIndex(lastAdapterEntity.getImages().size());
            lastAdapterEntity.getImages().add(mediaItem);
            arrayList.add(mediaItem);
        }
        return arrayList;
    }

    /**
     * Copies date taken, sort, cover and image sort settings from stored sorted albums with
     * exactly the same bucket name, the last match winning. Then orders by the private folder sort
     * code: 3 by date taken newest first, 1 by collator name, 2 by count ascending, 4 by saved
     * sort, while other codes sort nothing. The reverse setting flips the result for every code
     * except 4.
     */
    private static void applySavedSort(List<GroupEntity> list) {
        List<GroupEntity> albumsSorted = AlbumDataManager.getInstance().getAlbumsSorted();
        for (GroupEntity album : list) {
            for (GroupEntity saved : albumsSorted) {
                if (saved.getBucketName().equals(album.getBucketName())) {
                    album.setDateTaken(saved.getDateTaken());
                    album.setSort(saved.getSort());
                    album.setCoverPath(saved.getCoverPath());
                    album.setImageSortType(saved.getImageSortType());
                    album.setImageSortDesc(saved.isImageSortDesc());
                }
            }
        }
        int sortType = GallerySettings.getInstance().getPrivateFolderSortType();
        if (sortType == 3) {
            Collections.sort(list, (albumEntity, albumEntity2) -> {
                if (albumEntity.getDateTaken() == albumEntity2.getDateTaken()) {
                    return 0;
                }
                return albumEntity.getDateTaken() > albumEntity2.getDateTaken() ? -1 : 1;
            });
        } else if (sortType == 1) {
            Collator instance = Collator.getInstance(GallerySettings.getInstance().isUseEnglish() ? Locale.ENGLISH : ActivityUtils.getLocale());
            Collections.sort(list, (o1, o2) ->
                    (TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName())) ?
                            -1 :
                            instance.compare(o1.getBucketName(), o2.getBucketName()));
        } else if (sortType == 2) {
            Collections.sort(list, (albumEntity, albumEntity2) -> albumEntity.getCount() - albumEntity2.getCount());
        } else if (sortType == 4) {
            Collections.sort(list, (albumEntity, albumEntity2) -> Long.compare(albumEntity.getSort(), albumEntity2.getSort()));
        }
        if (GallerySettings.getInstance().isPrivacyFolderSortReverse() && sortType != 4) {
            Collections.reverse(list);
        }
    }

    /**
     * Sorts images in place by code i and reverses them when z is set, except after a shuffle.
     * Code 6 shuffles, 1 sorts by bucket name with Camera first through the default-locale
     * collator, 3 by size, 4 by last-modified time and 5 by date taken, ascending. Null or empty
     * lists are left as they are.
     */
    public static void sortImages(List<ImageEntity> list, int i, boolean z) {
        if (list != null && !list.isEmpty()) {
            if (i == 6) {
                Collections.shuffle(list);
            } else if (i == 1) {
                Collator instance = Collator.getInstance(Locale.getDefault());
                Collections.sort(list, (o1, o2) -> {
                    if ("Camera".equals(o2.getBucketName())) {
                        return 1;
                    } else if ("Camera".equals(o1.getBucketName())
                            || TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName())) {
                        return -1;
                    }
                    return instance.compare(o1.getBucketName(), o2.getBucketName());
                });
            } else {
                final int i2 = i;
                Collections.sort(list, (o1, o2) -> {
                    if (i2 != 3) {
                        return i2 != 4 ? i2 != 5 ? -1: Long.compare(o1.getDateTaken(), o2.getDateTaken()) : Long.compare(o1.getLastModify(), o2.getLastModify());
                    } else {
                        return Long.compare(o1.getSize(), o2.getSize());
                    }
                });
            }
            if (z && i != 6) {
                Collections.reverse(list);
            }
        }
    }

    /**
     * Builds the contents of one group: stored albums with data plus the group's child albums,
     * with cover lists filled against those same albums, then keeps only entries whose parent id
     * equals the group's id and drops album id 2.
     */
    public static List<GroupEntity> getSubAlbums(Context context, GroupEntity groupEntity, int i) {
        int albumSortType = GallerySettings.getInstance().getAlbumSortType();
        boolean isMainAlbumSortReverse = GallerySettings.getInstance().isMainAlbumSortReverse();
        List<GroupEntity> allAlbums = getAlbumsWithData(context, i);
        // The lookup set is built before the parent-id filter below, so cover albums can come from
        // entries that filter later removes.
        HashSet hashSet = new HashSet<>(allAlbums);
        List<GroupEntity> childAlbums = getInstance().getChildAlbums(groupEntity, hashSet, i);
        // For any code other than the saved sort (4) each part is sorted on its own and children
        // follow the albums; with code 4 both are merged first so saved positions interleave them.
        if (albumSortType != 4) {
            sortAlbumsBy(allAlbums, albumSortType, isMainAlbumSortReverse);
            sortAlbumsBy(childAlbums, albumSortType, isMainAlbumSortReverse);
            allAlbums.addAll(childAlbums);
        } else {
            allAlbums.addAll(childAlbums);
            sortAlbumsBy(allAlbums, albumSortType, isMainAlbumSortReverse);
        }
        ListUtil.removeIf(allAlbums, item -> item.getParentId() != groupEntity.getGroupId()
                || item.getAlbumId() == 2);
        movePinnedToTop(allAlbums);
        return allAlbums;
    }

    /**
     * Tries the newAlbumName resource followed by 1, 2 and upward to 999 and returns the first
     * name not in bucketList, or an empty string when all are taken. Example: with names ending in
     * 1 and 2 present, the result ends in 3.
     */
    public static String getDefaultNewAlbumName(Context context) {
        int i = 1;
        while (i < 1000) {
            String str = context.getString(StringRes.newAlbumName) + " " + i;
            if (containsBucketName(str)) {
                i++;
            } else {
                return str;
            }
        }
        return "";
    }


    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock keeps two threads that both saw null from creating two instances.
     */
    public static AlbumHelper getInstance() {
        if (instance == null) {
            synchronized (AlbumHelper.class) {
                if (instance == null)
                    instance = new AlbumHelper();
            }
        }
        return instance;
    }

    /**
     * Loads albums with data, records them through insertNewAlbums and refreshes the shared
     * bucketList. Child albums of a fresh GroupEntity are gathered with covers filled, while the
     * main list keeps only top-level entries that are neither album type 0 nor album id 2.
     * Children follow albums unless the saved sort (code 4) is active, in which case both are
     * sorted together; pinned entries end up first.
     */
    public static List<GroupEntity> getAlbumsWithChildren(Context context, int i) {
        int albumSortType = GallerySettings.getInstance().getAlbumSortType();
        boolean isMainAlbumSortReverse = GallerySettings.getInstance().isMainAlbumSortReverse();
        List<GroupEntity> allAlbums = getAlbumsWithData(context, i);
        HideDBManager.getInstance().insertNewAlbums(allAlbums);
        bucketList = HideDBManager.getInstance().getCustomAlbums();
        HashSet hashSet = new HashSet<>(allAlbums);
        List<GroupEntity> childAlbums = getInstance().getChildAlbums(new GroupEntity(), hashSet, i);
        // The cover lookup set was built before this filter, so child covers may point at entries
        // removed here.
        ListUtil.removeIf(allAlbums, item -> item.getParentId() != 0
                || item.getAlbumType() == 0
                || item.getAlbumId() == 2);
        if (albumSortType != 4) {
            sortAlbumsBy(allAlbums, albumSortType, isMainAlbumSortReverse);
            sortAlbumsBy(childAlbums, albumSortType, isMainAlbumSortReverse);
            allAlbums.addAll(childAlbums);
        } else {
            allAlbums.addAll(childAlbums);
            sortAlbumsBy(allAlbums, albumSortType, isMainAlbumSortReverse);
        }
        movePinnedToTop(allAlbums);
        return allAlbums;
    }

    public static int getCount() {
        return count;
    }

    /**
     * Keeps only top-level entries of album type 0, excluding album id 2, sorted by the
     * other-album setting with pinned entries first; getAllAlbums appends these after its main
     * list.
     */
    public static List<GroupEntity> getSpecialAlbums(Context context, int i) {
        List<GroupEntity> arrayList = getAlbumsWithData(context, i);
        ListUtil.removeIf(arrayList, item -> item.getParentId() != 0
                || item.getAlbumType() != 0
                || item.getAlbumId() == 2);
        sortAlbumsBy(arrayList, GallerySettings.getInstance().getOtherAlbumSortType(), GallerySettings.getInstance().isOtherAlbumSortReverse());
        movePinnedToTop(arrayList);
        return arrayList;
    }

    /**
     * Resolves the Uri to a path with getPathFromUri, then loads the external Files row with
     * exactly that _data path and media type 1 or 3, the MediaStore values for images and videos,
     * and fills a new ImageEntity from its first row. An unresolved path, no matching row or any
     * exception gives null.
     */
    public static ImageEntity getImageFromUri(Context context, Uri uri) {
        String pathFromUri = getPathFromUri(context, uri);
        if (pathFromUri == null) {
            return null;
        }
        ImageEntity mediaItem = null;
        try {
            Cursor query = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=? AND media_type in (1, 3)", new String[]{pathFromUri}, null);
            try {
                if (query != null && query.getCount() > 0) {
                    if (query.moveToFirst()) {
                        mediaItem = new ImageEntity();
                        fillImageFromCursor(query, mediaItem);
                    }
                }
            } finally {
                CursorUtils.close(query);
            }
        } catch (Exception e) {
        }
        return mediaItem;
    }

    /**
     * Same numbering as getDefaultNewAlbumName, but with the newGroupName resource and the
     * caller's list as the set of taken names.
     */
    public static String getNewAlbumNameFor(Context context, List<GroupEntity> list) {
        int i = 1;
        while (i < 1000) {
            String str = context.getString(StringRes.newGroupName) + " " + i;
            if (containsBucketNameIn(str, list)) {
                i++;
            } else {
                return str;
            }
        }
        return "";
    }

    /**
     * Picks up to three stories at random from getStories, excluding every story with the same
     * type as the given one; fewer come back when fewer remain.
     */
    public static List<Story> getRelatedStories(Story story) {
        List<Story> stories = getStories();
        ListUtil.removeIf(stories, item -> item.getStoryType() == story.getStoryType());
        Collections.shuffle(stories);
        ArrayList<Story> arrayList = new ArrayList<>();
        for (Story story2 : stories) {
            arrayList.add(story2);
            if (arrayList.size() >= 3) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Default albums come first, then the bucket groups for media type i; saved settings are
     * overlaid on all of them so later filters see the stored album types, group ids and parent
     * ids.
     */
    public static List<GroupEntity> getAlbumsWithData(Context context, int i) {
        List<GroupEntity> arrayList = getDefaultAlbums(context, i);
        arrayList.addAll(HideDBManager.getInstance().getBucketGroups(i));
        applyAlbumSettings(arrayList);
        return arrayList;
    }

    /**
     * Builds stories from images, overlays stored story data matched by story type, gives each
     * story a title and time text chosen by its type or subtype, and returns them newest first.
     */
    public static List<Story> getStories() {
        List<Story> buildStories = buildStories();
        List<Story> stories = HideDBManager.getInstance().getStories();
        for (Story story : buildStories) {
            for (Story story2 : stories) {
                // Stored values only replace built ones when present: non-empty text, a positive
                // subtype, and a cover path whose file exists. Start and end time are copied
                // together when either stored value is 0 or above, and pin time is copied on every
                // match.
                if (story.getStoryType() == story2.getStoryType()) {
                    if (!TextUtils.isEmpty(story2.getBucketName())) {
                        story.setBucketName(story2.getBucketName());
                    }
                    if (story2.getSubType() > 0) {
                        story.setSubType(story2.getSubType());
                    }
                    if (!TextUtils.isEmpty(story2.getStoryAddress())) {
                        story.setStoryAddress(story2.getStoryAddress());
                    }
                    if (story2.getStartTime() >= 0 || story2.getEndTime() >= 0) {
                        story.setStartTime(story2.getStartTime());
                        story.setEndTime(story2.getEndTime());
                    }
                    if (!TextUtils.isEmpty(story2.getMusicPath())) {
                        story.setMusicPath(story2.getMusicPath());
                    }
                    if (!TextUtils.isEmpty(story2.getTag())) {
                        story.setTag(story2.getTag());
                    }
                    if (!TextUtils.isEmpty(story2.getCoverPath()) && new File(story2.getCoverPath()).exists()) {
                        story.setPath(story2.getCoverPath());
                        story.setCoverPath(story2.getCoverPath());
                    }
                    story.setPinTime(story2.getPinTime());
                }
            }
        }
        DateFormatter dateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        for (Story story3 : buildStories) {
            // Time text uses the end time, falling back to lastModify, the first image's date
            // taken, when the end time is 0 or less.
            long endTime = story3.getEndTime();
            if (endTime <= 0) {
                endTime = story3.getLastModify();
            }
            String bucketName = story3.getBucketName();
            int storyType = story3.getStoryType();
            int subType = story3.getSubType();
            // Each branch tests storyType and subType against one code or range and the first
            // match wins, so branch order decides the result when the two fields fall in different
            // ranges. Within a branch a title is only written when the story has no bucket name
            // yet, while the time text is always overwritten.
            if (storyType == TransitionConstants.dateType || subType == TransitionConstants.dateType) {
                if (TextUtils.isEmpty(bucketName)) {
                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.dateStoryTitle));
                }
                story3.setStoryTime(dateFormatter.formatFullDate(endTime));
            } else {
                if (storyType == TransitionConstants.firstPatternType || subType == TransitionConstants.firstPatternType) {
                    if (TextUtils.isEmpty(bucketName)) {
                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.firstPatternStoryTitle));
                    }
                    story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyMonthPattern)));
                } else {
                    if (storyType == TransitionConstants.secondPatternType || subType == TransitionConstants.secondPatternType) {
                        if (TextUtils.isEmpty(bucketName)) {
                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.secondPatternStoryTitle));
                        }
                        story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyMonthPattern)));
                    } else {
                        // Within this range the title is chosen by exact code, and any other code
                        // in the range gets the default pattern filled with the end month.
                        if ((TransitionConstants.namedRangeStart <= storyType && storyType <= TransitionConstants.namedRangeEnd) || (TransitionConstants.namedRangeStart <= subType && subType <= TransitionConstants.namedRangeEnd)) {
                            if (TextUtils.isEmpty(bucketName)) {
                                if (storyType == TransitionConstants.namedFirst || subType == TransitionConstants.namedFirst) {
                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedFirstTitle));
                                } else {
                                    if (storyType == TransitionConstants.namedSecond || subType == TransitionConstants.namedSecond) {
                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedSecondTitle));
                                    } else {
                                        if (storyType == TransitionConstants.namedThird || subType == TransitionConstants.namedThird) {
                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedThirdTitle));
                                        } else {
                                            if (storyType == TransitionConstants.namedFourth || subType == TransitionConstants.namedFourth) {
                                                story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedFourthTitle));
                                            } else {
                                                if (storyType == TransitionConstants.namedRangeEnd || subType == TransitionConstants.namedRangeEnd) {
                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedEndTitle));
                                                } else {
                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.namedDefaultTitle, DateFormatter2.formatMonth(endTime)));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyMonthPattern)));
                        } else {
                            // Place stories use the story address as title and a day-precision
                            // date as time text.
                            if ((TransitionConstants.placeStart <= storyType && storyType <= TransitionConstants.placeEnd) || (TransitionConstants.placeStart <= subType && subType <= TransitionConstants.placeEnd)) {
                                if (TextUtils.isEmpty(bucketName)) {
                                    story3.setBucketName(story3.getStoryAddress());
                                }
                                story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyDatePattern)));
                            } else {
                                if ((TransitionConstants.dayRangeStart <= storyType && storyType <= TransitionConstants.dayRangeEnd) || (TransitionConstants.dayRangeStart <= subType && subType <= TransitionConstants.dayRangeEnd)) {
                                    if (TextUtils.isEmpty(bucketName)) {
                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.dayRangeTitle, DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyDatePattern))));
                                    }
                                    // Day-range stories carry the formatted date inside the title
                                    // and leave the time text empty.
                                    story3.setStoryTime("");
                                } else {
                                    if ((TransitionConstants.monthRangeStart <= storyType && storyType <= TransitionConstants.monthRangeEnd) || (TransitionConstants.monthRangeStart <= subType && subType <= TransitionConstants.monthRangeEnd)) {
                                        if (TextUtils.isEmpty(bucketName)) {
                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.monthRangeTitle, DateFormatter2.formatMonth(endTime)));
                                        }
                                        story3.setStoryTime(DateFormatter2.formatDay(endTime));
                                    } else {
                                        // In this range a code matching none of the listed values
                                        // leaves an empty title as it was.
                                        if ((TransitionConstants.titledRangeStart <= storyType && storyType <= TransitionConstants.titledRangeEnd) || (TransitionConstants.titledRangeStart <= subType && subType <= TransitionConstants.titledRangeEnd)) {
                                            if (TextUtils.isEmpty(bucketName)) {
                                                if (TransitionConstants.titledRangeStart == storyType || subType == TransitionConstants.titledRangeStart) {
                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.titledStartTitle));
                                                } else {
                                                    if (storyType == TransitionConstants.titledSecond || subType == TransitionConstants.titledSecond) {
                                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.titledSecondTitle));
                                                    } else {
                                                        if (storyType == TransitionConstants.titledThird || subType == TransitionConstants.titledThird) {
                                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.titledThirdTitle));
                                                        } else {
                                                            if (storyType == TransitionConstants.titledFourth || subType == TransitionConstants.titledFourth) {
                                                                story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.titledFourthTitle));
                                                            } else {
                                                                if (storyType == TransitionConstants.titledRangeEnd || subType == TransitionConstants.titledRangeEnd) {
                                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.titledEndTitle));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            story3.setStoryTime("");
                                        } else {
                                            // Ranges whose start and end are the same constant
                                            // match exactly one code.
                                            if ((TransitionConstants.dayType <= storyType && storyType <= TransitionConstants.dayType) || (TransitionConstants.dayType <= subType && subType <= TransitionConstants.dayType)) {
                                                if (TextUtils.isEmpty(bucketName)) {
                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.dayStoryTitle));
                                                }
                                                story3.setStoryTime(DateFormatter2.formatDay(endTime));
                                            } else {
                                                if ((TransitionConstants.weekRangeType <= storyType && storyType <= TransitionConstants.weekRangeType) || (TransitionConstants.weekRangeType <= subType && subType <= TransitionConstants.weekRangeType)) {
                                                    if (TextUtils.isEmpty(bucketName)) {
                                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.weekRangeStoryTitle));
                                                    }
                                                    story3.setStoryTime(formatDateRangeWithWeekday(story3));
                                                } else {
                                                    if ((TransitionConstants.otherWeekRangeType <= storyType && storyType <= TransitionConstants.otherWeekRangeType) || (TransitionConstants.otherWeekRangeType <= subType && subType <= TransitionConstants.otherWeekRangeType)) {
                                                        if (TextUtils.isEmpty(bucketName)) {
                                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.otherWeekRangeStoryTitle));
                                                        }
                                                        story3.setStoryTime(formatDateRangeWithWeekday(story3));
                                                    } else {
                                                        if ((TransitionConstants.labelFirstType <= storyType && storyType <= TransitionConstants.labelFirstType) || (TransitionConstants.labelFirstType <= subType && subType <= TransitionConstants.labelFirstType)) {
                                                            if (TextUtils.isEmpty(bucketName)) {
                                                                story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.labelFirstTitle));
                                                            }
                                                            story3.setStoryTime("");
                                                        } else {
                                                            if ((TransitionConstants.labelSecondType <= storyType && storyType <= TransitionConstants.labelSecondType) || (TransitionConstants.labelSecondType <= subType && subType <= TransitionConstants.labelSecondType)) {
                                                                if (TextUtils.isEmpty(bucketName)) {
                                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.labelSecondTitle));
                                                                }
                                                                story3.setStoryTime("");
                                                            } else {
                                                                if ((TransitionConstants.labelThirdType <= storyType && storyType <= TransitionConstants.labelThirdType) || (TransitionConstants.labelThirdType <= subType && subType <= TransitionConstants.labelThirdType)) {
                                                                    if (TextUtils.isEmpty(bucketName)) {
                                                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.labelThirdTitle));
                                                                    }
                                                                    story3.setStoryTime("");
                                                                } else {
                                                                    if ((TransitionConstants.labelFourthType <= storyType && storyType <= TransitionConstants.labelFourthType) || (TransitionConstants.labelFourthType <= subType && subType <= TransitionConstants.labelFourthType)) {
                                                                        if (TextUtils.isEmpty(bucketName)) {
                                                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.labelFourthTitle));
                                                                        }
                                                                        story3.setStoryTime("");
                                                                    } else {
                                                                        if ((TransitionConstants.periodType <= storyType && storyType <= TransitionConstants.periodType) || (TransitionConstants.periodType <= subType && subType <= TransitionConstants.periodType)) {
                                                                            if (TextUtils.isEmpty(bucketName)) {
                                                                                story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.periodStoryTitle));
                                                                            }
                                                                            story3.setStoryTime(dateFormatter.formatPeriod(endTime));
                                                                        } else {
                                                                            if ((TransitionConstants.otherPeriodType <= storyType && storyType <= TransitionConstants.otherPeriodType) || (TransitionConstants.otherPeriodType <= subType && subType <= TransitionConstants.otherPeriodType)) {
                                                                                if (TextUtils.isEmpty(bucketName)) {
                                                                                    story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.otherPeriodStoryTitle));
                                                                                }
                                                                                story3.setStoryTime(dateFormatter.formatPeriod(endTime));
                                                                            } else {
                                                                                // The date range and date group bounds exclude their
                                                                                // end value, unlike the other ranges here.
                                                                                if ((TransitionConstants.dateRangeStart <= storyType && storyType < TransitionConstants.dateRangeEnd) || (TransitionConstants.dateRangeStart <= subType && subType < TransitionConstants.dateRangeEnd)) {
                                                                                    if (TextUtils.isEmpty(bucketName)) {
                                                                                        story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.dateRangeStoryTitle));
                                                                                    }
                                                                                    story3.setStoryTime(dateFormatter.formatFullDate(endTime));
                                                                                } else {
                                                                                    if ((TransitionConstants.dateGroupStart <= storyType && storyType < TransitionConstants.dateGroupEnd) || (TransitionConstants.dateGroupStart <= subType && subType < TransitionConstants.dateGroupEnd)) {
                                                                                        if (TextUtils.isEmpty(bucketName)) {
                                                                                            story3.setBucketName(AppHolder.getInstance().getContext().getString(StringRes.dateGroupStoryTitle));
                                                                                        }
                                                                                        story3.setStoryTime(dateFormatter.formatFullDate(endTime));
                                                                                    } else {
                                                                                        if ((TransitionConstants.monthNameStart <= storyType && storyType <= TransitionConstants.monthNameEnd) || (TransitionConstants.monthNameStart <= subType && subType <= TransitionConstants.monthNameEnd)) {
                                                                                            if (TextUtils.isEmpty(bucketName)) {
                                                                                                story3.setBucketName(DateFormatter2.formatMonth(endTime));
                                                                                            }
                                                                                            story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyMonthPattern)));
                                                                                        } else {
                                                                                            if ((TransitionConstants.addressRangeStart <= storyType && storyType <= TransitionConstants.addressRangeEnd) || (TransitionConstants.addressRangeStart <= subType && subType <= TransitionConstants.addressRangeEnd)) {
                                                                                                if (TextUtils.isEmpty(bucketName)) {
                                                                                                    story3.setBucketName(story3.getStoryAddress());
                                                                                                }
                                                                                                story3.setStoryTime(formatDateRangeWithWeekday(story3));
                                                                                            } else {
                                                                                                // Season stories take their title from getMonthName
                                                                                                // with the story latitude and use the start-to-end
                                                                                                // range as time text.
                                                                                                if ((TransitionConstants.seasonStart <= storyType && storyType <= TransitionConstants.seasonEnd) || (TransitionConstants.seasonStart <= subType && subType <= TransitionConstants.seasonEnd)) {
                                                                                                    if (TextUtils.isEmpty(bucketName)) {
                                                                                                        story3.setBucketName(getMonthName(endTime, story3.getLatitude()));
                                                                                                    }
                                                                                                    story3.setStoryTime(formatDateRange(story3));
                                                                                                } else {
                                                                                                    // Types matching no branch fall back to the end
                                                                                                    // month as title and the month pattern for the time
                                                                                                    // text.
                                                                                                    if (TextUtils.isEmpty(bucketName)) {
                                                                                                        story3.setBucketName(DateFormatter2.formatMonth(endTime));
                                                                                                    }
                                                                                                    story3.setStoryTime(DateFormatter2.format(endTime, AppHolder.getInstance().getContext().getString(StringRes.storyMonthPattern)));
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Newest first by lastModify, which buildStories set from the first image's date taken.
        Collections.sort(buildStories, (story4, story5) -> Long.compare(story5.getLastModify(), story4.getLastModify()));
        return buildStories;
    }

    /**
     * Counts images from AlbumDataManager whose path is non-empty and still exists on disk,
     * checking the file system once per image.
     */
    public static int getExistingImageCount() {
        int existing = 0;
        for (ImageEntity imageEntity : AlbumDataManager.getInstance().getImageList()) {
            if (!TextUtils.isEmpty(imageEntity.getPath()) && FileUtils.exists(imageEntity.getPath())) {
                existing++;
            }
        }
        return existing;
    }

    /**
     * Applies the other-album sort code to HideDBManager's other albums with the same two-pass
     * stable sorts as sortAlbumsBy. Codes 1 and 0 have no branch here, so the stored order is
     * kept, though the reverse setting can still flip it. Saved settings are overlaid only for
     * code 4, whose sort values they supply.
     */
    public static List<GroupEntity> getOtherAlbumList() {
        List<GroupEntity> otherAlbums = HideDBManager.getInstance().getOtherAlbums();
        int i = GallerySettings.getInstance().getOtherAlbumSortType();
        if (i == 2) {
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) -> albumEntity.getCount() - albumEntity2.getCount());
        } else if (i == 7) {
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) ->
                    Long.compare(albumEntity.getLastModify(), albumEntity2.getLastModify()));
        } else if (i == 3) {
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) ->
                    Integer.valueOf(albumEntity.getBucketId()).
                            compareTo(Integer.valueOf(albumEntity2.getBucketId())));
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) ->
                    Long.compare(albumEntity.getDateTaken(), albumEntity2.getDateTaken()));
        } else if (i == 5) {
            Collections.sort(otherAlbums, (o1, o2) -> o1.getAlbumPath().compareToIgnoreCase(o2.getAlbumPath()));
        } else if (i == 6) {
            Collections.shuffle(otherAlbums);
        } else if (i == 4) {
            applyAlbumSettings(otherAlbums);
            Collections.sort(otherAlbums, (albumEntity, albumEntity2) -> Long.compare(albumEntity.getSort(), albumEntity2.getSort()));
        }
        if (GallerySettings.getInstance().isOtherAlbumSortReverse() && i != 4) {
            Collections.reverse(otherAlbums);
        }
        return otherAlbums;
    }

    /**
     * For each entry, copies settings from every stored setting whose album path equals the
     * entry's path exactly, later matches overwriting earlier ones. Album type, group id and
     * parent id are overwritten here, so callers run this before filtering on those fields, as
     * getAlbumsWithData and getAlbumsForHome do.
     */
    public static void applyAlbumSettings(List<GroupEntity> list) {
        List<GroupEntity> albumSettings = HideDBManager.getInstance().getAlbumSettings();
        for (GroupEntity groupEntity : list) {
            for (GroupEntity saved : albumSettings) {
                if (saved.getAlbumPath().equals(groupEntity.getAlbumPath())) {
                    // The cover only changes when the stored cover file still exists; orientation
                    // is then read for the stored path rather than the cover path.
                    if (!TextUtils.isEmpty(saved.getCoverPath()) && FileUtils.exists(saved.getCoverPath())) {
                        groupEntity.setPath(saved.getCoverPath());
                        groupEntity.setCoverPath(saved.getCoverPath());
                        groupEntity.setOrientation(HideDBManager.getInstance().queryOrientation(saved.getPath()));
                    }
                    groupEntity.setSort(saved.getSort());
                    groupEntity.setPhotoAlbumSort(saved.getPhotoAlbumSort());
                    groupEntity.setVideoAlbumSort(saved.getVideoAlbumSort());
                    groupEntity.setDefaultSort(saved.getDefaultSort());
                    groupEntity.setPinTime(saved.getPinTime());
                    groupEntity.setAlbumType(saved.getAlbumType());
                    groupEntity.setImageSortType(saved.getImageSortType());
                    groupEntity.setImageSortDesc(saved.isImageSortDesc());
                    groupEntity.setGroupId(saved.getGroupId());
                    groupEntity.setParentId(saved.getParentId());
                }
            }
        }
    }

    /**
     * True at the first item whose name is null or empty; an empty list gives false.
     */
    public static boolean hasUnnamedImage(List<ImageEntity> list) {
        for (ImageEntity mediaItem : list) {
            if (TextUtils.isEmpty(mediaItem.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A group is searched depth-first through its children and yields the first match found; an
     * album matches the first set entry with the same album path. Entries that are neither, or
     * that find no match, give null.
     */
    public GroupEntity findMatchingAlbum(GroupEntity groupEntity, Set<GroupEntity> set) {
        if (groupEntity.isGroup()) {
            for (GroupEntity entity : HideDBManager.getInstance().getChildAlbums(groupEntity)) {
                GroupEntity childGroup = findMatchingAlbum(entity, set);
                if (childGroup != null) {
                    return childGroup;
                }
            }
        } else if (groupEntity.isAlbum()) {
            for (GroupEntity entity1 : set) {
                if (groupEntity.getAlbumPath().equals(entity1.getAlbumPath())) {
                    return entity1;
                }
            }
        }
        return null;
    }

    /**
     * Builds a favorites entry with the same number 2 and Favorites key that getDefaultAlbums
     * uses, taking count and cover from the images HideDBManager returns for media type i; with no
     * images the count is not set here.
     */
    public GroupEntity getFavoriteGroup(Context context, int i) {
        GroupEntity groupEntity = new GroupEntity(2, context.getString(StringRes.albumFavorites), "Favorites");
        List<ImageEntity> albumImagesWithStory = HideDBManager.getInstance().getAlbumImagesWithStory(groupEntity, i);
        if (!albumImagesWithStory.isEmpty()) {
            groupEntity.setCount(albumImagesWithStory.size());
            groupEntity.setPath(albumImagesWithStory.get(0).getPath());
            groupEntity.setOrientation(albumImagesWithStory.get(0).getOrientation());
        }
        return groupEntity;
    }

    /**
     * For each group, collects its child albums, orders them as getSubAlbums does, counts the
     * images across them for media type i, and appends up to four cover albums. A child with no
     * match in set adds an empty GroupEntity so the slot is still filled. The cover list is
     * appended to, so entries already present count toward the four.
     */
    public void fillCoverAlbums(List<GroupEntity> list, Set<GroupEntity> set, int i) {
        int albumSortType = GallerySettings.getInstance().getAlbumSortType();
        boolean isMainAlbumSortReverse = GallerySettings.getInstance().isMainAlbumSortReverse();
        for (GroupEntity groupEntity : list) {
            HideDBManager instance = HideDBManager.getInstance();
            List<GroupEntity> arrayList = new ArrayList<>();
            List<GroupEntity> childVideoAlbums = instance.getChildVideoAlbums(groupEntity);
            List<GroupEntity> childPhotoAlbums = HideDBManager.getInstance().getChildPhotoAlbums(groupEntity);
            // Photo children are kept when they are not albums, or when they are albums present in
            // set.
            ListUtil.removeIf(childPhotoAlbums, item -> item.isAlbum() && !set.contains(item));
            if (albumSortType != 4) {
                sortAlbumsBy(childPhotoAlbums, albumSortType, isMainAlbumSortReverse);
                sortAlbumsBy(childVideoAlbums, albumSortType, isMainAlbumSortReverse);
                arrayList.addAll(childPhotoAlbums);
                arrayList.addAll(childVideoAlbums);
            } else {
                arrayList.addAll(childPhotoAlbums);
                arrayList.addAll(childVideoAlbums);
                sortAlbumsBy(arrayList, albumSortType, isMainAlbumSortReverse);
            }
            movePinnedToTop(arrayList);
            // The group's count is the number of grouped images HideDBManager returns across all
            // ordered children, not the number of children.
            int size = HideDBManager.getInstance().getGroupedImages(arrayList, i).size();
            groupEntity.setCount(size);
            List<GroupEntity> coverAlbumList = groupEntity.getCoverAlbumList();
            for (GroupEntity child : arrayList) {
                if (coverAlbumList.size() < 4) {
                    GroupEntity match = findMatchingAlbum(child, set);
                    GroupEntity albumEntity = match == null ? new GroupEntity() : match;
                    coverAlbumList.add(albumEntity);
                }
            }
        }
    }

    /**
     * Returns the child list from getChildVideoAlbums for the group, filling cover albums and
     * counts only when a set is given.
     */
    public List getChildAlbums(GroupEntity groupEntity, Set<GroupEntity> set, int i) {
        List<GroupEntity> childVideoAlbums = HideDBManager.getInstance().getChildVideoAlbums(groupEntity);
        if (set != null) {
            fillCoverAlbums(childVideoAlbums, set, i);
        }
        return childVideoAlbums;
    }

    /**
     * Builds a Locations entry with number 6; its count is the number of address albums with time
     * and its cover comes from the first of them.
     */
    public GroupEntity getLocationGroup(Context context) {
        GroupEntity groupEntity = new GroupEntity(6, context.getString(StringRes.albumLocations), "Locations");
        List<GroupEntity> addressAlbumsWithTime = HideDBManager.getInstance().getAddressAlbumsWithTime();
        if (addressAlbumsWithTime.size() > 0) {
            groupEntity.setCount(addressAlbumsWithTime.size());
            groupEntity.setPath(addressAlbumsWithTime.get(0).getPath());
            groupEntity.setOrientation(addressAlbumsWithTime.get(0).getOrientation());
        }
        return groupEntity;
    }

    /**
     * Splits the stored history on commas and drops empty pieces, so the trailing comma written by
     * saveSearchPaths adds nothing.
     */
    public List getSearchPaths() {
        List<String> arrayList = new ArrayList<>();
        String searchHistory = GallerySettings.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(searchHistory)) {
            for (String str : searchHistory.split(",")) {
                if (!TextUtils.isEmpty(str)) {
                    arrayList.add(str);
                }
            }
        }
        return arrayList;
    }
}
