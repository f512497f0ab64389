/*
 * Tests run against a sample media library: before each test a stub provider is registered under
 * the "media" authority, sample items stamped relative to the current time are added, and a full
 * sync loads them, so every test starts from the same ten items. The tests then read and change
 * that data through HideDBManager, AlbumHelper, AlbumDataManager and SimilarImageGrouper, checking
 * album counts and covers, both sort directions, favourite and hidden flags across a rescan, the
 * vault's albums and trash, and the grouping of look-alike pictures.
 */
package app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.similar.BaseHashTask;
import app.similar.SimilarImageGrouper;
import data.MediaRepository;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

/**
 * NATIVE graphics mode makes Robolectric draw and decode real pixels, which the coloured sample
 * pictures in the similar-picture test need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadSampleLibrary() {
        // The provider must be registered before anything is added or synced, or the sample items
        // would have nowhere to go.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        SampleMedia.addLibrary(context, System.currentTimeMillis());
        // Without this full sync the database queries below would find none of the sample items.
        MediaRepository.getInstance().sync(context, MediaRepository.MODE_FULL);
    }

    /**
     * Throwing AssertionError makes a missing album fail the test with its name instead of a
     * NullPointerException later.
     */
    private static GroupEntity album(List<GroupEntity> albums, String name) {
        for (GroupEntity album : albums) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /**
     * Matching on "/" plus the name makes "beach.jpg" match only a file of exactly that name, not
     * one that merely ends in it.
     */
    private static ImageEntity named(List<ImageEntity> images, String name) {
        for (ImageEntity image : images) {
            if (image.getPath().endsWith("/" + name)) {
                return image;
            }
        }
        throw new AssertionError("no image " + name);
    }

    @Test
    public void loadsEveryItemAndGroupsFoldersIntoAlbumsWithCountsAndCovers() {
        List<ImageEntity> all = HideDBManager.getInstance().getAllImages();
        assertEquals(10, all.size());
        assertTrue(named(all, "VID_0001.mp4").isVideo());

        List<GroupEntity> albums = AlbumHelper.getAlbumsWithData(context, 0);
        GroupEntity travel = album(albums, "Travel");
        assertEquals(2, travel.getCount());
        // The cover is the album's newest item.
        assertTrue(travel.getPath().endsWith("/beach.jpg"));
        assertEquals(1, album(albums, "Family").getCount());
    }

    @Test
    public void sortsImagesAndAlbumsBothWays() {
        List<ImageEntity> images = new ArrayList<>(HideDBManager.getInstance().getAllImages());
        // The same key 5 in the two directions must put party.jpg first one way and IMG_0001.jpg
        // first the other.
        AlbumHelper.sortImages(images, 5, false);
        assertTrue(images.get(0).getPath().endsWith("/party.jpg"));
        AlbumHelper.sortImages(images, 5, true);
        assertTrue(images.get(0).getPath().endsWith("/IMG_0001.jpg"));
        // Key 3 with false must leave sizes in non-decreasing order.
        AlbumHelper.sortImages(images, 3, false);
        for (int i = 1; i < images.size(); i++) {
            assertTrue(images.get(i - 1).getSize() <= images.get(i).getSize());
        }

        List<GroupEntity> buckets = HideDBManager.getInstance().getBucketGroups(0);
        // Key 2 must put Camera first, and key 0 must give case-insensitive name order.
        AlbumHelper.sortAlbums(buckets, 2);
        assertEquals("Camera", buckets.get(0).getBucketName());
        AlbumHelper.sortAlbums(buckets, 0);
        for (int i = 1; i < buckets.size(); i++) {
            assertTrue(buckets.get(i - 1).getBucketName().compareToIgnoreCase(buckets.get(i).getBucketName()) <= 0);
        }
    }

    @Test
    public void favouritesAndHiddenItemsSurviveARescan() {
        List<ImageEntity> all = HideDBManager.getInstance().getAllImages();
        ImageEntity beach = named(all, "beach.jpg");
        ImageEntity poster = named(all, "poster.jpg");
        // One item is passed, so the call must report exactly 1 changed.
        assertEquals(1, HideDBManager.getInstance().setCollected(Arrays.asList(beach), true));
        HideDBManager.getInstance().setHidden(Arrays.asList(poster), true);

        // The rescan must keep both flags: still one favourite, and the hidden poster left out, so
        // 9 of the 10 items stay visible.
        MediaRepository.getInstance().sync(context, MediaRepository.MODE_FULL);

        List<ImageEntity> favourites = HideDBManager.getInstance().getFavoriteImages();
        assertEquals(1, favourites.size());
        assertTrue(favourites.get(0).isFavorite());
        List<ImageEntity> visible = HideDBManager.getInstance().getAllImages();
        assertEquals(9, visible.size());
        assertFalse(visible.contains(poster));
    }

    @Test
    public void vaultKeepsItsAlbumsAndItsTrashApart() {
        // A private time alone puts an item in the vault; a delete time as well sends it to the
        // vault's trash, so only beach.jpg counts as private.
        ImageEntity secret = named(HideDBManager.getInstance().getAllImages(), "beach.jpg");
        secret.setPrivateTime(1000L);
        ImageEntity trashed = named(HideDBManager.getInstance().getAllImages(), "party.jpg");
        trashed.setPrivateTime(1000L);
        trashed.setDeleteTime(2000L);
        AlbumDataManager vault = AlbumDataManager.getInstance();
        vault.insertImage(secret);
        vault.insertImage(trashed);

        assertTrue(vault.createAlbum(Arrays.asList(secret), "Trips"));

        assertEquals(1, vault.getPrivateCount());
        assertEquals(1, vault.getBucketImages("Trips").size());
        assertEquals(1, album(vault.getAlbums(), "Trips").getCount());
        assertEquals(Arrays.asList(trashed), vault.getTrashImages());
        // The rename must show up in the sorted album list under the new name.
        vault.renameAlbum(album(vault.getAlbums(), "Trips"), "Holidays");
        assertTrue(vault.getAlbumsSorted().stream().anyMatch(a -> "Holidays".equals(a.getBucketName())));
    }

    @Test
    public void similarScanGroupsOnlyLookAlikePictures() throws Exception {
        long now = System.currentTimeMillis();
        // Two pictures of the same colour and size, one second apart, are meant to look alike;
        // beach.jpg is the picture that differs.
        SampleMedia.addImage(context, "Pictures/Same", "a.jpg", Color.rgb(200, 40, 40), now, 400, 300);
        SampleMedia.addImage(context, "Pictures/Same", "b.jpg", Color.rgb(200, 40, 40), now - 1000, 400, 300);
        MediaRepository.getInstance().sync(context, MediaRepository.MODE_FULL);
        List<SimilarImageEntity> candidates = new ArrayList<>();
        // The candidates are narrowed to the two new pictures plus beach.jpg, so the scan sees
        // exactly three.
        for (SimilarImageEntity image : HideDBManager.getInstance().getSimilarImages(1)) {
            if (image.getPath().contains("/Pictures/Same/") || image.getPath().endsWith("/beach.jpg")) {
                candidates.add(image);
            }
        }
        assertEquals(3, candidates.size());

        // The grouper answers later through onResult, so the latch waits up to 30 seconds, and a
        // scan that never finishes fails the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        new SimilarImageGrouper().start(context, candidates, new BaseHashTask.ProgressListener() {
            public void onProgress(int count, int total) {
            }

            public void onCount(int percent) {
            }

            public void onResult(Object groups) {
                result.set(groups);
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        List<?> rows = (List<?>) result.get();
        // One group header followed by its two members gives three rows; beach.jpg, which matches
        // neither, must not appear.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof ImageGroupEntity);
        for (Object row : rows.subList(1, 3)) {
            assertTrue(((ImageEntity) row).getPath().contains("/Pictures/Same/"));
        }
    }
}
