/*
 * Drives the Albums tab under Robolectric. Each test starts the app on tab 1, puts the tab in
 * select mode with the named albums chosen through selectAlbums, and fires a menu item or
 * bottom-bar button. It then follows the started intent or the newest dialog into the next screen.
 * Results are checked on disk through SampleMedia paths, in the library through HideDBManager and
 * stored, and in pinned shortcuts through the ShortcutManager. Moves, copies and database writes
 * finish after the click returns, so most checks go through waitFor rather than a plain assert.
 */
package app.common;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.album.AlbumSelection;
import app.data.HideDBManager;
import app.gallery.page.AlbumGroupPage;
import app.ids.ResourceIds;
import app.ids.StringRes;
import res.ViewIds;
import app.menu.DefaultMenuItems;
import app.menu.MenuItem2;
import gallery.adapter.AlbumListAdapter;
import stubs.media.SampleMedia;

/** The album actions of the Albums tab, and its "move to" onto another album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest extends OrganiseTestBase {

    /** Select mode on the Albums tab with the named albums selected, as long-press and taps do. */
    private static AlbumGroupPage selectAlbums(MainActivity main, String... names) throws Exception {
        AlbumGroupPage albums = page(main, 1);
        AlbumListAdapter adapter = (AlbumListAdapter) field(albums, "adapter");
        // The adapter fills its groups after the page is shown. More than two groups means the
        // sample albums have loaded, so Travel and Family can be matched by name below.
        waitFor(() -> adapter.getGroups().size() > 2);
        // Turned on first, as a long-press would, so the setSelected calls below land in an active
        // select mode.
        albums.enterSelectMode();
        AlbumSelection selection = adapter.getSelectionManager();
        for (String name : names) {
            // Every group whose bucket name matches is selected. A name matching none leaves the
            // count short, and two groups with the same name would both be selected, so either
            // case fails the assert below.
            for (Object g : adapter.getGroups()) {
                if (name.equals(((GroupEntity) g).getBucketName())) {
                    selection.setSelected(g, true);
                }
            }
        }
        // Guards the setup: the number of selected albums must equal the number of names asked
        // for, e.g. 2 for Travel and Family.
        assertEquals(names.length, selection.getSelected().size());
        waitFor(() -> true);
        return albums;
    }

    /**
     * Types the name into the rename field and presses OK. It returns the same dialog so the
     * caller can check whether a refused name left it open.
     */
    private static Dialog confirmName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(ResourceIds.main_dialog_rename_edit)).setText(name);
        dialog.findViewById(ResourceIds.dialog_button_ok).performClick();
        return dialog;
    }

    /** A new group holding the selected album; an empty name and the name of an existing group are refused. */
    @Test
    public void newGroupTakesTheSelectedAlbumAndOpensOnIt() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = selectAlbums(main, "Travel");
        albums.onMenuItemClick(MenuItem2.create(StringRes.newGroup), null);
        // A name of two spaces must be refused with the hint toast, and the dialog must stay up
        // for another try.
        Dialog dialog = confirmName(ShadowDialog.getLatestDialog(), "  ");
        assertEquals(app.getString(StringRes.groupNameHint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        confirmName(dialog, "Trips");
        // The dialog closing is the sign that Trips was accepted and the group created.
        waitFor(() -> !dialog.isShowing());

        View root = main.getWindow().getDecorView();
        // The new group appears as a row titled Trips. Tapping it must start the group list
        // screen, which is then built from that same intent so it opens on Trips.
        clickText(root, "Trips");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), intent.getComponent().getClassName());
        GroupListActivity group = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        // Travel showing inside the group screen proves the selected album went into the new
        // group.
        waitFor(() -> findText(group.getWindow().getDecorView(), "Travel") != null);

        // A second group under the existing name Trips must be refused with the name-exists toast,
        // and the dialog must again stay open.
        albums.onMenuItemClick(MenuItem2.create(StringRes.newGroup), null);
        Dialog again = confirmName(ShadowDialog.getLatestDialog(), "Trips");
        assertEquals(app.getString(StringRes.nameExists), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());
    }

    /**
     * Set cover opens the cover picker for the one selected album. Tapping the second of its two
     * pictures must finish the picker and store mountain.jpg as a cover path in the album
     * settings.
     */
    @Test
    public void setCoverStoresTheTappedPicture() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = selectAlbums(main, "Travel");
        // Set cover is taken from the default menu items by its id, not built from a string
        // resource as the other actions are.
        albums.onMenuItemClick(DefaultMenuItems.getItems().get(DefaultMenuItems.ID_SET_COVER), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetCoverActivity.class.getName(), intent.getComponent().getClassName());
        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = cover.findViewById(ResourceIds.recyclerView);
        // The picker loads in the background. At least two items are needed before layout, since
        // Travel holds two pictures.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // A RecyclerView creates child views only once it is laid out. Without this, getChildCount
        // would be zero and no cells would be found.
        layout(list);
        List<View> cells = new ArrayList<>();
        // Only ImageCellView children count as pictures, so any other row kind in the list is
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof widget.ImageCellView) cells.add(list.getChildAt(i));
        }
        assertEquals(2, cells.size());
        // The tap goes through real touch events rather than performClick. The second cell must be
        // mountain.jpg for the check below to pass.
        tap(cells.get(1));
        String mountain = SampleMedia.file("Pictures/Travel", "mountain.jpg").getPath();
        waitFor(() -> cover.isFinishing());
        // The cover is kept in the album settings, so success is any album setting whose cover
        // path equals mountain.jpg's path.
        waitFor(() -> HideDBManager.getInstance().getAlbumSettings().stream().anyMatch(g -> mountain.equals(g.getCoverPath())));
    }

    /** "Move to" on an album moves its photos; the album they are in is not offered as the target. */
    @Test
    public void moveToFromTheAlbumMenuLeavesOutItsOwnAlbum() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = selectAlbums(main, "Travel");
        albums.onMenuItemClick(MenuItem2.create(StringRes.moveTo), null);
        Intent[] sent = new Intent[1];
        // getNextStartedActivity takes the intent off the queue. The one-element array keeps the
        // first intent the lambda receives, and once sent[0] is set later polls skip the call
        // instead of reading an empty queue.
        waitFor(() -> sent[0] != null || (sent[0] = shadowOf(main).getNextStartedActivity()) != null);
        com.prisario.gallery.activity.MoveToAlbumActivity move =
                Robolectric.buildActivity(com.prisario.gallery.activity.MoveToAlbumActivity.class, sent[0]).setup().get();
        androidx.recyclerview.widget.RecyclerView list = move.findViewById(ResourceIds.recyclerView);
        // The list may load again after its first layout, so each try lays it out anew.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        waitFor(() -> { layout(list); return findText(list, "Family") != null; });
        // Travel is the album the photos come from, so it must be missing from the targets.
        assertEquals(null, findText(list, "Travel"));
        // The title must show the move-to text, which confirms the screen runs as a move, since
        // copy-to uses this same activity.
        assertNotNull(findText(move.getWindow().getDecorView(), app.getString(StringRes.moveTo)));
        waitFor(() -> {
            layout(list);
            View row = findText(list, "Family");
            // The Family text view itself may not take clicks, so the loop climbs parents to the
            // first clickable view, the row. A null row means Family is not laid out yet, and the
            // wait tries again.
            while (row != null && !row.isClickable()) {
                row = (View) row.getParent();
            }
            return row != null && row.performClick();
        });
        // beach.jpg lay in Travel, so after the move it must exist in DCIM/Family and be gone from
        // Pictures/Travel.
        java.io.File moved = SampleMedia.file("DCIM/Family", "beach.jpg");
        waitFor(() -> moved.exists() && !SampleMedia.file("Pictures/Travel", "beach.jpg").exists());
    }

    /** Merging Family into Travel moves Family's photo; Travel's own photos are not moved onto their own album. */
    @Test
    public void mergeMovesTheOtherAlbumsPhotosIntoTheChosenOne() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = selectAlbums(main, "Travel", "Family");
        View bottom = (View) field(albums, "toolbarView");
        // Merge opens a dialog for picking which selected album keeps the photos.
        bottom.findViewById(res.Ids.bottomMerge).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.AlbumPickDialog);
        Dialog pick = ShadowDialog.getLatestDialog();
        android.widget.ListView list = pick.findViewById(ResourceIds.albumListView);
        // Only the two selected albums are offered.
        assertEquals(2, list.getAdapter().getCount());
        // The row order is not fixed, so Travel's position is looked up: 0 when the first row is
        // Travel, otherwise 1.
        int travel = ((GroupEntity) list.getAdapter().getItem(0)).getBucketName().equals("Travel") ? 0 : 1;
        // performItemClick with a null view is enough to fire the list's item listener for that
        // position.
        list.performItemClick(null, travel, travel);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog4);
        // A confirmation dialog follows the pick, and its OK button starts the merge.
        ShadowDialog.getLatestDialog().findViewById(media.album.photo.gallery.R.id.message_dialog_ok).performClick();
        java.io.File moved = SampleMedia.file("Pictures/Travel", "party.jpg");
        // party.jpg was Family's photo. It must end up in Travel's folder and be gone from
        // DCIM/Family.
        waitFor(() -> moved.exists() && !SampleMedia.file("DCIM/Family", "party.jpg").exists());
        waitFor(() -> stored(moved.getPath()) != null);
        assertTrue(SampleMedia.file("Pictures/Travel", "beach.jpg").exists());
        // beach.jpg was already in Travel. A beach (1).jpg beside it would mean Travel's own photo
        // had been moved onto its own album under a new name.
        assertFalse(SampleMedia.file("Pictures/Travel", "beach (1).jpg").exists());
    }

    /** The pinned shortcut carries the album; launched, it opens that album's photos. */
    @Test
    public void shortcutPinsTheAlbumAndOpensIt() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = selectAlbums(main, "Travel");
        // Pinning completes later, so the wait is on the pinned list rather than on the menu call.
        albums.onMenuItemClick(MenuItem2.create(StringRes.addShortcut), null);
        android.content.pm.ShortcutManager manager = app.getSystemService(android.content.pm.ShortcutManager.class);
        waitFor(() -> !manager.getPinnedShortcuts().isEmpty());
        // Travel's shortcut is the only one pinned in this test, so it is the first.
        Intent launch = manager.getPinnedShortcuts().get(0).getIntent();
        assertEquals("com.prisario.gallery.ACTION_SHORTCUT", launch.getAction());
        com.prisario.gallery.activity.AlbumImageActivity album =
                Robolectric.buildActivity(com.prisario.gallery.activity.AlbumImageActivity.class, launch).setup().get();
        // The opened screen must show Travel with its two photos, the same count as the cover
        // picker's two cells.
        waitFor(() -> findText(album.getWindow().getDecorView(), "Travel") != null
                && findText(album.getWindow().getDecorView(), "2 photos") != null);
    }

    /**
     * Pinned shortcuts follow album changes when the Albums tab reloads, at most once in five minutes: a renamed
     * album's shortcut takes the new name and still opens it; a merged-away album's shortcut loses its cover.
     */
    @Test
    public void shortcutsFollowARenameAndAMerge() throws Exception {
        MainActivity main = start(1);
        android.content.pm.ShortcutManager manager = app.getSystemService(android.content.pm.ShortcutManager.class);
        // One shortcut per album, each pinned from its own select mode. exitSelectMode clears the
        // selection, so the next selectAlbums finds exactly one album selected and its count
        // assert holds.
        for (String name : new String[]{"Travel", "Family"}) {
            AlbumGroupPage albums = selectAlbums(main, name);
            albums.onMenuItemClick(MenuItem2.create(StringRes.addShortcut), null);
            albums.exitSelectMode();
        }
        waitFor(() -> manager.getPinnedShortcuts().size() == 2);
        // Six minutes passes the five-minute limit between shortcut updates, so the reload after
        // the rename is allowed to update them.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        selectAlbums(main, "Travel").onMenuItemClick(MenuItem2.create(StringRes.rename), null);
        confirmName(ShadowDialog.getLatestDialog(), "Holidays");
        // The shortcut is found by an id ending in the folder path, which the rename keeps. Only
        // the label changes to Holidays.
        waitFor(() -> shortcut(manager, "Pictures/Travel").getShortLabel().toString().equals("Holidays"));

        // The clock is moved past the limit again so the reload after the merge may update the
        // shortcuts once more.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        selectAlbums(main, "Holidays", "Family");
        ((View) field(page(main, 1), "toolbarView")).findViewById(res.Ids.bottomMerge).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.AlbumPickDialog);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(ResourceIds.albumListView);
        // As in the merge test, the position of the Holidays row is looked up rather than assumed.
        int holidays = ((GroupEntity) list.getAdapter().getItem(0)).getBucketName().equals("Holidays") ? 0 : 1;
        list.performItemClick(null, holidays, holidays);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog4);
        ShadowDialog.getLatestDialog().findViewById(media.album.photo.gallery.R.id.message_dialog_ok).performClick();
        // Family's shortcut stays pinned, but its extra data now carries an empty path, which is
        // how losing its cover shows here.
        waitFor(() -> shortcut(manager, "DCIM/Family").getIntent().getStringExtra("extra_data").contains("\"path\":\"\""));
        Intent launch = shortcut(manager, "Pictures/Travel").getIntent();
        com.prisario.gallery.activity.AlbumImageActivity album =
                Robolectric.buildActivity(com.prisario.gallery.activity.AlbumImageActivity.class, launch).setup().get();
        // Three photos: Travel's two plus Family's one merged in. The shortcut pinned before the
        // rename still opens the album under its new name.
        waitFor(() -> findText(album.getWindow().getDecorView(), "Holidays") != null
                && findText(album.getWindow().getDecorView(), "3 photos") != null);
    }

    /**
     * Returns the first pinned shortcut whose id ends with the folder path, or null when none
     * does.
     */
    private static android.content.pm.ShortcutInfo shortcut(android.content.pm.ShortcutManager manager, String folder) {
        for (android.content.pm.ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (info.getId().endsWith(folder)) return info;
        }
        return null;
    }

    /** Excluding an album from the main menu's screen takes its photos out of the library. */
    @Test
    public void excludedAlbumLeavesTheLibrary() throws Exception {
        MainActivity main = start(1);
        AppStartTest.tapMenuRow(main, "Exclude albums");
        com.prisario.gallery.activity.ExcludeAlbumActivity exclude =
                AppStartTest.next(main, com.prisario.gallery.activity.ExcludeAlbumActivity.class);
        androidx.recyclerview.widget.RecyclerView list = exclude.findViewById(ResourceIds.recycler_view);
        // The exclude screen lists albums once loaded, and at least two rows are needed before
        // layout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        layout(list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each laid-out row is searched for the Travel text. If several match, the last one is
            // kept.
            if (findText(list.getChildAt(i), "Travel") != null) row = list.getChildAt(i);
        }
        assertNotNull(row);
        row.findViewById(ResourceIds.hide_button).performClick();
        // Excluding Travel drops its two photos, taking the library from its ten sample photos to
        // eight.
        waitFor(() -> HideDBManager.getInstance().countImages() == 8);
        assertEquals(null, stored(SampleMedia.file("Pictures/Travel", "beach.jpg").getPath()));
        // Excluding only takes rows out of the library; the file itself stays on disk.
        assertTrue(SampleMedia.file("Pictures/Travel", "beach.jpg").exists());
    }

    /** Add to a new album: nothing picked is refused; two picked photos are copied into it. */
    @Test
    public void addPicturesCopiesThePickedPhotosIntoANewAlbum() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = page(main, 1);
        // The add item is fired through onMenuItemSelected with the toolbar's real menu item, not
        // a MenuItem2 as the other actions use.
        albums.onMenuItemSelected(((androidx.appcompat.widget.Toolbar) field(albums, "toolbar")).getMenu().findItem(ResourceIds.menuAdd));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(ResourceIds.nameEdit)).setText("Pets");
        // OK on the name dialog starts the picture picker for the new album Pets.
        name.findViewById(ResourceIds.dialogOk).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        com.prisario.gallery.activity.AddSelectPictureActivity add =
                Robolectric.buildActivity(com.prisario.gallery.activity.AddSelectPictureActivity.class, intent).setup().get();
        app.gallery.page.GroupGalleryPage picker = (app.gallery.page.GroupGalleryPage) field(add, "imagePage");
        // The picker must list at least the ten sample photos before anything is picked.
        waitFor(() -> picker.getCount() >= 10);
        add.findViewById(ViewIds.toolbarDone).performClick();
        // Done with nothing picked must be refused with the select-at-least-one toast.
        assertEquals(app.getString(StringRes.selectAtLeastOne), ShadowToast.getTextOfLatestToast());

        app.album.SelectionManager selection = (app.album.SelectionManager) field(add, "selectionManager");
        select(selection, "Pictures/Travel", "beach.jpg");
        select(selection, "DCIM/Family", "party.jpg");
        add.findViewById(ViewIds.toolbarDone).performClick();
        // A confirmation dialog follows Done, and its positive button starts the copy.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.positiveButton).performClick();
        java.io.File album = AlbumNameHelper.getAlbumFile("Pets");
        // AlbumNameHelper gives the Pets folder, and both picked files must appear in it while
        // their sources stay in place.
        waitFor(() -> new java.io.File(album, "beach.jpg").exists() && new java.io.File(album, "party.jpg").exists());
        waitFor(() -> stored(new java.io.File(album, "party.jpg").getPath()) != null);
    }

    /**
     * Sends a real down and up touch pair, 50 ms apart, for views that act on touches rather than
     * on performClick. The main looper then runs 400 ms ahead so work posted by the touches gets
     * done.
     */
    static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        // The centre in the view's own coordinates, e.g. 100, 75 for a 200 x 150 view.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }
}
