/*
 * Drives the trash screens end to end under Robolectric: each test starts the app with two photos
 * already moved to the trash, then restores or permanently deletes them through the trash list,
 * the settings dialog or the full-screen viewer. Every step goes through real views, dialogs and
 * the main looper, and each result is checked both on disk and in the AlbumDataManager and
 * HideDBManager records. A RecyclerView must be measured and laid out before its rows exist, so
 * row lookups come only after showsItems has waited for the expected count. Taps are spaced out
 * and followed by idling the main looper, so queued work runs before the next check.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.ids.ResourceIds;
import com.prisario.gallery.entity.ImageEntity;
import media.album.photo.gallery.R;

/** The trash: restore moves the file back, keep days, the trash viewer. */
@RunWith(RobolectricTestRunner.class)
public class TrashJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Paths the two photos had before they were trashed, in the order taken from the library; the
     * viewer test finds the shown photo's original path here.
     */
    private final List<String> originals = new ArrayList<>();

    @Before
    public void startWithTwoPhotosInTheTrash() throws Exception {
        AppStartTest.prepareDevice(app);
        // The stored setting and AppConfig.trashKeepDays are both set to 30, so items trashed
        // moments ago are far from expiry; the keep-days test later lowers the value to 7.
        GallerySettings.getInstance().setTrashTime(30);
        AppConfig.trashKeepDays = 30;
        main = AppStartTest.start(app);
        // A device with 4 GB free: restore refuses to start at 50 MB or less.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        // Takes the first two library images, so the prepared device must hold at least two.
        List<ImageEntity> photos = new ArrayList<>(HideDBManager.getInstance().getAllImages().subList(0, 2));
        for (ImageEntity photo : photos) {
            originals.add(photo.getPath());
        }
        // The wait that follows expects this call to put both photos in the trash.
        ImageActions.moveToPublic(main, photos, null, null);
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().size() == 2);
    }

    static void tap(View view) throws InterruptedException {
        Thread.sleep(550); // the screens drop taps closer than 500 ms apart
        // Fails the test if the view has no click listener, rather than tapping nothing; idling
        // afterwards runs whatever the click posted to the main looper.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the trash screen from main, takes the activity main launched, and waits until count
     * rows are laid out, so callers can use item straight away.
     */
    private TrashActivity openTrash(int count) throws InterruptedException {
        TrashActivity.start(main);
        TrashActivity trash = AppStartTest.next(main, TrashActivity.class);
        showsItems(trash, count);
        return trash;
    }

    private static void showsItems(TrashActivity trash, int count) throws InterruptedException {
        RecyclerView list = trash.findViewById(ResourceIds.recyclerView);
        // Robolectric never lays views out by itself, and a RecyclerView adds rows only during
        // layout, so each poll measures and lays out the list at a fixed 1080 by 1920 before
        // counting its children.
        AppStartTest.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == count;
        });
    }

    private static View item(TrashActivity trash, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out row, which
        // would throw here; callers first wait with showsItems.
        return ((RecyclerView) trash.findViewById(ResourceIds.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String trashedPathOf(String original) {
        // Matches on the original path each trash entry remembers and returns where that file now
        // lives in the trash; null when no entry matches.
        for (ImageEntity entity : AlbumDataManager.getInstance().getTrashImages()) {
            if (original.equals(entity.getOriginalPath())) {
                return entity.getPath();
            }
        }
        return null;
    }

    @Test
    public void restoringASelectedItemMovesItsFileBackAndDeletingTheOtherRemovesItForGood() throws Exception {
        TrashActivity trash = openTrash(2);
        // Row order is not fixed by the test, so the original path is read from the adapter's
        // first item, the same row that is long-pressed next.
        String shown = ((ImageEntity) ((gallery.adapter.TrashPhotoAdapter) ((RecyclerView) trash
                .findViewById(ResourceIds.recyclerView)).getAdapter()).getItemList().get(0)).getOriginalPath();
        String trashed = trashedPathOf(shown);
        assertTrue(new File(trashed).exists());
        // A long press selects the row, which the restore and trash buttons then act on.
        assertTrue(item(trash, 0).performLongClick());
        tap(trash.findViewById(ResourceIds.restoreButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_ok));

        AppStartTest.waitFor(() -> new File(shown).exists());
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().size() == 1);
        // Restore moves rather than copies: the file is gone from its trash location once it is
        // back at the original path.
        assertFalse(new File(trashed).exists());
        // The library record must point at the original path again.
        assertTrue(HideDBManager.getInstance().getAllImages().stream().anyMatch(e -> shown.equals(e.getPath())));
        showsItems(trash, 1);

        String other = AlbumDataManager.getInstance().getTrashImages().get(0).getPath();
        assertTrue(item(trash, 0).performLongClick());
        tap(trash.findViewById(ResourceIds.trashButton));
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialog_button_positive));
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().isEmpty());
        // Deleting from the trash is permanent, so the file is checked gone from disk rather than
        // moved.
        assertFalse(new File(other).exists());
        showsItems(trash, 0);
    }

    @Test
    public void shorterKeepDaysDeleteOlderItemsForGoodAZeroCustomValueIsRefusedAndDeleteAllEmptiesTheBin() throws Exception {
        ImageEntity old = AlbumDataManager.getInstance().getTrashImages().get(0);
        // Marks one entry as deleted 10 days ago: 10 × 24 × 3600 × 1000 = 864,000,000 ms before
        // now. With keep days cut to 7 this entry is past its time, while the other, trashed
        // during setup, still has all 7 days left.
        old.setDeleteTime(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        // Writes the changed delete time back so the cleanup sees the older date.
        AlbumDataManager.getInstance().insertImage(old);
        String oldFile = old.getPath();

        SettingActivity.start(main);
        SettingActivity settings = AppStartTest.next(main, SettingActivity.class);
        // In this screen scanLimitItem is the row that opens the keep-days dialog.
        tap(settings.findViewById(ResourceIds.scanLimitItem));
        AppStartTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog days = ShadowDialog.getLatestDialog();
        tap(days.findViewById(R.id.timer_custom));
        ((EditText) days.findViewById(R.id.custom_input_et)).setText("0");
        // A custom value of 0 is refused: a hint toast appears and the dialog stays open for
        // another entry.
        tap(days.findViewById(R.id.ok_btn));
        assertEquals(app.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(days.isShowing());
        ((EditText) days.findViewById(R.id.custom_input_et)).setText("7");
        // 7 is accepted, and lowering the keep days is expected to purge the 10-day-old entry
        // straight away.
        tap(days.findViewById(R.id.ok_btn));

        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().size() == 1);
        assertFalse(new File(oldFile).exists());
        assertEquals(7, GallerySettings.getInstance().getTrashTime());
        TrashActivity trash = openTrash(1);
        assertEquals(app.getString(R.string.trashKeepDaysFormat, 7),
                ((TextView) trash.findViewById(ResourceIds.trashSummary)).getText().toString());
        // The remaining item was trashed during setup, so the full 7 days are left.
        assertEquals("7 days left", ((TextView) item(trash, 0).findViewById(ResourceIds.trashDaysText)).getText().toString());

        // "Delete all" empties the bin for good.
        String last = AlbumDataManager.getInstance().getTrashImages().get(0).getPath();
        // The more entry sits in the toolbar menu as an action view, so that view is tapped
        // directly.
        tap(PrivacyVaultJobsTest.toolbar(trash.getWindow().getDecorView()).getMenu().findItem(ResourceIds.menuMore).getActionView());
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete all");
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.positiveButton));
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().isEmpty());
        assertFalse(new File(last).exists());
    }

    @Test
    public void theTrashViewerRestoresTheShownItemAndDeletesTheNext() throws Exception {
        TrashActivity trash = openTrash(2);
        // Tapping a row when nothing is selected opens the full-screen trash viewer.
        tap(item(trash, 0));
        PhotoPreviewTrashActivity viewer = AppStartTest.next(trash, PhotoPreviewTrashActivity.class);
        String shown = ((TextView) viewer.findViewById(R.id.tv_img_name)).getText().toString();
        // The viewer shows only the file name, so the original path is found by suffix; the
        // leading slash stops a name matching the tail of a longer name.
        String original = originals.stream().filter(p -> p.endsWith("/" + shown)).findFirst().get();
        String trashed = trashedPathOf(original);

        // The info button opens a dialog whose entries are picked by their text.
        tap(viewer.findViewById(R.id.image_info));
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_ok));
        AppStartTest.waitFor(() -> new File(original).exists());
        assertFalse(new File(trashed).exists());
        // After a restore the viewer moves on to the remaining item, so the shown name changes.
        AppStartTest.waitFor(() -> !shown.equals(((TextView) viewer.findViewById(R.id.tv_img_name)).getText().toString()));

        String last = AlbumDataManager.getInstance().getTrashImages().get(0).getPath();
        Thread.sleep(550);
        tap(viewer.findViewById(R.id.image_info));
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialog_button_positive));
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().isEmpty());
        assertFalse(new File(last).exists());
        // With the trash empty the viewer has nothing left to show and finishes.
        AppStartTest.waitFor(viewer::isFinishing);
    }
}
