/*
 * Drives the stitch flow from the launcher and checks the saved strip or the refused save. The
 * path runs from the welcome screen to the main screen, then the collage picker in type 3 with two
 * photos picked, then StitchActivity. Before each test, the static click-guard time is reset
 * through reflection, the device is prepared and the sample photo library is added. Each test sets
 * the free storage reported by StatFs first, and that decides whether the stitch may be saved.
 * Colours in the saved file are compared with a tolerance.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.album.AlbumHelper;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.save.SaveTaskExecutor;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.photoeditor.view.stitch.StitchView;
import gallery.adapter.CollageImageAdapter;
import media.album.photo.gallery.R;
import stubs.media.SampleMedia;

/**
 * Photos picked for a stitch are joined top to bottom, each as wide as the strip, in the
 * border chosen, and the strip is saved 720 px wide; with too little free storage nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StitchJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        // the click guard's last tap is process-wide, the clock starts again with each test
        java.lang.reflect.Field lastClick = util.DeviceUtils2.class.getDeclaredField("lastClickTime");
        // The field is static, so setLong takes null as its target.
        lastClick.setAccessible(true);
        // Set to -1000 so the first tap of a test is not treated as a repeat of a tap from an
        // earlier test.
        lastClick.setLong(null, -1000);
        EditorJobsTest.prepareDevice(app);
        // newest first: red 120x90, green 90x120, blue 72x128, ...
        SampleMedia.addLibrary(app, System.currentTimeMillis());
    }

    /** From the launcher to the picker of a stitch (the picker's type 3), the red and blue photos picked, Done. */
    private StitchActivity openStitch() throws InterruptedException {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the sample library's ten images have been indexed into HideDBManager.
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        // Advances the main looper's clock by 1.5 s, so the welcome screen's pending start of the
        // next activity has been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class,
                new Intent(main, CollageSelectActivity.class).putExtra("type", 3)).setup().get();
        ViewGroup pager = picker.findViewById(ResourceIds.viewPager);
        RecyclerView grid = null;
        // Finds the pager child whose adapter is a CollageImageAdapter; if several match, the last
        // one wins. Every child is cast to RecyclerView, so any other child type would throw.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((RecyclerView) pager.getChildAt(i)).getAdapter() instanceof CollageImageAdapter) {
                grid = (RecyclerView) pager.getChildAt(i);
            }
        }
        // An effectively final copy, so the lambda below can read it.
        RecyclerView photos = grid;
        waitFor(() -> photos.getAdapter().getItemCount() >= 9);
        // With newest first, positions 0 and 2 are the red 120x90 and the blue 72x128 photos.
        for (int position : new int[]{0, 2}) {
            photos.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            // Each position is scrolled to and the looper idled first, so its holder is bound
            // before the click.
            photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        picker.findViewById(ResourceIds.doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(StitchActivity.class.getName(), intent.getComponent().getClassName());
        StitchActivity stitch = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        StitchView strip = stitch.findViewById(R.id.stitch_view);
        // Waits until both photos are loaded and the strip has measured their total height.
        waitFor(() -> strip.getPhotos().size() == 2 && strip.getAllPhotoHeight() > 0);
        return stitch;
    }

    private static void assertColor(int expected, int actual) {
        // Sum of absolute RGB differences, ignoring alpha. For example, 0xFF0000 against 0xF00505
        // gives 15+5+5 = 25, which passes the limit of 40.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), distance < 40);
    }

    @Test
    public void thePickedPhotosAreSavedJoinedTopToBottom() throws Exception {
        // Reports 100,000 available blocks, enough for the save to go ahead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        StitchActivity stitch = openStitch();
        // the bottom bar's border tool: black (after "none" and white), at the default width
        ViewGroup bar = stitch.findViewById(R.id.nav_layout);
        // The bar's second child is the border tool.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = stitch.findViewById(R.id.borderColorList);
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        stitch.findViewById(R.id.borderBack).performClick();
        // Advances 600 ms so the border panel's closing has finished before the view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StitchView view = stitch.findViewById(R.id.stitch_view);
        assertEquals(Color.BLACK, view.getBorderColor());
        // Converts the on-screen border to the 720 px output. For example, 10 px on a 360-wide
        // view gives 20.
        int border = Math.round(view.getBorderWidth() * 720f / view.getWidth());
        assertTrue(border > 4);
        // the preview has the strip's size, so its border keeps the share it has in the saved strip
        stitch.findViewById(R.id.iv_show).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(view.getWidth(), stitch.findViewById(R.id.stitch_preview).getWidth());

        stitch.findViewById(R.id.ok_text).performClick();
        // The share screen is started through the application, so it is read from the
        // application's shadow.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Saving runs on SaveTaskExecutor, and each result is the path of a saved file.
        waitFor(() -> SaveTaskExecutor.getInstance().isFinished());
        List results = SaveTaskExecutor.getInstance().getResults();
        assertEquals(1, results.size());
        File saved = new File((String) results.get(0));
        assertEquals(new File(AlbumHelper.collagesPath), saved.getParentFile());

        // inside the border: red 120x90 (3:4), below it blue 72x128 (16:9), each as wide as the strip
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(720, image.getWidth());
        // Each photo is scaled to the inner width. With a border of 20, inner is 680, red is
        // 680*90/120 = 510 and blue is 680*128/72 = 1208 after integer division. The height must
        // then be 510 + 1208 + 3*20 = 1778, within 4, counting the top, middle and bottom borders.
        int inner = 720 - 2 * border, red = inner * 90 / 120, blue = inner * 128 / 72;
        assertTrue("height " + image.getHeight(), Math.abs(image.getHeight() - (red + blue + 3 * border)) <= 4);
        // Halfway into the left border column.
        assertColor(Color.BLACK, image.getPixel(border / 2, 300));
        assertColor(Color.RED, image.getPixel(border + 5, border + 5));
        assertColor(Color.RED, image.getPixel(360, border + red - 5));
        // Halfway into the border between the two photos.
        assertColor(Color.BLACK, image.getPixel(360, border + red + border / 2));
        assertColor(Color.BLUE, image.getPixel(360, 2 * border + red + 5));
        assertColor(Color.BLUE, image.getPixel(720 - border - 5, 2 * border + red + blue - 5));
        // Two pixels above the bottom edge, inside the bottom border.
        assertColor(Color.BLACK, image.getPixel(360, image.getHeight() - 2));

        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen is built from the captured intent, and the test waits until its send
        // button is enabled.
        waitFor(() -> shareScreen.findViewById(R.id.e3bShareSend).isEnabled());
    }

    @Test
    public void withTooLittleFreeStorageNothingIsSaved() throws Exception {
        // Only 1,000 of 100,000 blocks are reported available, which the stitch must treat as too
        // little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 1_000, 1_000);
        StitchActivity stitch = openStitch();
        // the filter tool opens its three tabs: filter, effect, glitch
        ((ViewGroup) stitch.findViewById(R.id.nav_layout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) stitch.findViewById(R.id.filterTabLayout)).getTabCount());
        stitch.findViewById(R.id.filterBack).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        stitch.findViewById(R.id.ok_text).performClick();
        assertEquals(stitch.getString(R.string.storage_not_enough_tips), ShadowToast.getTextOfLatestToast());
        // No share screen was started, so nothing was saved.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
