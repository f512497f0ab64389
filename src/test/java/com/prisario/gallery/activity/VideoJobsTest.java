/*
 * Exercises video playback opened through an ACTION_VIEW intent, with Robolectric shadows in place
 * of the media player, metadata reader and extractor. prepare puts one sample video on the device
 * and registers its media info; openFromAnotherApp builds the player screen step by step so its
 * surface exists before playback, then waits for PlayerManager, a singleton shared across tests,
 * to report playing. Private state is read by reflection: the MediaPlayer inside PlayerManager and
 * the surface holder it was given. Time-driven behaviour such as seeking, moving to the next item
 * and showing subtitles is reached by advancing the main looper clock in waitOnClock, and
 * stopPlayer clears the playlist after each test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.ImageActions;
import app.common.StoragePaths;
import app.data.HideDBManager;
import app.dialog.SubtitleDialog;
import app.player.PlayerManager;
import app.player.PlayerSettings;
import media.album.photo.gallery.R;
import stubs.media.SampleMedia;
import stubs.server.ResourceServer;
import subtitle.SubtitleSearcher;

/** Playing a video opened from another app, its subtitles, trimming it. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void prepare() {
        AppStartTest.prepareDevice(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        video = SampleMedia.file("DCIM/Camera", "VID_0001.mp4");
        // Registers a 12,000 ms duration with no preparation delay for this path, the duration the
        // playback test reads back from PlayerManager.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(12_000, 0));
    }

    @After
    public void stopPlayer() {
        // An empty playlist at index 0 leaves the shared PlayerManager with nothing to play once
        // the test ends.
        PlayerManager.getInstance().setPlaylist(java.util.Collections.emptyList(), null, 0);
    }

    private VideoPlayIntentActivity openFromAnotherApp() throws InterruptedException {
        return openFromAnotherApp(video);
    }

    /** Opens file from another app; its surface is ready before the playlist loads. */
    private static VideoPlayIntentActivity openFromAnotherApp(File file) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
        // Only create runs at first, because the surface callbacks must fire between create and
        // start.
        org.robolectric.android.controller.ActivityController<VideoPlayIntentActivity> screen =
                Robolectric.buildActivity(VideoPlayIntentActivity.class, view).create();
        android.view.SurfaceView surface = screen.get().findViewById(R.id.j5_video_surface);
        // The fake surface holder does not create a surface by itself, so every callback it holds
        // is told directly that the surface was created.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        VideoPlayIntentActivity player = screen.start().postCreate(null).resume().visible().get();
        // Returns only once playback has begun, so callers can check the current item at once.
        AppStartTest.waitFor(() -> PlayerManager.getInstance().isPlaying());
        return player;
    }

    /** The player's title reads name, and the current item's picture goes to the screen's surface. */
    private static void assertShows(VideoPlayIntentActivity player, String name) throws Exception {
        assertEquals(name, ((TextView) player.findViewById(R.id.j5_video_title)).getText().toString());
        // mSurfaceHolder is MediaPlayer's own field, read by reflection to see which holder the
        // current item's picture was sent to.
        assertEquals(((android.view.SurfaceView) player.findViewById(R.id.j5_video_surface)).getHolder(),
                org.robolectric.util.ReflectionHelpers.getField(shadowMediaPlayer(), "mSurfaceHolder"));
    }

    @Test
    public void aVideoFilmedSouthAndWestKeepsTheSignsOfItsPlace() throws Exception {
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.8688-070.6693/");
        AppStartTest.start(app);
        assertEquals(-33.8688, HideDBManager.getInstance().getImageByPath(video.getPath()).getLatitude(), 1e-6);
        assertEquals(-70.6693, HideDBManager.getInstance().getImageByPath(video.getPath()).getLongitude(), 1e-6);
    }

    @Test
    public void aVideoFromAnotherAppPlaysPausesSeeksAndLoops() throws Exception {
        // Option index 1 is chosen before opening; the test ends expecting the MediaPlayer to
        // loop.
        PlayerSettings.getInstance().setOptionIndex(1);
        VideoPlayIntentActivity player = openFromAnotherApp();
        assertEquals(video.getPath(), PlayerManager.getInstance().getCurrentEntity().getPath());
        assertEquals(12_000, PlayerManager.getInstance().getDuration());
        assertShows(player, "VID_0001.mp4");

        SeekBar seek = player.findViewById(R.id.j5_video_seek);
        seek.setProgress(6_000);
        // The screen's seek handler is called directly with fromUser true, as a drag by the user
        // would call it.
        player.onProgressChanged(seek, 6_000, true);
        // The seek settles on the shadow clock, so the looper is advanced until the position
        // reaches 6,000 ms, half of the 12,000 ms video.
        waitOnClock(() -> PlayerManager.getInstance().getPosition() >= 6_000);
        // The play button toggles: this press pauses and the later press resumes.
        player.findViewById(R.id.j5_video_play).performClick();
        assertFalse(PlayerManager.getInstance().isPlaying());
        MediaPlayer mediaPlayer = shadowMediaPlayer();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
        assertTrue(mediaPlayer.isLooping());
        player.findViewById(R.id.j5_video_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void theNextVideoOfItsAlbumShowsItsNameAndPicture() throws Exception {
        AppStartTest.start(app);
        // VID_0002 is dated one hour back (3,600,000 ms) and lasts 2,000 ms.
        SampleMedia.addVideo(app, "DCIM/Camera", "VID_0002.mp4", System.currentTimeMillis() - 3_600_000, 2_000, 4096);
        File newer = SampleMedia.file("DCIM/Camera", "VID_0002.mp4");
        // Its own media info gives the shadow player the 2,000 ms length, so its end can be
        // reached on the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getPath()), new ShadowMediaPlayer.MediaInfo(2_000, 0));
        VideoPlayIntentActivity player = openFromAnotherApp(newer);
        assertShows(player, "VID_0002.mp4");

        // Once the 2,000 ms video ends on the advanced clock, playback is expected to move on to
        // VID_0001, whose name and surface are then checked.
        waitOnClock(() -> video.getPath().equals(PlayerManager.getInstance().getCurrentEntity().getPath()));
        assertShows(player, "VID_0001.mp4");
    }

    private static MediaPlayer shadowMediaPlayer() throws Exception {
        // Returns the MediaPlayer held in PlayerManager's private player field; callers wrap it
        // with shadowOf where they need its shadow state.
        java.lang.reflect.Field field = PlayerManager.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(PlayerManager.getInstance());
    }

    @Test
    public void anIntentWithoutAVideoShowsAToastAndCloses() {
        VideoPlayIntentActivity player = Robolectric.buildActivity(VideoPlayIntentActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.INVALID_URI_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subtitleSearchDownloadsTheChosenFileAndShowsIt() throws Exception {
        // Points subtitle requests at a local ResourceServer serving files from the stubs data
        // directory.
        SubtitleSearcher.baseUrl = ResourceServer.start(new File("stubs/stubs/server/data"));
        VideoPlayIntentActivity player = openFromAnotherApp();
        player.findViewById(R.id.j5_video_more).performClick();
        // The more button opens a PopupWindow, and its entry is found by the menu title text.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        click(menu.getContentView(), app.getString(R.string.MENU_TITLE));
        // The dialog is found by its fragment tag and may exist before its view does, so both are
        // waited for.
        AppStartTest.waitFor(() -> dialog(player) != null && dialog(player).getView() != null);
        View search = dialog(player).getView();
        ((EditText) search.findViewById(res.Ids.subtitle_name)).setText("Sample Video.mp4");
        search.findViewById(res.Ids.subtitle_search).performClick();

        // The dialog's content turns into a results list; the wait ends when exactly one result
        // row is laid out.
        AppStartTest.waitFor(() -> dialog(player) != null && dialog(player).getView() != null
                && dialog(player).getView().findViewById(R.id.subtitle_list_rv) != null
                && ((RecyclerView) dialog(player).getView().findViewById(R.id.subtitle_list_rv)).getChildCount() == 1);
        View results = dialog(player).getView();
        ((RecyclerView) results.findViewById(R.id.subtitle_list_rv)).getChildAt(0).performClick();
        results.findViewById(R.id.subtitle_download_btn).performClick();

        // Searching for "Sample Video.mp4" is expected to save "Sample Video.en.srt" in the
        // subtitle directory and link it to the video's record.
        File saved = new File(StoragePaths.getSubtitleDir(), "Sample Video.en.srt");
        AppStartTest.waitFor(() -> saved.getPath().equals(HideDBManager.getInstance().getImageByPath(video.getPath()).getSubtitlePath()));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Hello there."));
        assertFalse("the download's progress dialog closes", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        TextView subtitle = player.findViewById(R.id.j5_subtitle_view);
        player.findViewById(R.id.j5_video_play).performClick();
        AppStartTest.awaitBackgroundWork(); // the subtitle loads again on its thread after the download
        // Seeks to 1,000 ms, where the downloaded file's "Hello there." line is expected to appear
        // in the subtitle view.
        player.onProgressChanged(player.findViewById(R.id.j5_video_seek), 1_000, true);
        waitOnClock(() -> "Hello there.".contentEquals(subtitle.getText()));
    }

    /** Lets the player's clock run (the media player and the screen's ticker follow it) until condition holds. */
    private static void waitOnClock(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds: each advances the main looper clock by 100 ms, up to 10 s of player
        // time in all, and sleeps 10 ms of real time so background threads can catch up.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails if the condition is still false after every round.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void trimmingFromTheViewerWritesANewVideoWithoutReEncoding() throws Exception {
        // One track of 4,096 bytes, all set to 7, registered with the shadow extractor as 320 by
        // 240 AVC video.
        byte[] samples = new byte[4096];
        java.util.Arrays.fill(samples, (byte) 7);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                android.media.MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        MainActivity main = AppStartTest.start(app);
        ImageActions.cutVideo(main, HideDBManager.getInstance().getImageByPath(video.getPath()));
        // Idling runs what cutVideo posted; the intent main started is then used to build the trim
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        com.prisario.gallery.module.video.videoeditor.VideoCutActivity cut = Robolectric.buildActivity(
                com.prisario.gallery.module.video.videoeditor.VideoCutActivity.class, next).setup().get();
        // Waits on the advancing clock until the save button becomes enabled.
        waitOnClock(() -> cut.findViewById(R.id.title_save).isEnabled());
        cut.findViewById(R.id.title_save).performClick();
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The suggested name is the source name without its extension plus _cut.
        assertEquals("VID_0001_cut", ((EditText) name.findViewById(R.id.videoCutName)).getText().toString());
        name.findViewById(R.id.videoCutNameSave).performClick();

        AppStartTest.waitFor(cut::isFinishing);
        assertEquals(4, shadowOf(cut).getResultCode());
        File trimmed = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera/VID_0001_cut.mp4");
        // The trimmed file in DCIM/Camera holds exactly the sample bytes, so the samples were
        // copied as they were rather than encoded again.
        assertTrue(java.util.Arrays.equals(samples, Files.readAllBytes(trimmed.toPath())));
    }

    private static DialogFragment dialog(VideoPlayIntentActivity player) {
        // Null until the subtitle dialog has been added under its class-name tag, which is why
        // callers check for null while waiting.
        return (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(SubtitleDialog.class.getName());
    }

    private static void click(View view, String text) {
        // When a TextView's text matches, the nearest view from it upward with a click listener is
        // clicked; only that branch stops, so the search goes on through the siblings and may
        // click more than one match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
