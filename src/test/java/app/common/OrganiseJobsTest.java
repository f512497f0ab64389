/*
 * Runs photo actions from a cold start. start() grants the media permissions, runs the welcome
 * screen until the library holds the ten photos of this test's storage, and builds the main screen
 * from the intent the welcome screen sent. Each test selects one photo through the Photos tab's
 * selection manager and fires a bottom-bar button or a MenuItem2 action. It then follows any
 * screen started, laying out its list at a fixed size to reach album rows. Results are checked on
 * disk through SampleMedia paths and in the library through ownImages, stored and HideDBManager
 * queries.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.album.SelectionManager;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.ids.StringRes;
import app.gallery.page.ImageListPage2;
import app.menu.MenuItem2;
import stubs.media.SampleMedia;

/** From the app's start: act on selected photos of the Photos tab, organise albums. */
@RunWith(RobolectricTestRunner.class)
public class OrganiseJobsTest extends OrganiseTestBase {
    private MainActivity start() throws Exception {
        // The sample storage holds ten photos, and the waits below compare against this count.
        int count = 10;
        // Granted before the welcome screen is built, so the app finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Only this test's rows are counted, so rows left by earlier tests in the same JVM do not
        // reach or pass ten early.
        waitFor(() -> ownImages() == count);
        // Advances the main looper 1.5 s so timed work posted by the welcome screen runs before
        // its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the main screen's getSelectedCount is at least the sample count before any
        // test acts.
        waitFor(() -> main.getSelectedCount() >= count);
        return main;
    }

    /** Library rows of this test's storage (the database outlives a single test in one JVM). */
    private static int ownImages() {
        int n = 0;
        for (ImageEntity e : HideDBManager.getInstance().getAllImages()) {
            // A row counts when its path starts with the current external storage directory, so
            // rows pointing into other tests' storage are left out.
            if (e.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                n++;
            }
        }
        return n;
    }

    private static ImageListPage2 photos(MainActivity main) throws Exception {
        // pages is the main screen's list of tab pages, read by reflection. Index 0 is the Photos
        // tab.
        return (ImageListPage2) ((List<?>) field(main, "pages")).get(0);
    }

    /** Selects the photo stored at folder/name in the Photos tab, as a tap in select mode does. */
    private static ImageEntity select(MainActivity main, String folder, String name) throws Exception {
        ImageListPage2 page = photos(main);
        String path = SampleMedia.file(folder, name).getPath();
        SelectionManager selection = (SelectionManager) field(field(page, "adapter"), "selectManager");
        // Select mode is switched on first, as a long-press would.
        selection.setSelectMode(true);
        for (ImageEntity e : HideDBManager.getInstance().getAllImages()) {
            if (e.getPath().equals(path)) {
                // The entity comes from the library list by exact path. The idle lets the adapter
                // update posted by setSelectedAndNotify run before returning.
                selection.setSelectedAndNotify(e, true);
                shadowOf(Looper.getMainLooper()).idle();
                return (ImageEntity) selection.getSelected().get(0);
            }
        }
        // A path missing from the library fails the test with that path as the message.
        throw new AssertionError(path);
    }

    private static View bottom(MainActivity main, int id) throws Exception {
        // Finds a button by id in the Photos tab's bottom toolbar.
        return ((View) field(photos(main), "toolbarView")).findViewById(id);
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        MainActivity main = start();
        File file = SampleMedia.file("DCIM/Camera", "IMG_0002.jpg");
        select(main, "DCIM/Camera", "IMG_0002.jpg");
        // No dialog is answered, so this click alone must remove the file and take this test's
        // rows from ten to nine.
        bottom(main, ResourceIds.bottomDelete).performClick();
        waitFor(() -> !file.exists() && ownImages() == 9);
        assertEquals(null, stored(file.getPath()));
    }

