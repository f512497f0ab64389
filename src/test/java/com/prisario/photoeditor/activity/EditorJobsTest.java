/*
 * Opens PhotoEditorActivity from the gallery's edit action on a small sample photo, applies one
 * tool in each test and checks the pixels of the file that saving writes. Before each test,
 * device() prepares storage, permissions and the media provider, then writes a 200x100 red and
 * blue photo with a white 8x8 spot centred at (150, 50). openEditor goes through editFromGallery
 * and waits for the bitmap to load. clickTool, toolView and busy find a tool's fragment and wait
 * on it, and save presses save and decodes what was written. prepareDevice, savePhoto, openEditor
 * and waitFor are public and static, so DraftJobsTest reuses them.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.common.ImageActions;
import app.ids.ResourceIds;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.EditorParams;
import editor.EditorConfig;
import media.album.photo.gallery.R;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

/**
 * A photo goes from the gallery into the editor, through a tool, and is saved. The
 * beauty looks are GL shader filters, which Robolectric cannot render, so they have no test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sample photo written by device() before each test; save() checks that saved files land
     * in its folder.
     */
    private File photo;

    /** The device of the editor tests: the media store stand-in, mounted storage, all-files access, the media permissions. */
    public static void prepareDevice(Application app) {
        // Robolectric's native graphics looks its NIO buffer classes up once, on first use. Done here
        // on the test thread: a worker thread the app interrupts can fail to load them and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // app's media queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Reports external storage as mounted and adds its directory, so paths under it resolve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Allows the all-files-access app op for this package and uid, so the app's storage check
        // passes.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Grants the image and video read permissions that the gallery asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The bitmap saved as a PNG in DCIM/Camera and registered with the media store, taken now. */
    public static File savePhoto(Application app, String name, Bitmap bitmap) throws IOException {
        // The parent folders are created first, since the PNG stream cannot open a file in a
        // missing folder.
        File file = SampleMedia.file("DCIM/Camera", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Adds the file to the media provider with the bitmap's own width and height, dated now.
        SampleMedia.register(app, file, System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        return file;
    }

    @Before
    public void device() throws Exception {
        // Runs before every test, so each test starts from a prepared device and a freshly written
        // sample photo; FileOutputStream truncates any earlier file of the same name.
        prepareDevice(app);
        // a 200x100 photo: left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        paint.setColor(Color.WHITE);
        // The white square spans x from 146 to 154 and y from 46 to 54, inside the blue half, so a
        // mosaic stroke along y=50 passes over it.
        canvas.drawRect(146, 46, 154, 54, paint);
        photo = savePhoto(app, "two.png", bitmap);
    }

    /** The 200x100 image entity of the file. */
    static ImageEntity entity(File file) {
        // Width and height are fixed at 200x100 whatever the file holds.
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        entity.setWidth(200);
        entity.setHeight(100);
        return entity;
    }

    /** Runs the main looper until the condition holds (10 s at most), and asserts it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling followed by a 20 ms sleep, and 500 x 20 ms gives the 10 s
        // limit. The sleep gives background threads time to post their results to the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and a final check, so a condition that never became true fails with an
        // assertion instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The gallery's edit action on the photo: the intent it sends, after the interstitial stand-in. */
    public static Intent editFromGallery(ImageEntity entity) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // editImage either starts the editor or refuses; when it refuses nothing is started and
        // next is null, which the gif test relies on.
        ImageActions.editImage(main, entity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // the gallery closed, so its page loads still running drop their results
        controller.pause().stop().destroy();
        return next;
    }

    /** The editor opened from the gallery, with its photo loaded. */
    private PhotoEditorActivity openEditor() throws InterruptedException {
        return openEditor(photo);
    }

    /** The editor opened from the gallery on the 200x100 photo, with it loaded. */
    public static PhotoEditorActivity openEditor(File photo) throws InterruptedException {
        Intent intent = editFromGallery(entity(photo));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // The editor loads its photo asynchronously, so the caller gets the editor only once a
        // current bitmap exists.
        waitFor(() -> editor.getCurrentBitmap() != null);
        return editor;
    }

    /**
     * Finds the tool button whose tag equals the tool id, clicks it and idles the looper. The id
     * is boxed so equals compares it with the Integer tag, and an AssertionError is thrown when no
     * button carries that tag.
     */
    private static void clickTool(PhotoEditorActivity editor, int tool) {
        ViewGroup tools = editor.findViewById(R.id.editorTools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (Integer.valueOf(tool).equals(tools.getChildAt(i).getTag())) {
                tools.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tool " + tool);
    }

    /** The crop tool, once it shows the photo. */
    private static View openCrop(PhotoEditorActivity editor) throws InterruptedException {
        clickTool(editor, EditorConfig.TOOL_CROP);
        View crop = toolView(editor);
        com.lfj.crop.CropView cropView = crop.findViewById(ResourceIds.cropView);
        // Waits until the crop view reports a positive crop width, that is, until the photo shows
        // in it.
        waitFor(() -> cropView.getCropWidth() > 0);
        return crop;
    }

    /** Whether the editor shows its busy overlay (a tool still preparing or applying). */
    private static boolean busy(Activity activity) {
        // Looks only at direct children of the decor view for a visible ViewGroup holding exactly
        // one ProgressBar; an overlay of any other shape reads as not busy.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1
                    && ((ViewGroup) child).getChildAt(0) instanceof android.widget.ProgressBar) {
                return true;
            }
        }
        return false;
    }

    private static View toolView(PhotoEditorActivity editor) {
        // The fragment currently in the editor's container; call this only while a tool is open,
        // since with no fragment getView has nothing to be called on.
        Fragment top = editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer);
        return top.getView();
    }

    /** Save: the editor closes with the written file's path; the file decoded. */
    private Bitmap save(PhotoEditorActivity editor) throws InterruptedException {
        editor.findViewById(R.id.editorSave).performClick();
        // Saving runs asynchronously, so the looper runs until the editor finishes.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH);
        File saved = new File(path);
        // The name must be two_, then eight digits, an underscore, six digits and any extension.
        assertTrue(saved.getName(), saved.getName().matches("two_\\d{8}_\\d{6}\\..+"));
        // The file is written into the original photo's folder.
        assertEquals(new File(photo.getParent()), saved.getParentFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void galleryEditActionOpensTheEditorOnThePhoto() throws Exception {
        Intent intent = editFromGallery(entity(photo));
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        EditorParams params = intent.getParcelableExtra(EditorParams.TAG);
        assertEquals(photo.getPath(), params.getImageEntity().getPath());
        // The output directory handed to the editor is the photo's own folder, which is where
        // save() later expects the file.
        assertEquals(photo.getParent(), params.getOutputDir());

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        assertEquals(200, editor.getCurrentBitmap().getWidth());
        assertEquals(100, editor.getCurrentBitmap().getHeight());
    }

    @Test
    public void aGifIsNotEditable() throws Exception {
        File gif = SampleMedia.file("DCIM/Camera", "anim.gif");
        gif.getParentFile().mkdirs();
        // Creates, or truncates to zero bytes, a .gif file; the gallery action must start nothing
        // and show the unsupported toast.
        new FileOutputStream(gif).close();
        assertNull(editFromGallery(entity(gif)));
        assertEquals(app.getString(R.string.edit_unsupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropToSquareSavesASquarePhoto() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View crop = openCrop(editor);
        RecyclerView ratios = crop.findViewById(ResourceIds.cropRatioList);
        // Laid out 2000 wide so that position 2 is bound and clickable.
        ratios.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 2000, 200);
        ratios.findViewHolderForAdapterPosition(2).itemView.performClick(); // 1:1
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the frame's animation
        crop.findViewById(ResourceIds.cropConfirm).performClick();
        // A 1:1 crop of the 200x100 photo comes out 100 wide, which is what this wait checks.
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 100);

        Bitmap saved = save(editor);
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void flipTurnsThePhotoAroundInTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View crop = openCrop(editor);
        crop.findViewById(ResourceIds.cropFlipHorizontal).performClick();
        crop.findViewById(ResourceIds.cropConfirm).performClick();
        // x=10 was red; after the horizontal flip the blue half lies on the left.
        waitFor(() -> editor.getCurrentBitmap().getPixel(10, 50) == Color.BLUE);

        Bitmap saved = save(editor);
        assertEquals(200, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(10, 50));
        assertEquals(Color.RED, saved.getPixel(190, 50));
    }

    @Test
    public void aFilterChangesThePixelsOfTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_FILTER);
        RecyclerView filters = editor.findViewById(ResourceIds.filterRecycler);
        // Waits until the filter list has more than one row, then clicks the second row.
        waitFor(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        editor.findViewById(R.id.editorPanelConfirm).performClick();
        // Only checks that the left red pixel changed, not what it became.
        waitFor(() -> editor.getCurrentBitmap().getPixel(10, 50) != Color.RED);

        Bitmap saved = save(editor);
        assertNotEquals(Color.RED, saved.getPixel(10, 50));
        assertEquals(200, saved.getWidth());
    }

    @Test
    public void brightnessRaisedByTheArrowKeyBrightensTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_ADJUST);
        RecyclerView adjustments = editor.findViewById(ResourceIds.adjustRecycler);
        waitFor(() -> adjustments.getChildCount() > 1);
        adjustments.getChildAt(1).performClick(); // brightness, two-sided around 0
        ViewGroup tools = editor.findViewById(ResourceIds.adjustSeekBarLayout);
        // In the adjust layout, the slider is child 1 and its value label child 2.
        android.widget.SeekBar slider = (android.widget.SeekBar) tools.getChildAt(1);
        // A DPAD_RIGHT key-down moves the slider by its key increment, and the label must show
        // that step with a plus sign.
        slider.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        // one key step up from 0, not a jump to the far side
        assertEquals("+" + slider.getKeyProgressIncrement(), ((android.widget.TextView) tools.getChildAt(2)).getText().toString());
        editor.findViewById(R.id.editorPanelConfirm).performClick();
        // The blue pixel at (190, 50) must change once the adjustment is applied.
        waitFor(() -> editor.getCurrentBitmap().getPixel(190, 50) != Color.BLUE);

        Bitmap saved = save(editor);
        int blue = saved.getPixel(190, 50); // 0000ff lifted by 8 in each channel
        // Red above 3 shows the lift and blue above 240 shows blue was kept.
        assertTrue(Integer.toHexString(blue), Color.red(blue) > 3 && Color.blue(blue) > 240);
    }

    @Test
    public void aMosaicStrokeCoversTheSpotInTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_MOSAIC);
        View mosaic = toolView(editor);
        View draw = mosaic.findViewById(ResourceIds.draw_view);
        waitFor(() -> draw.getWidth() > 0);
        // The photo is fitted inside the draw view keeping its 2:1 shape and centred, so scale is
        // the smaller ratio and left and top are the leftover margins. For a 400x400 view, scale
        // is min(2, 4) = 2, left is 0 and top is (400 - 200) / 2 = 100.
        float scale = Math.min(draw.getWidth() / 200f, draw.getHeight() / 100f);
        float left = (draw.getWidth() - 200 * scale) / 2, top = (draw.getHeight() - 100 * scale) / 2;
        long now = android.os.SystemClock.uptimeMillis();
        // The stroke runs along y=50 from x=110 to x=190 in photo pixels, in steps of 5, so it
        // crosses the white spot at 150.
        draw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + 110 * scale, top + 50 * scale, 0));
        for (int x = 115; x <= 190; x += 5) {
            // Event time now+x grows with each step, so the moves arrive in order.
            draw.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, left + x * scale, top + 50 * scale, 0));
        }
        draw.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, left + 190 * scale, top + 50 * scale, 0));
        shadowOf(Looper.getMainLooper()).idle();
        mosaic.findViewById(ResourceIds.btn_confirm).performClick();
        // The spot's centre must stop being white.
        waitFor(() -> editor.getCurrentBitmap().getPixel(150, 50) != Color.WHITE);

        Bitmap saved = save(editor);
        assertNotEquals(Color.WHITE, saved.getPixel(150, 50));
        // The red half, away from the stroke, must stay unchanged.
        assertEquals(Color.RED, saved.getPixel(10, 50));
    }

    @Test
    public void aColourFrameIsDrawnIntoTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_FRAME);
        View frames = toolView(editor);
        RecyclerView colours = frames.findViewById(ResourceIds.frameColorList);
        colours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 2000, 200);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        frames.findViewById(ResourceIds.frameSaveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour is read back from the editor's frame, so the test does not depend on which
        // colour position 2 holds.
        int colour = editor.getFrame().getColor();
        assertNotEquals(Color.RED, colour);

        Bitmap saved = save(editor);
        // Pixel (1, 1) lies in the frame border, while (10, 50) must still show the photo's red.
        assertEquals(colour, saved.getPixel(1, 1));
        assertEquals(Color.RED, saved.getPixel(10, 50));
    }

    @Test
    public void blurSoftensTheEdgeOutsideTheFocusInTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_BLUR);
        View blur = toolView(editor);
        // The blur tool prepares in the background, so saving waits until the busy overlay is
        // gone.
        waitFor(() -> !busy(editor));
        blur.findViewById(ResourceIds.btnSave).performClick();
        // (99, 2) is the last red column, beside the blue half and near the top edge.
        waitFor(() -> editor.getCurrentBitmap().getPixel(99, 2) != Color.RED);

        Bitmap saved = save(editor);
        int edge = saved.getPixel(99, 2);
        // Red and blue both above 40 show the two halves mixed at the edge.
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 40);
    }

    @Test
    public void rotateTiltsThePhotoInTheSavedFile() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View crop = openCrop(editor);
        // Rotate replaces the crop fragment with its own, so the wait ends when the container
        // holds a different view.
        crop.findViewById(ResourceIds.cropRotate).performClick();
        waitFor(() -> toolView(editor) != crop);
        View rotate = toolView(editor);
        shadowOf(Looper.getMainLooper()).idle();
        ((com.prisario.photoeditor.view.CursorSeekBar) rotate.findViewById(ResourceIds.seekBar)).setProgressAnimated(20f, false);
        rotate.findViewById(ResourceIds.confirmButton).performClick();
        // Confirming the rotation brings back the same crop view.
        waitFor(() -> toolView(editor) == crop);
        crop.findViewById(ResourceIds.cropConfirm).performClick();
        // Undo becoming enabled marks the edit as applied to the editor.
        waitFor(() -> editor.findViewById(R.id.editorUndo).isEnabled());

        Bitmap saved = save(editor);
        // Samples 5 px from the top and from the bottom on the middle column x=100, where the
        // unrotated border lay.
        int top = saved.getPixel(100, 5), bottom = saved.getPixel(100, saved.getHeight() - 5);
        // the red/blue border runs slanted now: above and below the middle it lies on opposite sides
        assertTrue(Integer.toHexString(top) + " " + Integer.toHexString(bottom),
                (Color.red(top) > Color.blue(top)) != (Color.red(bottom) > Color.blue(bottom)));
    }

    @Test
    public void posterSavedWithoutATemplateLeavesThePhotoAsItWas() throws Exception {
        // Points the resource library at a server started on the stubs data folder, so the poster
        // tool has resources to load.
        resource.LibraryPaths.setServer(stubs.server.ResourceServer.start(new File("stubs/stubs/server/data")));
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        clickTool(editor, EditorConfig.TOOL_POSTER);
        View poster = toolView(editor);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        poster.findViewById(ResourceIds.btn_save).performClick();
        // Saving with no template chosen closes the tool and empties the container.
        waitFor(() -> editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer) == null);
        // The same bitmap object, compared by reference, shows that nothing was applied, and undo
        // stays disabled because no step was recorded.
        assertTrue(before == editor.getCurrentBitmap());
        assertTrue(!editor.findViewById(R.id.editorUndo).isEnabled());
    }

    @Test
    public void anAddedPhotoIsStuckOnTheSavedFile() throws Exception {
        File green = SampleMedia.file("DCIM/Camera", "green.png");
        // A 60x60 green square is written but not registered; it reaches the editor only through
        // the picker result below.
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(green)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditorActivity editor = openEditor();
        clickTool(editor, EditorConfig.TOOL_ADD_PHOTO);
        // The add-photo tool starts PhotoSelectActivity for a result, and the result is fed back
        // directly with the green square's entity.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(PhotoEditorActivity.KEY_SELECTED_PHOTO, entity(green)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View sticker = toolView(editor);
        waitFor(() -> !busy(editor));
        sticker.findViewById(ResourceIds.btn_save).performClick();
        waitFor(() -> editor.findViewById(R.id.editorUndo).isEnabled());

        Bitmap saved = save(editor);
        int middle = saved.getPixel(100, 50);
        // The centre pixel (100, 50) must be green, so the added photo sits over the middle of the
        // saved image.
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 200 && Color.red(middle) < 60 && Color.blue(middle) < 60);
        assertEquals(200, saved.getWidth());
    }
}
