/*
 * Drives the template flow against the resource server and checks the saved poster pixel by pixel.
 * The path runs from the category list through the "Simple" type's dialog to TemplateActivity,
 * then waits until the poster view is laid out at 2:3. tap sends a down and an up event straight
 * to the poster view. The first test fills the place with a photo from PhotoSelectActivity and
 * saves. The second saves with the place still empty and expects a refusal.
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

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
import java.util.List;

import app.album.AlbumHelper;
import app.save.SaveTaskExecutor;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import media.album.photo.gallery.R;
import resource.LibraryPaths;
import stubs.media.SampleMedia;
import stubs.server.ResourceServer;

/**
 * The template types come from the resource server; the "Simple" template (one place,
 * 10%..90% of a 100x150 picture) is downloaded, its place filled with a picked photo and the poster
 * saved 1080 px wide. Saving with a place still empty is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // Reports ample free storage, so a refused save can only come from the empty place.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        SampleMedia.addLibrary(app, System.currentTimeMillis());
        LibraryPaths.setServer(ResourceServer.start(new File("stubs/stubs/server/data")));
    }

    /** The type list, type "Simple" (after Hot and All), its only template: the editor opens on it. */
    private TemplateActivity openTemplate() throws InterruptedException {
        TemplateCategoryActivity types = Robolectric.buildActivity(TemplateCategoryActivity.class).setup().get();
        RecyclerView list = types.findViewById(R.id.recycler_view);
        // Three entries (Hot, All, Simple) mean the type list from the server has arrived.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The templates of the chosen type are listed in the most recently shown dialog.
        RecyclerView templates = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.e3cTemplateTypeList);
        assertEquals(1, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(types::isFinishing);
        Intent intent = shadowOf(types).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        TemplateViewGroup poster = editor.findViewById(R.id.e3cTemplateView);
        // Waits for a 2:3 layout, allowing 3 px of rounding. For example, 400x600 gives 1200
        // against 1200.
        waitFor(() -> poster.getWidth() > 0 && Math.abs(poster.getWidth() * 3 - poster.getHeight() * 2) <= 3);
        return editor;
    }

    private static void tap(TemplateViewGroup view, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later, so the pair reads as a
        // single tap. The looper is then idled so the resulting click runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColor(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), distance < 40);
    }

    @Test
    public void theTemplateIsSavedWithThePickedPhotoInItsPlace() throws Exception {
        TemplateActivity editor = openTemplate();
        TemplateViewGroup poster = editor.findViewById(R.id.e3cTemplateView);
        // a tap on the empty place opens the photo picker; the first photo is picked
        tap(poster, poster.getWidth() / 2f, poster.getHeight() / 2f);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoSelectGrid);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(picker::isFinishing);
        ImageEntity picked = shadowOf(picker).getResultIntent().getParcelableExtra("key_selected_photo");
        // Delivers the picker's result under the original request intent, and the tapped place
        // then holds the picked photo's path.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(picked.getPath(), poster.getPhotos().get(0).getRealPath());
        // the menu's filter item opens the edit menu; its tabs switch to glitch and adjust; back returns
        ((android.view.ViewGroup) editor.findViewById(R.id.menuNavigationLayout)).getChildAt(3).performClick();
        editor.findViewById(R.id.e3cTemplateTabGlitch).performClick();
        editor.findViewById(R.id.e3cTemplateTabAdjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.e3cTemplateMenu).getVisibility());
        editor.onBackPressed();
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.e3cTemplateMenu).getVisibility());

        editor.findViewById(R.id.e3cTemplateSave).performClick();
        // Waits for both the save task and the editor's finishing.
        waitFor(() -> SaveTaskExecutor.getInstance().isFinished() && editor.isFinishing());
        List results = SaveTaskExecutor.getInstance().getResults();
        assertEquals(1, results.size());
        File saved = new File((String) results.get(0));
        assertEquals(new File(AlbumHelper.collagesPath), saved.getParentFile());
        // The editor's result carries the saved path under KEY_CROP_PATH, the same key the photo
        // editor uses.
        assertEquals(saved.getPath(), shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));

        // 1080 wide at the template's 2:3; its picture around the place, the photo (one colour) inside it
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, image.getWidth());
        // 1080 wide at 2:3 gives 1080*3/2 = 1620.
        assertTrue("height " + image.getHeight(), image.getHeight() == 1620);
        Bitmap frame = poster.getFrame();
        // The output is 10.8 times the 100x150 picture. Image (27,27) is the centre of picture
        // pixel (2,2), since 2.5 times 10.8 is 27; likewise (1053,1593) is the centre of pixel
        // (97,147).
        assertColor(frame.getPixel(2, 2), image.getPixel(27, 27));
        assertColor(frame.getPixel(97, 147), image.getPixel(1053, 1593));
        Bitmap photo = BitmapFactory.decodeFile(picked.getPath());
        int color = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The place spans x 108 to 972 and y 162 to 1458 in the output. The points checked are its
        // centre and two points just inside opposite corners, and the one-coloured photo's centre
        // pixel stands for all of them.
        assertColor(color, image.getPixel(540, 810));
        assertColor(color, image.getPixel(120, 175));
        assertColor(color, image.getPixel(960, 1445));
    }

    @Test
    public void aPosterWithAnEmptyPlaceIsNotSaved() throws Exception {
        TemplateActivity editor = openTemplate();
        editor.findViewById(R.id.e3cTemplateSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty place is reported with a toast. The editor stays open and starts nothing.
        assertEquals(editor.getString(R.string.e3c_template_fill_all), ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }
}