    @Test
    public void favouriteAndRotateUpdateTheLibrary() throws Exception {
        MainActivity main = start();
        String path = SampleMedia.file("Pictures/Travel", "beach.jpg").getPath();
        select(main, "Pictures/Travel", "beach.jpg");
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.favorite), null);
        waitFor(() -> HideDBManager.getInstance().getFavoriteImages().stream().anyMatch(e -> e.getPath().equals(path)));

        select(main, "Pictures/Travel", "beach.jpg");
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.rotateRight), null);
        // One rotate right must leave the stored orientation for the photo at 90.
        waitFor(() -> HideDBManager.getInstance().queryOrientation(path) == 90);
    }

    @Test
    public void moveToAnotherAlbumMovesTheFile() throws Exception {
        MainActivity main = start();
        File from = SampleMedia.file("DCIM/Camera", "IMG_0001.jpg");
        select(main, "DCIM/Camera", "IMG_0001.jpg");
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.moveToAlbum), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), intent.getComponent().getClassName());
        MoveToAlbumActivity move = Robolectric.buildActivity(MoveToAlbumActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = move.findViewById(ResourceIds.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        // A measure and layout at an exact 1080 x 4000 gives the RecyclerView room to create the
        // album rows. Without it there are no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View travel = null;
        // Each row is searched for the Travel text, and the last match is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), "Travel")) {
                travel = list.getChildAt(i);
            }
        }
        assertNotNull(travel);
        travel.performClick();
        File to = SampleMedia.file("Pictures/Travel", "IMG_0001.jpg");
        // The move is done when the file exists in Pictures/Travel, is gone from DCIM/Camera, and
        // the move screen is finishing.
        waitFor(() -> to.exists() && !from.exists() && move.isFinishing());
        assertNotNull(stored(to.getPath()));
    }

    @Test
    public void shareOpensTheShareScreenWithTheSelection() throws Exception {
        MainActivity main = start();
        select(main, "DCIM/Camera", "IMG_0001.jpg");
        bottom(main, ResourceIds.bottomShare).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Share only has to start the share screen. What it does with the selection is not checked
        // here.
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void renameGivesTheFileItsNewName() throws Exception {
        MainActivity main = start();
        File from = SampleMedia.file("DCIM/Camera", "IMG_0003.jpg");
        select(main, "DCIM/Camera", "IMG_0003.jpg");
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.rename), null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(ResourceIds.main_dialog_rename_edit);
        // The dialog starts with the name without its extension. The new name keeps .jpg, as the
        // file checked below shows.
        assertEquals("IMG_0003", edit.getText().toString());
        edit.setText("sunset");
        dialog.findViewById(ResourceIds.dialog_button_ok).performClick();
        File to = SampleMedia.file("DCIM/Camera", "sunset.jpg");
        waitFor(() -> to.exists() && !from.exists());
        waitFor(() -> stored(to.getPath()) != null);
    }

    /** Opens copy-to-album for the selection and taps "new album"; returns the name dialog. */
    private static android.app.Dialog newAlbumDialog(MainActivity main, String folder, String name, MoveToAlbumActivity[] screen)
            throws Exception {
        select(main, folder, name);
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.copyToAlbum), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MoveToAlbumActivity copy = Robolectric.buildActivity(MoveToAlbumActivity.class, intent).setup().get();
        // The screen is handed back through the one-element array because the method already
        // returns the dialog.
        screen[0] = copy;
        androidx.recyclerview.widget.RecyclerView list = copy.findViewById(ResourceIds.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The first row of the target list must be the new-album entry, found by the newAlbum
        // string.
        assertTrue(containsText(list.getChildAt(0), RuntimeEnvironment.getApplication().getString(StringRes.newAlbum)));
        list.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Copy into a new album; an empty name, then the name of an album that now exists, are refused. */
    @Test
    public void copyToANewAlbumRefusesEmptyAndExistingNames() throws Exception {
        MainActivity main = start();
        MoveToAlbumActivity[] screen = new MoveToAlbumActivity[1];
        android.app.Dialog dialog = newAlbumDialog(main, "DCIM/Family", "party.jpg", screen);
        EditText name = dialog.findViewById(ResourceIds.nameEdit);
        // A name of spaces only counts as empty: the nameEmpty toast shows and the dialog stays
        // open.
        name.setText("   ");
        dialog.findViewById(ResourceIds.dialogOk).performClick();
        assertEquals(app.getString(StringRes.nameEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Holiday");
        dialog.findViewById(ResourceIds.dialogOk).performClick();
        File copied = new File(AlbumNameHelper.getAlbumFile("Holiday"), "party.jpg");
        waitFor(() -> screen[0].isFinishing() && copied.exists());
        // A copy leaves the source in place, unlike a move.
        assertTrue(SampleMedia.file("DCIM/Family", "party.jpg").exists());
        waitFor(() -> stored(copied.getPath()) != null);

        // A second copy into a new album named Holiday, which now exists, must be refused, and
        // beach.jpg must not be copied into it.
        dialog = newAlbumDialog(main, "Pictures/Travel", "beach.jpg", screen);
        ((EditText) dialog.findViewById(ResourceIds.nameEdit)).setText("Holiday");
        dialog.findViewById(ResourceIds.dialogOk).performClick();
        assertEquals(app.getString(StringRes.nameExists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(AlbumNameHelper.getAlbumFile("Holiday"), "beach.jpg").exists());
    }

    /** A file outside the media folders needs all-files access: the settings page is asked for and nothing moves. */
    @Test
    public void moveFromDownloadAsksForAllFilesAccessFirst() throws Exception {
        MainActivity main = start();
        // Download lies outside the media folders, so moving poster.jpg from there must first ask
        // for all-files access.
        File from = SampleMedia.file("Download", "poster.jpg");
        select(main, "Download", "poster.jpg");
        photos(main).onMenuItemClick(MenuItem2.create(StringRes.moveToAlbum), null);
        MoveToAlbumActivity move = Robolectric.buildActivity(MoveToAlbumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView list = move.findViewById(ResourceIds.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View travel = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), "Travel")) {
                travel = list.getChildAt(i);
            }
        }
        travel.performClick();
        // The move screen asks the settings page for result and stops there, so the file stays
        // where it was.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(move).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        assertEquals(2003, asked.requestCode);
        assertTrue(from.exists());

        assertFalse(SampleMedia.file("Pictures/Travel", "poster.jpg").exists());
    }

    /** The main menu's video maker item launches the installed video maker app. */
    @Test
    public void videoMakerItemLaunchesTheInstalledApp() throws Exception {
        // A package with a launcher activity is registered before the app starts, so the menu item
        // has an app to launch.
        String pkg = "photo.video.maker.music.slideshow";
        android.content.ComponentName launcher = new android.content.ComponentName(pkg, pkg + ".MainActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(newPackage(pkg));
        pm.addActivityIfNotPresent(launcher);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        MainActivity main = start();
        AppStartTest.tapMenuRow(main, "Video maker");
        // The launch intent must name that package and carry the launcher category.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(pkg, sent.getComponent().getPackageName());
        assertTrue(sent.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static android.content.pm.PackageInfo newPackage(String name) {
        // A minimal PackageInfo with the name set on both the package and its application info,
        // which is what installPackage is given here.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static boolean containsText(View view, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly.
        // contentEquals compares against any CharSequence, including styled text.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
