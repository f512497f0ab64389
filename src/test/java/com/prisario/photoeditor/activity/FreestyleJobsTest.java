/*
 * Robolectric tests that drive the freestyle collage from the splash screen, through the main
 * gallery and the collage picker, into the freestyle editor. Each test changes the editor's
 * background or texture, saves, and checks pixels of the decoded output. Setup prepares the
 * device, adds the sample library, starts a local resource server and empties the download
 * directory. Teardown waits for background work. openEditor builds each activity from the intent
 * the previous one started and waits on loading between steps. save clicks the save button and
 * decodes the file named in the editor's result.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import adapter.BgGroupAdapter;
import app.common.ImageActions;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import media.album.photo.gallery.R;
import resource.LibraryPaths;
import stubs.media.SampleMedia;
import stubs.server.ResourceServer;

/**
 * The freestyle collage, its background and texture menus: from the gallery's freestyle
 * action through the picker into the editor, and the saved image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleJobsTest {
    /**
     * The Robolectric application that setup uses to prepare the device and register the sample
     * library.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // the picker shows the photos newest first: red, green, blue, ...
        SampleMedia.addLibrary(app, System.currentTimeMillis());
        // Points the library paths at a local server that serves the stub data directory, so the
        // downloadable background groups in the second test come from these files.
        LibraryPaths.setServer(ResourceServer.start(new File("stubs/stubs/server/data")));
        ShopJobsTest.delete(new File(LibraryPaths.DOWNLOAD_DIR)); // nothing downloaded yet
    }

    @After
    public void settle() throws Exception {
        // Waits for work that a test started in the background before the next test's setup runs.
        AppStartTest.awaitBackgroundWork();
    }

    /** From the launcher to the freestyle editor with the photos at these picker positions. */
    private FreestyleActivity openEditor(int... positions) throws InterruptedException {
        // The splash screen starts loading the library. The wait holds until the database counts
        // all ten sample images. The main looper then advances 1.5 s so the splash can start the
        // main screen, whose intent builds MainActivity.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // An empty list starts the freestyle action with nothing chosen. Idling the looper lets
        // the picker's start go through.
        assertTrue(ImageActions.startFreestyleCollage(main, new ArrayList<>()));
        shadowOf(Looper.getMainLooper()).idle();
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // At least nine photos must be in the grid before picking, so every position a test passes
        // has a bound item.
        waitFor(() -> CollageJobsTest.photoGrid(picker).getAdapter().getItemCount() >= 9);
        // pick returns the intent the picker starts for the chosen positions. The wait then holds
        // until the canvas holds one photo per position.
        FreestyleActivity editor = Robolectric.buildActivity(FreestyleActivity.class, CollageJobsTest.pick(picker, positions)).setup().get();
        waitFor(() -> editor.getFreeStyleView().getPhotoCount() == positions.length);
        return editor;
    }

    /**
     * Measures and lays out the list at an exact 3000 x 200 so the RecyclerView binds view holders
     * for its visible positions. Before any layout, findViewHolderForAdapterPosition has nothing
     * bound to return.
     */
    private static RecyclerView layOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 200);
        return list;
    }

    /** Saves the collage; the editor closes with the written file, which is returned decoded. */
    private static Bitmap save(FreestyleActivity editor) throws InterruptedException {
        editor.findViewById(R.id.freestyleSave).performClick();
        // Saving is not finished when the click returns. The test waits until the editor is
        // finishing, then checks RESULT_OK and reads the output path from the KEY_CROP_PATH extra.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
    }

    /**
     * Sums the absolute channel differences and requires under 30. Against black, rgb(10, 10, 9)
     * sums to 29 and passes, while rgb(10, 10, 10) sums to 30 and fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    @Test
    public void aBlackBackgroundAndScanLinesOverThePhotoAreSaved() throws Exception {
        FreestyleActivity editor = openEditor(0); // red
        FreeStyleView canvas = editor.getFreeStyleView();
        // the background menu: its built-in entries (colour picker, blur, photo, white, black, ...)
        editor.findViewById(R.id.freestyleToolBackground).performClick();
        layOut(editor, res.Ids.background_group_list).findViewHolderForAdapterPosition(4).itemView.performClick(); // black
        assertEquals(Color.BLACK, canvas.getBackgroundColor());
        // Leaves the background menu before the texture tool is opened.
        editor.findViewById(res.Ids.btn_back).performClick();
        // the texture menu: "Lines" darkens every other band of the photo's rows; its slider shows
        editor.findViewById(R.id.freestyleToolTexture).performClick();
        // Position 2 of the texture list is the "Lines" entry. Tapping it also shows the level
        // slider.
        layOut(editor, ResourceIds.texture_recycler).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.texture_seek_bar_layout).getVisibility());
        // Closing the texture panel hides the slider again, and the chosen texture stays for the
        // save.
        editor.findViewById(R.id.k4FreestyleTextureClose).performClick();
        assertEquals(View.GONE, editor.findViewById(ResourceIds.texture_seek_bar_layout).getVisibility());

        Bitmap saved = save(editor);
        // Points 3 px in from two opposite corners lie on the background, so both must be black.
        assertTrue(near(Color.BLACK, saved.getPixel(3, 3)));
        assertTrue(near(Color.BLACK, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3)));
        // down the middle of the photo: red rows and rows darkened to 70% (the level's default 50)
        int red = 0;
        int dark = 0;
        for (int y = saved.getHeight() / 4; y < saved.getHeight() * 3 / 4; y++) {
            int pixel = saved.getPixel(saved.getWidth() / 2, y);
            red += near(Color.RED, pixel) ? 1 : 0;
            dark += near(Color.rgb(178, 0, 0), pixel) ? 1 : 0;
        }
        assertTrue("red " + red + ", dark " + dark, red > 20 && dark > 20);
    }

    @Test
    public void aBackgroundGroupDownloadedFromTheBackgroundMenuFillsTheCollage() throws Exception {
        FreestyleActivity editor = openEditor(0, 1); // red, green
        FreeStyleView canvas = editor.getFreeStyleView();
        editor.findViewById(R.id.freestyleToolBackground).performClick();
        // the server's background groups follow the built-in entries once the list arrived
        RecyclerView groups = editor.findViewById(res.Ids.background_group_list);
        BgGroupAdapter adapter = (BgGroupAdapter) groups.getAdapter();
        // The adapter grows past its built-in entries only once the server's group list has
        // arrived.
        waitFor(() -> adapter.getItemCount() > adapter.getBuiltinCount());
        layOut(editor, res.Ids.background_group_list);
        // The first layout gives the list a size so the scroll can apply. The second layout binds
        // the holder at the first server group.
        groups.scrollToPosition(adapter.getBuiltinCount());
        layOut(editor, res.Ids.background_group_list);
        groups.findViewHolderForAdapterPosition(adapter.getBuiltinCount()).itemView.performClick();
        ShopJobsTest.downloadGroup(editor);

        // the group's images: the first becomes the background
        RecyclerView images = layOut(editor, R.id.e2bSubList);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first image of the downloaded group lives under the download directory in the
        // "Pastel" folder. The wait holds until the canvas reports that file as its background.
        waitFor(() -> new File(LibraryPaths.DOWNLOAD_DIR + "Pastel", "1.png").getPath().equals(canvas.getBackgroundPath()));
        Bitmap saved = save(editor);
        // Both corners near 0xFADADD show the group image filling the whole saved background.
        assertTrue(near(Color.rgb(0xFA, 0xDA, 0xDD), saved.getPixel(3, 3)));
        assertTrue(near(Color.rgb(0xFA, 0xDA, 0xDD), saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3)));
    }

    @Test
    public void theBackgroundPhotoEntryTakesOnePhotoOnlyAndBlurKeepsIt() throws Exception {
        FreestyleActivity editor = openEditor(0, 1); // red, green
        FreeStyleView canvas = editor.getFreeStyleView();
        editor.findViewById(R.id.freestyleToolBackground).performClick();
        RecyclerView entries = layOut(editor, res.Ids.background_group_list);
        // Position 2 is the photo entry. It starts PhotoSelectActivity for a result, which the
        // next lines check and then build from that intent.
        entries.findViewHolderForAdapterPosition(2).itemView.performClick(); // photo
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoSelectGrid);
        waitFor(() -> grid.getAdapter().getItemCount() >= 9);
        layOut(picker, R.id.photoSelectGrid);
        // the first tap ends the pick: a second photo cannot be added
        View first = grid.findViewHolderForAdapterPosition(2).itemView;
        first.performClick();
        // The picker finishes on the first tap, so no second photo can be chosen.
        assertTrue(picker.isFinishing());
        // Each grid item is tagged with its ImageEntity. The centre pixel of the decoded source
        // becomes the colour expected at the saved corners.
        String path = ((ImageEntity) first.getTag()).getPath();
        Bitmap source = BitmapFactory.decodeFile(path);
        int color = source.getPixel(source.getWidth() / 2, source.getHeight() / 2);
        // Hands the picker's result code and intent back to the editor as the answer to the
        // request it started.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> path.equals(canvas.getBackgroundPath()));
        // A photo chosen through this entry starts unblurred, at level 0.
        assertEquals(0, canvas.getBackgroundLevel());
        // the blur entry keeps that photo behind the collage, blurred at level 2 of its slider
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The blur entry only raises the level to 2. The background path stays the chosen photo,
        // and the level slider is shown.
        assertEquals(2, canvas.getBackgroundLevel());
        assertEquals(path, canvas.getBackgroundPath());
        assertEquals(View.VISIBLE, editor.findViewById(res.Ids.level_seek_bar).getVisibility());

        Bitmap saved = save(editor);
        // The sample photo is one colour, so the blurred background still matches its centre pixel
        // at both corners.
        assertTrue(near(color, saved.getPixel(3, 3)));
        assertTrue(near(color, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3)));
    }
}
