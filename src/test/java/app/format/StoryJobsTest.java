/*
 * Robolectric tests of story building and story music. A local ResourceServer started once per
 * class serves files from a data folder, its address passed to the app through the
 * gallery.story.url system property; each test seeds a device with three photos dated a year ago
 * around noon and drains background work afterwards. openStory runs the splash, waits for
 * indexing, opens the main screen on tab 2, waits until AlbumHelper lists stories and the grid
 * shows them, then taps the story holding the most year-ago photos and builds the preview from the
 * started intent. The tests check, through ShadowMediaPlayer and the preview's private music
 * player read by reflection, which source starts: a bundled asset track with a download of another
 * track, or an audio file returned by a GET_CONTENT picker.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.gallery.module.story.entity.Story;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.album.AlbumHelper;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.story.StoryMusic;
import app.video.VideoPlayer;
import res.ViewIds;
import stubs.media.SampleMedia;
import stubs.server.ResourceServer;

/** Stories: built from the library on the stories tab, played with downloaded music or the user's own audio. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {
    /**
     * Granted before the splash starts in openStory.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Published before any test so the app's story music requests go to the local server; a
        // test later expects StoryMusic.storyBaseUrl to start with 127.0.0.1.
        System.setProperty("gallery.story.url", ResourceServer.start(new File("stubs/stubs/server/data")) + "story/");
    }

    @Before
    public void putSampleMedia() {
        // Three photos with the red channel stepped by 40, so 0, 40 and 80, each 120 by 90 pixels.
        putYearAgoStory(app, 3, 40, 120, 90);
    }

    /** The device with a small library, and count photos taken a year ago today at noon, which make a "year ago today" story. */
    static void putYearAgoStory(Application app, int count, int colourStep, int width, int height) {
        AppStartTest.prepareDevice(app);
        Calendar noon = noon();
        for (int i = 0; i < count; i++) {
            // Each photo is one minute after the last: with count 3 the times are the noon hour's
            // time, plus 1 and 2 minutes, one year back, and the colours differ so no two images
            // are identical.
            SampleMedia.addImage(app, "DCIM/Camera", "YEAR_" + i + ".jpg", Color.rgb(colourStep * i, 90, 160),
                    noon.getTimeInMillis() + i * 60_000L, width, height);
        }
    }

    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    /**
     * Only the hour is set: minutes, seconds and milliseconds keep the current time's values, so
     * the result falls within the noon hour of today's date a year back.
     */
    static Calendar noon() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.YEAR, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        return noon;
    }

    /**
     * Same polling as the organising tests but with 400 tries of 25 ms, at least 10 seconds of
     * sleeping before the assertion fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The shown grid whose adapter class is named name. */
    static RecyclerView find(android.view.View view, String name) {
        // Depth-first over the view tree, matching a RecyclerView whose adapter's simple class
        // name equals name; the first match in child order wins and null means none, including
        // grids that have no adapter yet.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals(name)) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Launcher to the main screen, then the stories tab: returns the story preview opened by a tap. */
    static MemoryPreviewActivity openStory(Application app, List<Story>[] stories, int images) throws Exception {
        // stories is a one-element array so the polling lambda can store the latest list in it for
        // the caller.
        shadowOf(app).grantPermissions(MEDIA);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // images is the number of images the splash must index before the main screen is started.
        waitFor(() -> HideDBManager.getInstance().countImages() == images);
        // Moves the looper clock 1.5 s ahead so the splash's delayed launch fires before its
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(2, false);
        // Polls AlbumHelper.getStories, keeping the latest list in stories[0] until it is
        // non-empty.
        waitFor(() -> !(stories[0] = AlbumHelper.getStories()).isEmpty());
        RecyclerView grid = find(main.getWindow().getDecorView(), "StoryAdapter");
        // The adapter must hold one item more than the story list and more than one child must be
        // laid out before a story can be tapped.
        waitFor(() -> grid.getAdapter().getItemCount() == stories[0].size() + 1 && grid.getChildCount() > 1);
        // The story holding the most of the year-ago photos.
        int yearAgo = 0;
        // Picks the story whose first image path contains YEAR_ and which has the most images;
        // ties keep the earlier one, and index 0 is used when none qualifies.
        for (int i = 0, most = 0; i < stories[0].size(); i++) {
            List<com.prisario.gallery.entity.ImageEntity> items = HideDBManager.getInstance().getStoryImages(stories[0].get(i).getId());
            if (items.get(0).getPath().contains("YEAR_") && items.size() > most) {
                most = items.size();
                yearAgo = i;
            }
        }
        // Adapter positions run one ahead of the story list because of the grid's extra leading
        // item.
        int position = yearAgo + 1;
        // Scrolling binds the holder, since findViewHolderForAdapterPosition gives null for
        // positions not laid out.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap must start MemoryPreviewActivity; that intent is then used to build it.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MemoryPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(MemoryPreviewActivity.class, preview).setup().get();
    }

    @Test
    public void storiesTabListsTheYearAgoStoryWhoseSlideshowPlaysABuiltInTrackAndDownloadsMusic() throws Exception {
        // The player stand-in knows the first built-in track as read from the app's assets.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        long offset;
        // The asset's start offset is what the transform turns into the key the player sees.
        try (AssetFileDescriptor track = app.getAssets().openFd("music/BeachDisco.mp3")) {
            offset = track.getStartOffset();
        }
        // A 20-second duration is registered for that key so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + offset), new ShadowMediaPlayer.MediaInfo(20_000, 0));
        // Raw generic array, filled by openStory with the story list.
        List<Story>[] stories = new List[1];
        MemoryPreviewActivity preview = openStory(app, stories, 13);
        Story story = preview.getCurrentStory();
        // The year-ago photos stay in story 101: the time stories saved after it take none of them.
        assertEquals(StoryType.YEAR_AGO_TODAY, story.getStoryType());
        assertEquals("On this day", story.getBucketName());
        // All three year-ago photos are in this story.
        assertEquals(3, HideDBManager.getInstance().getStoryImages(story.getId()).size());
        // The story's music path must first become the bundled track, then the player must start
        // on that asset.
        waitFor(() -> "music/BeachDisco.mp3".equals(story.getMusicPath()));
        waitFor(() -> player(preview) != null && shadowOf(player(preview)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource("asset at " + offset), shadowOf(player(preview)).getDataSource());
        assertTrue(StoryMusic.storyBaseUrl.startsWith("http://127.0.0.1:"));
        // Waits for another track to be downloaded from the local server to the path MusicManager
        // maps it to.
        waitFor(() -> new File(MusicManager.getInstance().toLocalPath("music/Morning.mp3")).isFile());
    }

    @Test
    public void theUsersOwnAudioPickedThroughGetContentBecomesTheStoryMusic() throws Exception {
        // Audio read permission is granted on top of the media ones that openStory grants.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MemoryPreviewActivity preview = openStory(app, new List[1], 13);
        Story story = preview.getCurrentStory();
        // The slideshow starts with a bundled track, so the music button offers the music menu.
        waitFor(() -> !TextUtils.isEmpty(story.getMusicPath()));
        Thread.sleep(600);
        preview.findViewById(ViewIds.iv_music).performClick();
        // The music menu is its own window, so the newest view known to the window manager shadow
        // is searched for the Choose music entry.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(preview.getWindowManager())).getViews();
        com.prisario.gallery.activity.AppStartTest.findText(windows.get(windows.size() - 1), "Choose music").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());

        // The picker answers with the media store Uri of an audio file on the device.
        File song = SampleMedia.file("Music", "Own song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, song.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        long id = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values));
        // The shadow player gets a 20-second duration for the file path, the source the app is
        // expected to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(20_000, 0));
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        // Delivers RESULT_OK with the Uri as data to the preview, as the picker would.
        shadowOf(preview).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The story keeps the file's path and plays it.
        waitFor(() -> song.getPath().equals(StoryPanelsJobTest.stored(story.getId()).getMusicPath()));
        waitFor(() -> player(preview) != null && shadowOf(player(preview)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(player(preview)).getDataSource());
    }

    /** The slideshow's own music player. */
    private static MediaPlayer player(MemoryPreviewActivity preview) {
        try {
            Field music = MemoryPreviewActivity.class.getDeclaredField("musicPlayer");
            music.setAccessible(true);
            Field player = VideoPlayer.class.getDeclaredField("player");
            player.setAccessible(true);
            return (MediaPlayer) player.get(music.get(preview));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
