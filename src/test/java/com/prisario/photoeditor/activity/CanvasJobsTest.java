package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.GlitchAdapter;
import app.ids.ResourceIds;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.prisario.gallery.activity.AppStartTest;
import com.prisario.photoeditor.view.editor.fit.FitView;
import editor.EditorConfig;
import media.album.photo.gallery.R;

/**
 * The canvas tool: the photo goes from the gallery into the editor's canvas tool, gets a
 * black blend tint and a white background, and the saved file is the 4:5 canvas at the output width;
 * its filter and blur tabs change the saved canvas too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // a 200x100 photo: left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        photo = EditorJobsTest.savePhoto(app, "two.png", bitmap);
        // the editors' output width setting, small for a quick test
        app.getSharedPreferences("app_settings", 0).edit().putInt("output_width", 600).commit();
    }

    @After
    public void settle() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBlendTintAndAWhiteBackgroundMakeTheSavedCanvas() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.openEditor(photo);

        View canvasTool = openCanvas(editor);
        FitView fitView = canvasTool.findViewById(ResourceIds.fitView);
        // the tool opens on its blend tab: the second colour (black) tints the photo
        RecyclerView colors = canvasTool.findViewById(ResourceIds.colorList);
        waitFor(() -> colors.getChildCount() > 1);
        click(colors.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, fitView.getBlendType());
        // the background tab, its white entry
        ViewGroup tabs = canvasTool.findViewById(ResourceIds.navigationLayout);
        click(tabs.getChildAt(0));
        RecyclerView backgrounds = canvasTool.findViewById(ResourceIds.backgroundGroupList);
        waitFor(() -> backgrounds.findViewHolderForAdapterPosition(3) != null);
        click(backgrounds.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(!fitView.isBitmapBackground());

        click(canvasTool.findViewById(ResourceIds.canvasSaveButton));
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 600);
        editor.findViewById(R.id.editorSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // 4:5 at the output width; the photo fills the width in the middle, white above and below
        assertEquals(600, saved.getWidth());
        assertEquals(1.25, saved.getHeight() / 600.0, 0.01);
        assertEquals(Color.WHITE, saved.getPixel(10, 10));
        assertEquals(Color.WHITE, saved.getPixel(590, 740));
        int tinted = saved.getPixel(150, 375);
        assertTrue(Integer.toHexString(tinted), Color.red(tinted) > 90 && Color.red(tinted) < 170 && Color.blue(tinted) < 20);
        int blue = saved.getPixel(450, 375);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 90 && Color.blue(blue) < 170);
    }

    /** The editor's canvas tool, opened from its tool bar, once it shows the photo over it as background. */
    static View openCanvas(PhotoEditorActivity editor) throws InterruptedException {
        ViewGroup tools = editor.findViewById(R.id.editorTools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (Integer.valueOf(EditorConfig.TOOL_CANVAS).equals(tools.getChildAt(i).getTag())) {
                click(tools.getChildAt(i));
            }
        }
        View canvasTool = editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer).getView();
        FitView fitView = canvasTool.findViewById(ResourceIds.fitView);
        waitFor(() -> fitView.getBitmap() != null && fitView.isBitmapBackground());
        return canvasTool;
    }

    /** Taps the canvas tool's tab of panel tag (0 text, 1 background, 2 blend, 3 filter, 4 blur). */
    static void tab(View canvasTool, int tag) {
        ViewGroup tabs = canvasTool.findViewById(ResourceIds.navigationLayout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(tabs.getChildAt(i).getTag())) {
                click(tabs.getChildAt(i));
            }
        }
    }

    /** Every view of type under root (in the front panel, the last found). */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Saves the canvas into the editor and the editor's photo: the file it saved. */
    static Bitmap saveCanvas(PhotoEditorActivity editor, View canvasTool) throws InterruptedException {
        Bitmap before = editor.getCurrentBitmap();
        click(canvasTool.findViewById(ResourceIds.canvasSaveButton));
        waitFor(() -> editor.getCurrentBitmap() != before);
        editor.findViewById(R.id.editorSave).performClick();
        waitFor(editor::isFinishing);
        return BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
    }

    @Test
    public void theFilterAndBlurTabsChangeTheSavedCanvas() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.openEditor(photo);
        View canvasTool = openCanvas(editor);
        // the filter tab: "Noir" turns the photo grey
        tab(canvasTool, 3);
        RecyclerView filters = views(canvasTool, RecyclerView.class).stream()
                .filter(list -> list.getAdapter() instanceof GlitchAdapter).findFirst().get();
        filters.scrollToPosition(16);
        waitFor(() -> filters.findViewHolderForAdapterPosition(16) != null);
        click(filters.findViewHolderForAdapterPosition(16).itemView);
        // the blur tab: the slider to its end blurs the photo behind it most
        tab(canvasTool, 4);
        List<CustomSeekBar> bars = views(canvasTool, CustomSeekBar.class);
        CustomSeekBar blur = bars.get(bars.size() - 1);
        assertEquals(2, blur.getProgress());
        for (int i = 0; i < 3; i++) {
            blur.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(5, ((FitView) canvasTool.findViewById(ResourceIds.fitView)).getBackgroundMode());

        Bitmap saved = saveCanvas(editor, canvasTool);
        int grey = saved.getPixel(150, 375);
        assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.blue(grey)) < 8 && Color.red(grey) < 80);
        // the background (the unfiltered photo, cropped to fill) mixes its red and blue halves
        int background = saved.getPixel(150, 10);
        assertTrue(Integer.toHexString(background), Color.red(background) > 90 && Color.blue(background) > 40);
    }
}
