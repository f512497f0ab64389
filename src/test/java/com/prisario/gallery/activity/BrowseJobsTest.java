/*
 * Drives the main screen under Robolectric through browsing and checks what ends up on screen.
 * Each test first gets a device from prepareDevice, starts MainActivity through AppStartTest.start
 * and, if needed, turns its ViewPager to a tab. Tab 0 holds the photo grid and tab 1 the album
 * tiles. Views are found either by their shown text or by walking the view tree for visible
 * ImageCellView cells. Gestures are raw MotionEvents sent to those cells while the main looper's
 * clock is moved forward. Screens that a click starts are only recorded, so each test builds the
 * next activity itself from the recorded Intent.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static com.prisario.gallery.activity.AppStartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import stubs.media.SampleMedia;

/** Browsing jobs reached from the main screen: tabs, album tiles, album contents, viewer, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        // The counts checked below come from the library set up here: 10 items in the viewer, a
        // Travel album of 2 photos and 1 video.
        AppStartTest.prepareDevice(app);
    }

    /** AppConfig is process-wide and outlives one test's app: the next test starts in the default order and view. */
    @After
    public void forgetReverseOrder() {
        AppConfig.setPicReverse(false);
        // Also undoes a "By month" choice, so the next test sees the small date view and the day
        // headers.
        AppConfig.dateViewType = AppConfig.viewTypeSmall;
    }

    /** Clicks the nearest clickable view holding the shown text. */
    static void clickText(View root, String text) throws InterruptedException {
        // The text can appear after a background load, so the wait comes first. findText then runs
        // again to get the view, because the lambda only yields a boolean.
        AppStartTest.waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
        // Climbs from the matched label to its first clickable ancestor, for example a tile
        // holding the text, so the click reaches the handler of the whole item.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStartTest.waitFor(() -> true);
    }

    private MainActivity mainOnTab(int tab) throws InterruptedException {
        MainActivity main = AppStartTest.start(app);
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(tab, false);
        AppStartTest.waitFor(() -> true);
        return main;
    }

    static android.widget.EditText find(View view) {
        // Depth-first search that returns the first EditText in child order, or null if the tree
        // holds none.
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText e = find(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static void cells(View view, java.util.List<View> out) {
        // isShown leaves out cells under a hidden ancestor. A matching cell is added but not
        // searched further, and the list only grows, so every waitFor lambda clears it before
        // collecting again.
        if (view instanceof widget.ImageCellView && view.isShown()) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger down on the view's centre, held for holdMillis, then lifted. */
    static void press(View view, long holdMillis) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Both events share the down time t. The up event's time is read after idling, so the gap
        // is exactly holdMillis on the looper clock: 1000 ms reads as a long press and 50 ms as a
        // tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
        long up = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Lets callbacks posted by the gesture run before the caller reads the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    @Test
    public void longPressStartsSelectModeAndTapsAddToIt() throws Exception {
        MainActivity main = mainOnTab(0);
        View root = main.getWindow().getDecorView();
        java.util.List<View> found = new java.util.ArrayList<>();
        // At least three cells are needed because index 2 is pressed below.
        AppStartTest.waitFor(() -> { found.clear(); cells(root, found); return found.size() >= 3; });
        // The long press on the first cell enters select mode with that cell chosen. In select
        // mode, a short press on the third adds it rather than opening it.
        press(found.get(0), 1000);
        assertTrue(shown(root).contains("[1 selected]"));
        press(found.get(2), 50);
        assertTrue(shown(root).contains("[2 selected]"));
    }

    @Test
    public void tappingAPhotoOpensTheViewerOnIt() throws Exception {
        MainActivity main = mainOnTab(0);
        View root = main.getWindow().getDecorView();
        java.util.List<View> found = new java.util.ArrayList<>();
        AppStartTest.waitFor(() -> { found.clear(); cells(root, found); return found.size() >= 3; });
        // The viewer opens over the main screen holding all 10 items, and its first shown text is
        // the name of the photo it is on.
        press(found.get(2), 50);
        assertEquals(View.VISIBLE, main.previewLayout.getVisibility());
        assertEquals(10, main.previewLayout.getItems().size());
        assertTrue(shown(main.previewLayout).startsWith("[IMG_0002.jpg]"));
    }

    /** Taps the ⋮ menu, its row, the choice in the dialog the row opens, and OK. */
    private static void chooseInMoreMenu(MainActivity main, String row, String choice) throws InterruptedException {
        AppStartTest.tapMenuRow(main, row);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Both clicks look inside the newest dialog's own window, since its views are not in the
        // activity's tree.
        clickText(d.getWindow().getDecorView(), choice);
        clickText(d.getWindow().getDecorView(), "OK");
        AppStartTest.waitFor(() -> true);
    }

    @Test
    public void reverseOrderChoiceIsKept() throws Exception {
        MainActivity main = mainOnTab(0);
        chooseInMoreMenu(main, "Reverse order", "On");
        // The choice must reach both places: the stored GallerySettings value and the process-wide
        // AppConfig flag.
        assertTrue(GallerySettings.getInstance().isPicReverse());
        assertTrue(AppConfig.reverseOrder);
    }

    /** Date view "By month": photos of two days of one month come under that month's one header. */
    @Test
    public void monthViewGroupsTwoDaysOfOneMonthTogether() throws Exception {
        MainActivity main = mainOnTab(0);
        java.util.List<View> found = new java.util.ArrayList<>();
        AppStartTest.waitFor(() -> { found.clear(); cells(main.getWindow().getDecorView(), found); return found.size() >= 3; });
        View list = found.get(0);
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        // Of the three newest items (a day apart), two on different days of one month.
        app.common.DateFormatter dates = new app.common.DateFormatter(app);
        java.util.List<com.prisario.gallery.entity.ImageEntity> newest = HideDBManager.getInstance().getAllImages().subList(0, 3);
        // The three newest items are a day apart, so at most one month boundary falls among them.
        // If items 0 and 1 share a month, first is 0; otherwise the boundary lies between them and
        // items 1 and 2 share one. For example, 1 Mar, 28 Feb, 27 Feb gives first = 1.
        int first = dates.formatMonth(newest.get(0).getDateTaken())
                .equals(dates.formatMonth(newest.get(1).getDateTaken())) ? 0 : 1;
        String day1 = dates.formatDay(newest.get(first).getDateTaken());
        String day2 = dates.formatDay(newest.get(first + 1).getDateTaken());
        String month = dates.formatMonth(newest.get(first).getDateTaken());
        // Before the change, each of the two days has its own header.
        assertTrue(shown(list).contains("[" + day1 + "]") && shown(list).contains("[" + day2 + "]"));

        chooseInMoreMenu(main, "Date view", "By month");
        // The lambda needs an effectively final variable, and list was reassigned while climbing
        // to the RecyclerView.
        View photos = list;
        // After regrouping, the month header appears and neither day header is left.
        AppStartTest.waitFor(() -> shown(photos).contains("[" + month + "]"));
        assertFalse(shown(photos).contains("[" + day1 + "]"));
        assertFalse(shown(photos).contains("[" + day2 + "]"));
    }

    @Test
    public void videosTileOpensAllVideos() throws Exception {
        MainActivity main = mainOnTab(1);
        clickText(main.getWindow().getDecorView(), "Videos");
        // getNextStartedActivity removes the recorded Intent; Robolectric does not launch it, so
        // the album screen is built from it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoAlbumActivity.class.getName(), next.getComponent().getClassName());
        VideoAlbumActivity videos = Robolectric.buildActivity(VideoAlbumActivity.class, next).setup().get();
        AppStartTest.waitFor(() -> true);
        AppStartTest.waitFor(() -> shown(videos.getWindow().getDecorView()).contains("[1 video]"));
    }

    @Test
    public void albumTileOpensTheAlbumWithItsPhotos() throws Exception {
        MainActivity main = mainOnTab(1);
        View root = main.getWindow().getDecorView();
        clickText(root, "Travel");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), next.getComponent().getClassName());
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, next).setup().get();
        // The header shows the album name and then its photo count.
        AppStartTest.waitFor(() -> shown(album.getWindow().getDecorView()).startsWith("[Travel][2 photos]"));
    }

    @Test
    public void previewAllFromThePhotosMenuOpensTheViewerOnEveryItem() throws Exception {
        MainActivity main = mainOnTab(0);
        View more = main.findViewById(ResourceIds.menuMore);
        // The ⋮ button must exist before tapRowMenu opens one of its rows.
        assertNotNull(more);
        AppStartTest.tapMenuRow(main, "Preview all");
        AppStartTest.waitFor(() -> main.previewLayout.getVisibility() == View.VISIBLE); // the items load off the main thread
        assertEquals(10, main.previewLayout.getItems().size());
        // Unlike tapping a cell, "Preview all" opens the viewer on the first item.
        assertTrue(shown(main.previewLayout).startsWith("[IMG_0001.jpg]"));
    }

    @Test
    public void searchIconOpensTheSearchScreen() throws Exception {
        MainActivity main = mainOnTab(0);
        View search = main.findViewById(ResourceIds.menuSearch);
        assertNotNull(search);
        search.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        android.widget.EditText box = find(screen.getWindow().getDecorView());
        box.setText("Trav");
        // Moves the main looper's clock a second ahead after typing, before waiting for the
        // results.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        AppStartTest.waitFor(() -> true);
        // Expected text: an Albums section with 1 match and "Show all", then Travel with its 2
        // items.
        AppStartTest.waitFor(() -> shown(screen.getWindow().getDecorView()).contains("[Albums][1][Show all][Travel][2]"));
    }

    /** The device's geocoder: places north of 45 degrees are in Lauterbrunnen, the others in Nice. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.UK);
            // Takes the place of Geocoder.getFromLocation and ignores longitude and max. With the
            // coordinates used below, 43.70 gives Nice, France and 46.55 gives Lauterbrunnen,
            // Switzerland.
            place.setLocality(latitude > 45 ? "Lauterbrunnen" : "Nice");
            place.setCountryName(latitude > 45 ? "Switzerland" : "France");
            return List.of(place);
        }
    }

    /** A photo taken at a place: its GPS EXIF, as a camera writes it. */
    private static void locate(String folder, String name, double latitude, double longitude) throws Exception {
        // Writes the tag into the sample file on disk, so the location must be set before the main
        // screen scans the library.
        ExifInterface exif = new ExifInterface(SampleMedia.file(folder, name).getPath());
        exif.setLatLong(latitude, longitude);
        exif.saveAttributes();
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placesTileListsThePlacesOfPhotosWithALocation() throws Exception {
        locate("Pictures/Travel", "beach.jpg", 43.70, 7.27);
        locate("Pictures/Travel", "mountain.jpg", 46.55, 8.0);
        MainActivity main = mainOnTab(1);
        View root = main.getWindow().getDecorView();
        // The Places tile counts 2 places once both located photos are read.
        AppStartTest.waitFor(() -> shown(root).contains("[Places][2]"));
        clickText(root, "Places");
        AddressAlbumActivity places = AppStartTest.next(main, AddressAlbumActivity.class);
        // Countries, each followed by its places, with their photo counts.
        AppStartTest.waitFor(() -> shown(places.getWindow().getDecorView())
                .equals("[Places][France][1][Nice][1][Switzerland][1][Lauterbrunnen][1]"));
        clickText(places.getWindow().getDecorView(), "Nice");
        AlbumImageActivity nice = AppStartTest.next(places, AlbumImageActivity.class);
        List<View> found = new java.util.ArrayList<>();
        // The Nice album holds only beach.jpg, so exactly one cell is expected.
        AppStartTest.waitFor(() -> { found.clear(); cells(nice.getWindow().getDecorView(), found); return found.size() == 1; });
        press(found.get(0), 50);
        // Expected: the photo name, two bracketed pieces of any text, then the place. The first
        // argument puts the full shown text in the failure message.
        assertTrue(shown(nice.previewLayout), shown(nice.previewLayout).matches("\\[beach.jpg]\\[[^]]*]\\[[^]]*]\\[Nice].*"));
        // A photo without a location keeps no place: the viewer shows none.
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(0, false);
        AppStartTest.waitFor(() -> { found.clear(); cells(root, found); return !found.isEmpty(); });
        press(found.get(0), 50);
        // IMG_0001.jpg has no GPS tag, so the piece where the place goes is empty: "[]".
        assertTrue(shown(main.previewLayout), shown(main.previewLayout).matches("\\[IMG_0001.jpg]\\[[^]]*]\\[[^]]*]\\[].*"));
    }
}
