/*
 * Drives the draft screen and the three editors under Robolectric with native graphics, checking
 * drafts from end to end. Drafts are either stored directly through DraftManager, each with a
 * small thumbnail folder, or produced by an editor's exit dialog through keepAsDraft. reopen then
 * builds a fresh DraftActivity, taps its first row and starts the editor from the intent that row
 * fires. The collage tests start from the launcher through pickInGallery, which reuses helpers
 * from EditorJobsTest and CollageJobsTest, and background work from each test is awaited before
 * the next one runs.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.album.AlbumHelper;
import app.common.ImageActions;
import app.data.HideDBManager;
import app.dialog2.ConfirmDialog;
import app.dialog2.DraftNameDialog;
import app.dialog2.ExportOptionDialog;
import app.ids.ResourceIds;
import com.lfj.crop.CropView;
import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.draft.DraftEntity;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import editor.EditorConfig;
import manager.DraftManager;
import media.album.photo.gallery.R;
import stubs.media.SampleMedia;
import util.PathUtil;

/**
 * An editor's work is kept as a draft from its exit dialog; the saved drafts are listed,
 * renamed, copied, deleted together and reopened in their editor with what they kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftJobsTest {
    /**
     * The Robolectric application of the current test, used to prepare the device and to register
     * the sample media.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a draft record whose folder under the draft directory is named after the draft with
     * spaces turned into underscores, so "Beach day" would map to Beach_day. An 8x8 PNG is written
     * as the folder's thumb file, giving the list an image to show and a copy a file to carry
     * over. The entity is returned unsaved, and the caller stores it with DraftManager.saveDrafts.
     */
    private DraftEntity draft(String name, int type) throws Exception {
        File dir = new File(PathUtil.getDirectory("Draft"), name.replace(' ', '_'));
        // The folder has to exist before the thumb stream opens, or FileOutputStream throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DraftEntity draft = new DraftEntity();
        draft.setName(name);
        draft.setType(type);
        draft.setPath(dir.getAbsolutePath());
        return draft;
    }

    /**
     * Runs every task queued on the paused main looper, so a click that posts work has taken
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the draft list at a fixed 1080x1920 so the RecyclerView binds its
     * rows; without this pass findViewHolderForAdapterPosition finds no holder and the dereference
     * fails. Each call lays the list out again, which also picks up rows that an earlier action
     * changed.
     */
    private static View item(DraftActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.draft_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a row's popup through its button with the id delete, then clicks one of the menu's
     * actions. The popup is read from DraftActivity's private popupMenu field by reflection
     * because a PopupWindow is not in the activity's view tree, so that field name must stay in
     * step with the activity.
     */
    private static void menu(DraftActivity activity, int position, int action) throws Exception {
        item(activity, position).findViewById(R.id.delete).performClick();
        java.lang.reflect.Field field = DraftActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(action).performClick();
        idle();
    }

    @Test
    public void draftsAreRenamedCopiedDeletedAndReopened() throws Exception {
        // A photo draft of type 0 and a collage draft of type 1 are stored before the activity is
        // built, so the list holds both when it is created.
        DraftEntity photo = draft("Beach", 0);
        DraftEntity collage = draft("Party", 1);
        DraftManager.saveDrafts(new ArrayList<>(Arrays.asList(photo, collage)));
        DraftActivity activity = Robolectric.buildActivity(DraftActivity.class).setup().get();
        idle();
        // Both stored drafts are listed in the stored order, with Beach first.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.draft_list)).getAdapter().getItemCount());
        assertEquals("Beach", ((TextView) item(activity, 0).findViewById(R.id.title)).getText().toString());

        // rename: a blank name is refused and the dialog stays, a real one is kept
        menu(activity, 0, R.id.draftRename);
        DraftNameDialog nameDialog = (DraftNameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(DraftNameDialog.class.getSimpleName());
        EditText name = nameDialog.getDialog().findViewById(R.id.editName);
        assertEquals("Beach", name.getText().toString());
        name.setText("   ");
        nameDialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        // The dialog fragment is still added, so the name made of spaces did not close it.
        assertTrue(nameDialog.isAdded());
        name.setText("Beach day");
        nameDialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        // The new name is checked both in the store and in the bound row, which shows that the
        // list was refreshed and not just that the dialog closed.
        assertEquals("Beach day", DraftManager.getDrafts().get(0).getName());
        assertEquals("Beach day", ((TextView) item(activity, 0).findViewById(R.id.title)).getText().toString());

        // copy: a new folder with the thumbnail, listed right after the original
        menu(activity, 0, R.id.draftCopy);
        // After the copy the store holds three drafts: the renamed one, its copy named with "
        // copy" appended, and Party pushed to the end.
        List<DraftEntity> saved = DraftManager.getDrafts();
        assertEquals(3, saved.size());
        assertEquals("Beach day copy", saved.get(1).getName());
        assertTrue(new File(saved.get(1).getPath(), "thumb").isFile());
        assertEquals("Party", saved.get(2).getName());

        // tapping a photo draft reopens it in the photo editor
        item(activity, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), opened.getComponent().getClassName());
        EditorParams params = opened.getParcelableExtra(EditorParams.TAG);
        assertEquals(photo.getPath(), params.getDraftEntity().getPath());

        // long press selects, select all, delete after confirming: list and folders are gone
        item(activity, 0).performLongClick();
        View selectAll = activity.findViewById(R.id.item_edit);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.performClick();
        activity.findViewById(R.id.edit_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getSimpleName());
        // Deletion waits for ConfirmDialog's OK button; after it, both records and both folders
        // are gone, including the folder made by the copy.
        confirm.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(DraftManager.getDrafts().isEmpty());
        assertFalse(new File(photo.getPath()).exists());
        assertFalse(new File(saved.get(1).getPath()).exists());
        // With no drafts left the empty view shows and selection mode ends, so select-all is
        // hidden again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.draft_empty).getVisibility());
        assertEquals(View.GONE, selectAll.getVisibility());
    }

    @After
    public void backgroundWork() throws Exception {
        // Waits for background work the app started during the test, so its threads do not run on
        // into the next test.
        AppStartTest.awaitBackgroundWork();
    }

    /** Back in the editor: its exit dialog offers the draft; choosing it writes the draft and closes the editor. */
    private static DraftEntity keepAsDraft(Activity editor) throws InterruptedException {
        // Back opens ExportOptionDialog instead of closing the editor. Its secondary button is the
        // draft choice, so the button must be visible and carry that label before it is clicked.
        editor.onBackPressed();
        idle();
        ExportOptionDialog exit = (ExportOptionDialog) ((FragmentActivity) editor)
                .getSupportFragmentManager().findFragmentByTag(ExportOptionDialog.class.getSimpleName());
        TextView keep = exit.getView().findViewById(R.id.btnSecondary);
        assertEquals(View.VISIBLE, keep.getVisibility());
        assertEquals("Save as draft", keep.getText().toString());
        keep.performClick();
        // Writing the draft finishes the editor asynchronously, so the looper runs until
        // isFinishing turns true. The store must then hold exactly one draft, the one just
        // written, together with its thumb file.
        waitFor(editor::isFinishing);
        List<DraftEntity> drafts = DraftManager.getDrafts();
        assertEquals(1, drafts.size());
        assertTrue(new File(drafts.get(0).getPath(), "thumb").isFile());
        return drafts.get(0);
    }

    /** The draft list's first draft tapped: the editor it opens, built from the intent. */
    private static <T extends Activity> T reopen(Class<T> editor) {
        // A new DraftActivity is built on each call, so it reads the store as the editor left it.
        DraftActivity list = Robolectric.buildActivity(DraftActivity.class).setup().get();
        idle();
        item(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // The editor is built from the exact intent the list fired, so everything the draft put in
        // its extras reaches the editor.
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /** From the launcher: the gallery's collage action (freestyle or grid), the first count photos picked; the editor's intent. */
    private Intent pickInGallery(boolean freestyle, int count) throws InterruptedException {
        EditorJobsTest.prepareDevice(app);
        SampleMedia.addLibrary(app, System.currentTimeMillis()); // newest first: red, green, blue
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash screen imports the media; waiting for ten images in HideDBManager makes sure
        // the import has finished before the gallery opens.
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        // Advances the main looper clock by 1500 ms so the splash's delayed work runs and its next
        // started activity can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Either collage action is called with an empty preselection and must return true.
        assertTrue(freestyle ? ImageActions.startFreestyleCollage(main, new ArrayList<>())
                : ImageActions.startLargeCollage(main, new ArrayList<>()));
        idle();
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // At least nine grid entries must be bound before picking, so that the first count
        // positions exist.
        waitFor(() -> CollageJobsTest.photoGrid(picker).getAdapter().getItemCount() >= 9);
        // Picks positions 0 up to count-1; for example, count 3 gives 0, 1 and 2, which are the
        // red, green and blue photos in that order.
        return CollageJobsTest.pick(picker, java.util.stream.IntStream.range(0, count).toArray());
    }

    @Test
    public void aGridCollageKeptAsADraftOnExitReopensInItsLayout() throws Exception {
        // Three photos are picked, so the grid collage starts with three cells.
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, pickInGallery(false, 3)).setup().get();
        waitFor(() -> editor.getCollageView().getPhotos().size() == 3);
        // the next grid, and the ratio 4:3
        editor.findViewById(R.id.collageToolLayout).performClick();
        int layout = editor.getCollageView().getLayout();
        editor.findViewById(R.id.collageToolRatio).performClick();
        idle();
        RecyclerView ratios = editor.findViewById(ResourceIds.ratioList);
        // Laid out 3000 wide so that position 5, the ratio later checked as "4:3", is bound and
        // can be clicked.
        ratios.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 3000, 200);
        ratios.findViewHolderForAdapterPosition(5).itemView.performClick();
        editor.findViewById(R.id.collageMenuClose).performClick();

        DraftEntity draft = keepAsDraft(editor);
        assertEquals(1, draft.getType());
        // Keeping a draft is not a save, so the editor finishes with result code 0 instead of
        // RESULT_OK.
        assertEquals(0, shadowOf(editor).getResultCode());

        CollageActivity reopened = reopen(CollageActivity.class);
        waitFor(() -> reopened.getCollageView().getPhotos().size() == 3);
        assertEquals(layout, reopened.getCollageView().getLayout());
        assertEquals("4:3", reopened.getCurrentRatio().getName());
        reopened.findViewById(R.id.collageSave).performClick();
        waitFor(reopened::isFinishing);
        File saved = new File(shadowOf(reopened).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // Saving the reopened collage writes into the collages folder and returns the file's path
        // in the result intent.
        assertEquals(new File(AlbumHelper.collagesPath), saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // A 4:3 image that is 1080 wide has 1080 * 3 / 4 = 810 rows.
        assertEquals(1080, image.getWidth());
        assertEquals(810, image.getHeight());
        // Cell rectangles are fractions of the image, so each centre is scaled by 1080 and 810 to
        // get a pixel, and cell i must show the i-th picked photo.
        List<RectF> cells = TemplateHelper.get().getTemplates(3).get(layout).getCells();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            int pixel = image.getPixel(Math.round(cells.get(i).centerX() * 1080), Math.round(cells.get(i).centerY() * 810));
            // Masking with F0F0F0 compares only the upper four bits of each colour channel and
            // drops alpha, so small shifts from scaling or encoding do not fail the check.
            assertEquals(Integer.toHexString(pixel), colors[i] & 0xF0F0F0, pixel & 0xF0F0F0);
        }
    }

    @Test
    public void anEditedPhotoKeptAsADraftReopensWithItsEdits() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // The left half is red and the right half blue, so a horizontal flip puts blue at x=10.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(100, 0, 200, 100, blue);
        File photo = EditorJobsTest.savePhoto(app, "two.png", bitmap);
        PhotoEditorActivity editor = EditorJobsTest.openEditor(photo);
        // the crop tool's horizontal flip: blue comes to the left
        ViewGroup tools = editor.findViewById(R.id.editorTools);
        // Clicks the tool button tagged TOOL_CROP among the editor's tool buttons.
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (Integer.valueOf(EditorConfig.TOOL_CROP).equals(tools.getChildAt(i).getTag())) {
                tools.getChildAt(i).performClick();
            }
        }
        idle();
        View crop = editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer).getView();
        CropView cropView = crop.findViewById(ResourceIds.cropView);
        // The flip is pressed only after the crop view reports a positive crop width, that is,
        // once it shows the photo.
        waitFor(() -> cropView.getCropWidth() > 0);
        crop.findViewById(ResourceIds.cropFlipHorizontal).performClick();
        crop.findViewById(ResourceIds.cropConfirm).performClick();
        waitFor(() -> editor.getCurrentBitmap().getPixel(10, 50) == Color.BLUE);

        DraftEntity draft = keepAsDraft(editor);
        // Type 0 marks a photo draft, as in the first test.
        assertEquals(0, draft.getType());
        PhotoEditorActivity reopened = reopen(PhotoEditorActivity.class);
        waitFor(() -> reopened.getCurrentBitmap() != null);
        // Both sides are checked, so the reopened image is the flipped photo and not a plain blue
        // fill.
        assertEquals(Color.BLUE, reopened.getCurrentBitmap().getPixel(10, 50));
        assertEquals(Color.RED, reopened.getCurrentBitmap().getPixel(190, 50));
        // saved as a new photo beside the original, named after it
        reopened.findViewById(R.id.editorSave).performClick();
        waitFor(reopened::isFinishing);
        File saved = new File(shadowOf(reopened).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        assertEquals(photo.getParentFile(), saved.getParentFile());
        // The save is named after the source file (two.png gives a name starting with two_) and
        // lands in the source's folder.
        assertTrue(saved.getName(), saved.getName().startsWith("two_"));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 50));
    }

    @Test
    public void aFreestyleCollageKeptAsADraftReopensWithItsPhotosWhereTheyWere() throws Exception {
        FreestyleActivity editor = Robolectric.buildActivity(FreestyleActivity.class, pickInGallery(true, 2)).setup().get();
        waitFor(() -> editor.getFreeStyleView().getPhotoCount() == 2);
        // the red photo dragged up and to the left
        View canvas = editor.getFreeStyleView();
        FreeStyleView.Item red = editor.getFreeStyleView().getItems().get(0);
        float x = red.getCenterX() * canvas.getWidth();
        float y = red.getCenterY() * canvas.getHeight();
        long now = SystemClock.uptimeMillis();
        // A down, a move of 40 px up and to the left, and an up form one drag, with event times 10
        // ms apart.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - 40, y - 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x - 40, y - 40, 0));
        // The centre after the drag is kept to compare with the reopened draft, and its x must
        // have decreased.
        float[] moved = {red.getCenterX(), red.getCenterY()};
        assertTrue(moved[0] < x / canvas.getWidth());

        // Type 2 marks a freestyle draft.
        assertEquals(2, keepAsDraft(editor).getType());
        FreestyleActivity reopened = reopen(FreestyleActivity.class);
        waitFor(() -> reopened.getFreeStyleView().getPhotoCount() == 2);
        FreeStyleView.Item again = reopened.getFreeStyleView().getItems().get(1); // drawn last, as it was
        // The reopened item must sit within 1e-4 of the dragged centre, in canvas fractions.
        assertEquals(moved[0], again.getCenterX(), 1e-4);
        assertEquals(moved[1], again.getCenterY(), 1e-4);
        reopened.findViewById(R.id.freestyleSave).performClick();
        waitFor(reopened::isFinishing);
        Bitmap image = BitmapFactory.decodeFile(shadowOf(reopened).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // The saved image must be red at the dragged centre; x is scaled by 1080 and y by the
        // decoded image's own height.
        assertEquals(Color.RED & 0xF0F0F0, image.getPixel(Math.round(moved[0] * 1080),
                Math.round(moved[1] * image.getHeight())) & 0xF0F0F0);
    }
}
