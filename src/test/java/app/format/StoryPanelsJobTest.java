/*
 * Robolectric test that takes one year-ago story through its slideshow's rename dialog, share
 * screen and delete confirmation, checking each effect in HideDBManager and in the intents the
 * screens start. click spaces taps apart on both the real clock and the main looper, and menu uses
 * it to open the slideshow menu and pick a row from the newest window. stored reads a story back
 * by id. The steps run in order on one preview and one id, so a failing step stops the ones after
 * it.
 */
package app.format;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.module.story.entity.Story;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.data.HideDBManager;
import app.ids.ResourceIds;
import media.album.photo.gallery.R;
import res.Ids;
import res.ViewIds;

/** The story slideshow's panels: rename (an empty name refused), share, delete. */
@RunWith(RobolectricTestRunner.class)
public class StoryPanelsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StoryJobsTest.startServer();
    }

    @Before
    public void putSampleMedia() {
        // Runs before each test, so every test starts with a fresh year-ago story of three photos.
        StoryJobsTest.putYearAgoStory(app, 3, 40, 120, 90);
    }

    /** A click past the app's double-click guard (real clock, 500 ms). */
    private static void click(View view) throws InterruptedException {
        // Sleeps the real clock past the guard, then idles the looper for the same 600 ms, so both
        // clocks have moved on before the click.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        StoryJobsTest.waitFor(() -> true);
    }

    /** Opens the slideshow's menu and picks the entry named text. */
    private static void menu(MemoryPreviewActivity preview, String text) throws InterruptedException {
        click(preview.findViewById(ViewIds.fvp_menu));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(preview.getWindowManager())).getViews();
        // The menu is taken to be the last window added to the activity's window manager after the
        // menu button's click.
        click(findText(windows.get(windows.size() - 1), text));
    }

    /**
     * Rereads the stored stories on every call and returns null when no story has that id, which
     * the delete step relies on.
     */
    static Story stored(int id) {
        for (Story s : HideDBManager.getInstance().getStories()) {
            if (s.getId() == id) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void aStoryIsRenamedSharedAndDeletedFromItsSlideshow() throws Exception {
        List<Story>[] stories = new List[1];
        MemoryPreviewActivity preview = StoryJobsTest.openStory(app, stories, 13);
        int id = preview.getCurrentStory().getId();

        // Rename: a blank name is refused and the dialog stays; a real name is stored.
        menu(preview, "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(ResourceIds.main_dialog_rename_edit);
        // A name of only spaces must be refused as empty, as the toast asserted below shows, and
        // the dialog must stay open.
        edit.setText("  ");
        click(dialog.findViewById(ResourceIds.dialog_button_ok));
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        edit.setText("Summer trip");
        click(dialog.findViewById(ResourceIds.dialog_button_ok));
        // Waits for both the stored name and the dialog closing, since saving can finish after the
        // click returns.
        StoryJobsTest.waitFor(() -> "Summer trip".equals(stored(id).getBucketName()) && !dialog.isShowing());

        // Share: every photo of the story goes out in one ACTION_SEND_MULTIPLE.
        int size = HideDBManager.getInstance().getVisibleStoryImages(id).size();
        click(preview.findViewById(ViewIds.fvp_share));
        // The share button starts ShareActivity, which is built from that intent, and its own
        // button then starts the chooser.
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        click(share.findViewById(R.id.shareButton));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/*", sent.getType());
        List<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(size, uris.size());

        // Delete: confirmed, the story row is gone and the slideshow closes.
        menu(preview, "Delete memory");
        // Confirming removes the story row and closes the slideshow, after which stored(id)
        // returns null.
        click(ShadowDialog.getLatestDialog().findViewById(Ids.message_confirm));
        StoryJobsTest.waitFor(preview::isFinishing);
        assertNull(stored(id));
    }
}
