/*
 * Drives the real screens through one album group's life: Travel is selected on the main screen's
 * album page and put into a new group Trips, the group screen is opened and renamed Journeys,
 * Travel gets mountain.jpg as its cover through SetCoverActivity, and GroupOperationActivity moves
 * it back out. Each started activity is built from the Intent recorded by the previous one. After
 * each step the test waits until the stored album settings from HideDBManager, and the screen,
 * show the change.
 */
package app.common;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.data.HideDBManager;
import app.gallery.page.AlbumGroupPage;
import app.ids.ResourceIds;
import app.ids.StringRes;
import app.menu.DefaultMenuItems;
import app.menu.MenuItem2;
import gallery.adapter.AlbumListAdapter;
import stubs.media.SampleMedia;

/** The group screen's rename, album cover and moving an album out of the group. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGroupJobsTest extends OrganiseTestBase {

    /**
     * Returns null when no setting has that name, so a condition can check that the old group name
     * is gone.
     */
    private static GroupEntity saved(String name) {
        return HideDBManager.getInstance().getAlbumSettings().stream()
                .filter(g -> name.equals(g.getBucketName())).findFirst().orElse(null);
    }

    /**
     * The same rename layout serves both the new-group dialog and the rename dialog, so one helper
     * fills in either one and confirms it.
     */
    private static void confirmName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(ResourceIds.main_dialog_rename_edit)).setText(name);
        dialog.findViewById(ResourceIds.dialog_button_ok).performClick();
    }

    @Test
    public void groupIsRenamedItsAlbumGetsACoverAndMovesBackToTheTop() throws Exception {
        MainActivity main = start(1);
        AlbumGroupPage albums = page(main, 1);
        AlbumListAdapter adapter = (AlbumListAdapter) field(albums, "adapter");
        // Travel must be among the loaded albums before it can be selected.
        waitFor(() -> adapter.getGroups().size() > 2);
        albums.enterSelectMode();
        for (Object g : adapter.getGroups()) {
            if ("Travel".equals(((GroupEntity) g).getBucketName())) adapter.getSelectionManager().setSelected(g, true);
        }
        albums.onMenuItemClick(MenuItem2.create(StringRes.newGroup), null);
        // The newest dialog is the one just opened by the new-group menu item.
        Dialog made = ShadowDialog.getLatestDialog();
        confirmName(made, "Trips");
        waitFor(() -> !made.isShowing());
        // Tapping the group's name on the main screen starts the group screen, whose Intent is
        // taken from the main activity's shadow.
        clickText(main.getWindow().getDecorView(), "Trips");
        GroupListActivity group = Robolectric.buildActivity(GroupListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = group.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Travel") != null);

        group.onMenuItemClick(MenuItem2.create(StringRes.rename), null);
        Dialog rename = ShadowDialog.getLatestDialog();
        confirmName(rename, "Journeys");
        // Both the new name being present and the old one being gone are checked, so the rename
        // must have replaced the group rather than added one.
        waitFor(() -> !rename.isShowing() && saved("Journeys") != null && saved("Trips") == null);
        int groupId = saved("Journeys").getGroupId();

        // Travel is the group's only album, so selecting all selects just Travel for the cover
        // job.
        group.groupSelector.setAllSelected(true);
        group.onMenuItemClick(DefaultMenuItems.getItems().get(DefaultMenuItems.ID_SET_COVER), null);
        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        RecyclerView cells = cover.findViewById(ResourceIds.recyclerView);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() >= 2);
        // The list is laid out so its cells exist as child views before the last one is tapped.
        layout(cells);
        View last = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof widget.ImageCellView) last = cells.getChildAt(i);
        }
        AlbumJobsTest.tap(last);
        String mountain = SampleMedia.file("Pictures/Travel", "mountain.jpg").getPath();
        waitFor(() -> cover.isFinishing() && mountain.equals(saved("Travel").getCoverPath()));
        // Changing the cover must not take Travel out of the group.
        assertEquals(groupId, saved("Travel").getParentId());

        group.groupSelector.setAllSelected(true);
        group.onMenuItemClick(MenuItem2.create(StringRes.groupOperation), null);
        Intent op = shadowOf(group).getNextStartedActivity();
        GroupOperationActivity move = Robolectric.buildActivity(GroupOperationActivity.class, op).setup().get();
        move.findViewById(ResourceIds.moveConfirmButton).performClick();
        // A parent id of 0 means Travel sits at the top level again; the group's child list and
        // the group screen must then both lose it.
        waitFor(() -> move.isFinishing() && saved("Travel").getParentId() == 0);
        waitFor(() -> HideDBManager.getInstance().getChildAlbums(saved("Journeys")).isEmpty());
        waitFor(() -> findText(screen, "Travel") == null);
    }
}
