/*
 * Robolectric tests that take a year-ago story from its slideshow into the photo manager, the
 * add-photos screen and the cover picker, then check the outcome in HideDBManager's story data.
 * Each test starts from the story that putSampleMedia adds and from the class-level setup shared
 * with StoryJobsTest, and the After hook drains background work so no load spills into the next
 * test. The helpers tap, tapCheck, pick and cell supply touch events, popup choices and
 * scrolled-in grid cells, idling the main looper between steps. manage chains them to reach the
 * manager screen with every photo already checked.
 */
package app.format;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static com.prisario.gallery.activity.AppStartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.activity.SetStoryCoverActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;

import com.prisario.gallery.activity.AppStartTest;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.data.HideDBManager;
import app.ids.ResourceIds;
import res.Ids;
import res.ViewIds;
import stubs.media.SampleMedia;

/** Managing a story from its slideshow: which photos stay (cap 30), adding photos (cap 100), its cover. */
@RunWith(RobolectricTestRunner.class)
public class StoryManageJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    /** Photos taken a year ago today, which make one story. */
    private static final int STORY = 30;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses StoryJobsTest's class-level setup rather than repeating it here.
        StoryJobsTest.startServer();
    }

    @Before
    public void putSampleMedia() {
        // Runs before each test, so every test starts from a fresh year-ago story of STORY photos.
        StoryJobsTest.putYearAgoStory(app, STORY, 4, 12, 9);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs whatever falls due in that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap on the cell's check mark (its top right corner). */
    private static void tapCheck(View cell) {
        // Two pixels in from the top right corner; a cell 100 pixels wide is tapped at (98, 2).
        tap(cell, cell.getWidth() - 2, 2);
    }

    private static void tap(View cell, float x, float y) {
        // Both events share the down time t, and the up is stamped 50 ms later, so the pair forms
        // a short tap rather than a long press.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the cell's touch handling 400 ms of looper time before the caller checks its
        // effect.
        idle(400);
    }

    /** Picks the entry named text from the popup the view opens. */
    private static void pick(Activity activity, View opener, String text) throws Exception {
        // Lets 600 ms of looper time pass before the opener is clicked.
        idle(600);
        opener.performClick();
        StoryJobsTest.waitFor(() -> true);
        // The popup is taken to be the last view added to the activity's window manager, which
        // sits above the activity's own window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        // findText matches only a shown TextView, so a hidden row gives null here.
        View row = findText(popup, text);
        row.performClick();
        StoryJobsTest.waitFor(() -> true);
    }

    private static View cell(RecyclerView grid, int position) throws InterruptedException {
        // A view holder exists only once the grid has bound that row, so the scroll is followed by
        // a wait before the holder is read.
        grid.scrollToPosition(position);
        StoryJobsTest.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Launcher, stories tab, the year-ago story's slideshow, then its "Manage photos" screen with every photo checked. */
    private MemoryManagerActivity manage(Story[] story, int images) throws Exception {
        // The one-element array is passed to openStory unchanged, and its contents are not read
        // here.
        List<Story>[] stories = new List[1];
        MemoryPreviewActivity preview = StoryJobsTest.openStory(app, stories, images);
        // The story goes back to the caller through story[0], because the method returns the
        // manager.
        story[0] = preview.getCurrentStory();
        int size = HideDBManager.getInstance().getVisibleStoryImages(story[0].getId()).size();
        // The visible count must be between 21 and 30, and the wait below expects the counter to
        // read [size/size].
        assertTrue(size > 20 && size <= 30);
        pick(preview, preview.findViewById(ViewIds.fvp_menu), "Manage photos");
        MemoryManagerActivity manager = AppStartTest.next(preview, MemoryManagerActivity.class);
        // With 30 visible photos the screen must show [30/30], meaning every photo is checked.
        StoryJobsTest.waitFor(() -> shown(manager.getWindow().getDecorView()).contains("[" + size + "/" + size + "]"));
        return manager;
    }

    @Test
    public void managingAStoryKeepsOnlyTheCheckedPhotos() throws Exception {
        Story[] story = new Story[1];
        MemoryManagerActivity manager = manage(story, 10 + STORY);
        View root = manager.getWindow().getDecorView();
        RecyclerView grid = StoryJobsTest.find(root, "MemoryAdapter");
        // items gives the grid positions used below, and last is the position of its final photo.
        List<ImageEntity> items = HideDBManager.getInstance().getStoryImages(story[0].getId());
        int last = items.size() - 1;
        // Ensures the photo about to be unchecked is not the story's cover.
        assertFalse(items.get(last).getPath().equals(story[0].getCoverPath()));

        // Unchecking one cell lowers the counter by one, so with 30 items it reads [29/30].
        tapCheck(cell(grid, last));
        StoryJobsTest.waitFor(() -> shown(root).contains("[" + last + "/" + items.size() + "]"));
        // The kept list is read only after the manager is finishing, so the confirm has been
        // applied.
        manager.findViewById(ResourceIds.confirm).performClick();
        StoryJobsTest.waitFor(manager::isFinishing);
        List<ImageEntity> kept = HideDBManager.getInstance().getVisibleStoryImages(story[0].getId());
        // Exactly last photos stay (29 of 30, for example), and none of them is the unchecked one.
        assertEquals(last, kept.size());
        for (ImageEntity image : kept) {
            assertFalse(image.getPath().equals(items.get(last).getPath()));
        }
    }

    @Test
    public void addingPhotosStopsAtAHundredAndTheManagerKeepsThirtyChecked() throws Exception {
        // Seventy-five more photos taken today: with IMG_0001, one day group of 76.
        long now = System.currentTimeMillis();
        // Each burst photo is dated one hour before now minus i seconds, with a colour that varies
        // by i, so the 75 are distinct and all fall on today.
        for (int i = 0; i < 75; i++) {
            SampleMedia.addImage(app, "DCIM/Burst", "BURST_" + i + ".jpg", Color.rgb(3 * i, 40, 90), now - 3_600_000L - i * 1000L, 12, 9);
        }
        Story[] story = new Story[1];
        MemoryManagerActivity manager = manage(story, 85 + STORY);
        // size is the story's full count before adding, and it is also the grid position just past
        // the last photo, where the cell with the add button sits.
        int size = HideDBManager.getInstance().getStoryImages(story[0].getId()).size();
        RecyclerView managed = StoryJobsTest.find(manager.getWindow().getDecorView(), "MemoryAdapter");
        cell(managed, size).findViewById(ResourceIds.addButton).performClick();
        MemoryAddActivity add = AppStartTest.next(manager, MemoryAddActivity.class);
        View root = add.getWindow().getDecorView();
        assertTrue(shown(root).contains("[Add photos]"));
        RecyclerView photos = StoryJobsTest.find(root, "StoryImageAdapter");
        // Position 0 holds the day group's check area and positions 1 to 76 hold its photos, so
        // more than 76 items means the whole group is bound.
        StoryJobsTest.waitFor(() -> photos.isShown() && photos.getAdapter().getItemCount() > 76);

        // Selecting today's group takes the photos that fit in a story of 100; the last one is refused.
        String selected = "[" + (100 - size) + " selected]";
        cell(photos, 0).findViewById(Ids.check_area).performClick();
        StoryJobsTest.waitFor(() -> shown(root).contains(selected));
        // Position 76, the group's last photo, is left unselected by the cap, and tapping it must
        // only raise the toast.
        tapCheck(cell(photos, 76));
        assertEquals("You cannot select more items", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(root).contains(selected));
        add.findViewById(ResourceIds.confirm).performClick();
        StoryJobsTest.waitFor(add::isFinishing);
        // size already present plus 100 - size added gives 100 visible photos.
        assertEquals(100, HideDBManager.getInstance().getVisibleStoryImages(story[0].getId()).size());

        // Back on the manager the added photos are listed, but no more than 30 can stay checked.
        View managerRoot = manager.getWindow().getDecorView();
        // The manager lists all 100 photos but keeps 30 checked, so tapping the unchecked cell 99
        // hits that limit and the counter stays the same.
        StoryJobsTest.waitFor(() -> shown(managerRoot).contains("[30/100]"));
        tapCheck(cell(managed, 99));
        assertEquals("You cannot select more photos", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(managerRoot).contains("[30/100]"));
    }

    @Test
    public void aTappedPhotoBecomesTheStoryCover() throws Exception {
        List<Story>[] stories = new List[1];
        MemoryPreviewActivity preview = StoryJobsTest.openStory(app, stories, 10 + STORY);
        Story story = preview.getCurrentStory();
        pick(preview, preview.findViewById(ViewIds.fvp_menu), "Set cover");
        SetStoryCoverActivity covers = AppStartTest.next(preview, SetStoryCoverActivity.class);
        RecyclerView grid = StoryJobsTest.find(covers.getWindow().getDecorView(), "CoverAdapter");
        // The grid is complete once its item count equals the visible photo count, and position 5
        // of the grid is then taken to be item 5 of the visible list.
        StoryJobsTest.waitFor(() -> grid.getAdapter().getItemCount() == HideDBManager.getInstance().getVisibleStoryImages(story.getId()).size());
        String chosen = HideDBManager.getInstance().getVisibleStoryImages(story.getId()).get(5).getPath();
        // A photo other than the current cover, so the saved path can match only if the tap took
        // effect.
        assertFalse(chosen.equals(story.getCoverPath()));
        View chosenCell = cell(grid, 5);
        // A tap at the cell's centre, which is (100, 100) on a 200 by 200 cell.
        tap(chosenCell, chosenCell.getWidth() / 2f, chosenCell.getHeight() / 2f);
        assertEquals("Cover set", ShadowToast.getTextOfLatestToast());
        // Checked straight after the tap's 400 ms idle, with no further wait.
        assertTrue(covers.isFinishing());
        String saved = null;
        // The cover is read back from the stored stories, because the story object here was
        // fetched before the change.
        for (Story s : HideDBManager.getInstance().getStories()) {
            if (s.getId() == story.getId()) {
                saved = s.getCoverPath();
            }
        }
        assertEquals(chosen, saved);
    }
}
