/*
 * Exercises the main screen's shell through Robolectric by walking view trees and reading their
 * texts through AppStartTest.shown. grid finds a RecyclerView by its adapter's simple class name.
 * latestWindow reaches popup menus, which the shadow window manager lists as separate windows.
 * grid, tile and latestWindow are package-visible and also used by SettingsJobsTest and
 * SimilarScanJobTest. onTab and the waitFor loops give background page loads real time to deliver,
 * because those loads run off the main looper. Reverse order is reset after each test, and
 * background work is drained.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.ads.AdService;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.ids.ResourceIds;

/** The main shell's menus and back, reverse order on the timeline, the albums tab's Other tile, details, the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        AppStartTest.prepareDevice(app);
    }

    /** AppConfig is process-wide and outlives one test's app: the next test starts in the default order. */
    @After
    public void forgetReverseOrder() {
        AppConfig.setPicReverse(false);
    }

    /**
     * Switches tab without animation, then runs 40 rounds of one waitFor pass plus a 25 ms sleep,
     * about one second of real time. This gives the page's background load a chance to finish
     * delivering before the caller reads it.
     */
    private static MainActivity onTab(MainActivity main, int tab) throws InterruptedException {
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(tab, false);
        // The page loads in the background.
        for (int i = 0; i < 40; i++) {
            AppStartTest.waitFor(() -> true);
            Thread.sleep(25);
        }
        return main;
    }

    /**
     * Joins the toolbar's item titles in order, each in brackets. Tab 0, for example, gives
     * "[Search][More]".
     */
    private static String menu(MainActivity main) {
        Menu menu = ((Toolbar) main.findViewById(ResourceIds.toolbar)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append('[').append(menu.getItem(i).getTitle()).append(']');
        }
        return titles.toString();
    }

    /** The texts of the dialog the toolbar's "more" button opens. */
    private static String more(MainActivity main) throws InterruptedException {
        // Taps closer than half a second apart count as one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // The looper clock was advanced 600 ms first, so this click falls outside the half-second
        // window that merges taps.
        main.findViewById(ResourceIds.menuMore).performClick();
        AppStartTest.waitFor(() -> true);
        // The dialog just opened is the latest one. Dismissing it after reading leaves no dialog
        // over the shell for the next menu check or tab switch.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = AppStartTest.shown(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return shown;
    }

    /** The last window the activity added (a popup menu shows in its own window). */
    static View latestWindow(android.app.Activity activity) {
        // The shadow window manager lists the views added to it in order, so the last entry is the
        // newest window. The call throws if the activity added no window at all.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /**
     * Depth-first, pre-order search that returns the first match in child order, or null if there
     * is none. The match compares only the adapter's simple class name, so adapters with the same
     * simple name in different packages also match. A RecyclerView that does not match is still
     * searched as a ViewGroup.
     */
    static RecyclerView grid(View view, String adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals(adapter)) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = grid(((android.view.ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The albums tab's tile at position, scrolled into view: its texts. */
    static String tile(RecyclerView grid, int position) throws InterruptedException {
        // Scrolls first and then polls until the holder is bound, because positions off screen
        // have no holder. A tile reads as its name and count, for example "[Travel][2]".
        grid.scrollToPosition(position);
        AppStartTest.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return AppStartTest.shown(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void eachTabShowsItsMenusAndBackLeavesTheApp() throws Exception {
        MainActivity main = AppStartTest.start(app);
        assertEquals("[Search][More]", menu(main));
        // startsWith fixes only the first four entries of the "more" dialog, so entries after them
        // may change.
        assertTrue(more(main).startsWith("[Select all][Date view][Columns][Reverse order]"));
        onTab(main, 1);
        assertEquals("[Search][Add][More]", menu(main));
        assertTrue(more(main).startsWith("[Select][Sort by][Columns][View as]"));
        onTab(main, 3);
        // On tab 3 the "more" dialog must list exactly these four rows, and
        // GallerySettings.getType reads 3 afterwards.
        assertEquals("[Collage][Video maker][Exclude albums][Settings]", more(main));
        assertEquals(3, GallerySettings.getInstance().getType());

        main.onBackPressed();
        AppStartTest.waitFor(() -> true);
        // No exit ad fills here, so its close runs at once and every screen of the app finishes;
        // ads stay off from then on.
        assertTrue(main.isFinishing());
        assertFalse(AdService.getInstance().isAdsEnabled());
    }

    @Test
    public void reverseOrderPutsTheOldestPhotoFirstOnTheTimeline() throws Exception {
        MainActivity main = AppStartTest.start(app);
        View root = main.getWindow().getDecorView();
        main.findViewById(ResourceIds.menuMore).performClick();
        AppStartTest.waitFor(() -> true);
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Reverse order");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        BrowseJobsTest.clickText(dialog.getWindow().getDecorView(), "On");
        BrowseJobsTest.clickText(dialog.getWindow().getDecorView(), "OK");
        // After choosing On and OK, the timeline grid is located by its adapter name.
        RecyclerView timeline = grid(root, "ImageGroupAdapter2");
        // The timeline reloads oldest first and opens at its end; back at the top, the oldest day heads it.
        String oldestDay = "[" + android.text.format.DateFormat.format("MMM d, yyyy", System.currentTimeMillis() - 9 * 86_400_000L) + "]";
        // Scrolls to the top on each poll, because the reloaded timeline opens at its end. The
        // poll passes once the first header is the oldest day.
        AppStartTest.waitFor(() -> {
            timeline.scrollToPosition(0);
            return AppStartTest.shown(timeline).startsWith(oldestDay);
        });
        List<View> cells = new java.util.ArrayList<>();
        BrowseJobsTest.cells(timeline, cells);
        // Tapping the first cell opens the oldest photo. The preview's texts must start with its
        // name.
        BrowseJobsTest.press(cells.get(0), 50);
        assertTrue(AppStartTest.shown(main.previewLayout).startsWith("[party.jpg]"));
    }

    @Test
    public void anAlbumMovedToOtherAlbumsLeavesTheGridAndOpensFromTheOtherTile() throws Exception {
        MainActivity main = onTab(AppStartTest.start(app), 1);
        View root = main.getWindow().getDecorView();
        RecyclerView albums = grid(root, "AlbumListAdapter");
        // The albums tab shows 13 tiles. Travel, with 2 items, is at position 3, Other albums (0)
        // at 6, and Trash (0) at 12.
        AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() == 13);
        assertEquals("[Travel][2]", tile(albums, 3));
        assertEquals("[Other albums][0]", tile(albums, 6));
        assertEquals("[Trash][0]", tile(albums, 12));

        // Binds tile 3 again before the 1000 ms long press that selects it. The select bar's
        // "more" button then opens a popup in its own window, which latestWindow reaches.
        tile(albums, 3);
        BrowseJobsTest.press(albums.findViewHolderForAdapterPosition(3).itemView, 1000);
        main.findViewById(ResourceIds.secondaryContainer).findViewById(ResourceIds.bottomMore).performClick();
        AppStartTest.waitFor(() -> true);
        BrowseJobsTest.clickText(latestWindow(main), "Move to other albums");
        // Moving Travel leaves 12 tiles. Every tile after position 3 shifts up by one, so Other
        // albums moves from position 6 to 5 and its count goes from 0 to 1.
        AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() == 12);
        AppStartTest.waitFor(() -> {
            // tile throws InterruptedException, which the waitFor lambda cannot throw, so it is
            // rethrown unchecked.
            try {
                return "[Other albums][1]".equals(tile(albums, 5));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        // Clicking the Other albums tile must start OtherAlbumActivity. Once loaded, that screen
        // lists Travel with its 2 items.
        albums.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherAlbumActivity.class.getName(), next.getComponent().getClassName());
        OtherAlbumActivity other = Robolectric.buildActivity(OtherAlbumActivity.class, next).setup().get();
        AppStartTest.waitFor(() -> AppStartTest.shown(other.getWindow().getDecorView()).contains("[Travel][2]"));
    }

    /** Long-presses the view into select mode and picks Details from the select bar's "more" popup: the sheet's texts. */
    private static String details(MainActivity main, View item) throws InterruptedException {
        // The 1000 ms press is long enough to start a selection. The select bar's popup is a
        // separate window, and the Details sheet is a dialog, so each is reached through its own
        // lookup.
        BrowseJobsTest.press(item, 1000);
        main.findViewById(ResourceIds.secondaryContainer).findViewById(ResourceIds.bottomMore).performClick();
        AppStartTest.waitFor(() -> true);
        BrowseJobsTest.clickText(latestWindow(main), "Details");
        AppStartTest.waitFor(() -> true);
        return AppStartTest.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void detailsShowAPhotosFileAndAnAlbumsCount() throws Exception {
        MainActivity main = AppStartTest.start(app);
        View root = main.getWindow().getDecorView();
        RecyclerView timeline = grid(root, "ImageGroupAdapter2");
        // Once the whole timeline is in, today's photo heads it.
        String today = "[" + android.text.format.DateFormat.format("MMM d, yyyy", System.currentTimeMillis()) + "]";
        List<View> cells = new java.util.ArrayList<>();
        // Each poll scans positions in adapter order and stops at the first bound holder that
        // contains photo cells. It passes only once the timeline's first header is today, because
        // a partly loaded timeline can start elsewhere.
        AppStartTest.waitFor(() -> {
            // The first photo cell in the adapter's order.
            cells.clear();
            for (int p = 0; cells.isEmpty() && p < timeline.getAdapter().getItemCount(); p++) {
                RecyclerView.ViewHolder holder = timeline.findViewHolderForAdapterPosition(p);
                if (holder != null) {
                    BrowseJobsTest.cells(holder.itemView, cells);
                }
            }
            return !cells.isEmpty() && AppStartTest.shown(timeline).startsWith(today);
        });
        String photo = details(main, cells.get(0));
        // A 120 × 90 photo has 10,800 pixels, or 0.0108 megapixels, which shows as 0.0MP at one
        // decimal.
        assertTrue(photo, photo.startsWith("[Details][Name][IMG_0001.jpg]") && photo.contains("[Resolution][0.0MP 120 × 90]"));
        // The path line must end with SampleMedia's own path for the first camera photo.
        assertTrue(photo, photo.endsWith("[Path][" + stubs.media.SampleMedia.file("DCIM/Camera", "IMG_0001.jpg").getPath() + "]"));
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();

        onTab(main, 1);
        RecyclerView albums = grid(root, "AlbumListAdapter");
        AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() == 13);
        // Binds tile 3 (Travel) before its Details are opened. The sheet must show the album name
        // and "2 items", matching the tile's count of 2.
        tile(albums, 3);
        String album = details(main, albums.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(album, album.contains("[Travel]") && album.contains("[2 items]"));
    }

    @Test
    public void homeTabListsRecentPhotosAndSearchesInline() throws Exception {
        MainActivity main = onTab(AppStartTest.start(app), 3);
        RecyclerView recent = main.findViewById(ResourceIds.recentList);
        // The home tab's recent list must be visible and hold ten photos before any search starts.
        AppStartTest.waitFor(() -> recent.isShown() && recent.getAdapter().getItemCount() == 10);

        // Typing "Trav" into the search field must match the Travel album.
        BrowseJobsTest.find(main.findViewById(ResourceIds.searchView)).setText("Trav");
        View results = main.findViewById(ResourceIds.resultLayout);
        // Polls at most 200 times, each round advancing the looper 100 ms and sleeping 25 ms. That
        // is up to 20 s of looper time and about 5 s of real time.
        for (int i = 0; i < 200 && !AppStartTest.shown(results).contains("[Travel]"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(AppStartTest.shown(results), AppStartTest.shown(results).contains("[Travel]"));
        // Search results replace the recent list: the results layout is shown and the list is not.
        assertTrue(results.isShown());
        assertFalse(main.findViewById(ResourceIds.recentList).isShown());
    }
}
