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
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.data.GalleryDbHelper;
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
        AppStartTest.prepareDevice(app);
    }

    /** AppConfig is process-wide and outlives one test's app: the next test starts in the default order and view. */
    @After
    public void forgetReverseOrder() {
        AppConfig.setPicReverse(false);
        AppConfig.dateViewType = AppConfig.viewTypeSmall;
    }

    /** Clicks the nearest clickable view holding the shown text. */
    static void clickText(View root, String text) throws InterruptedException {
        AppStartTest.waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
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
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
        long up = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    @Test
    public void longPressStartsSelectModeAndTapsAddToIt() throws Exception {
        MainActivity main = mainOnTab(0);
        View root = main.getWindow().getDecorView();
        java.util.List<View> found = new java.util.ArrayList<>();
        AppStartTest.waitFor(() -> { found.clear(); cells(root, found); return found.size() >= 3; });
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
        press(found.get(2), 50);
        assertEquals(View.VISIBLE, main.previewLayout.getVisibility());
        assertEquals(10, main.previewLayout.getItems().size());
        assertTrue(shown(main.previewLayout).startsWith("[IMG_0002.jpg]"));
    }

    /** Taps the ⋮ menu, its row, the choice in the dialog the row opens, and OK. */
    private static void chooseInMoreMenu(MainActivity main, String row, String choice) throws InterruptedException {
        main.findViewById(ResourceIds.menuMore).performClick();
        AppStartTest.waitFor(() -> true);
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), row);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(d.getWindow().getDecorView(), choice);
        clickText(d.getWindow().getDecorView(), "OK");
        AppStartTest.waitFor(() -> true);
    }

    @Test
    public void reverseOrderChoiceIsKept() throws Exception {
        MainActivity main = mainOnTab(0);
        chooseInMoreMenu(main, "Reverse order", "On");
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
        int first = dates.formatMonth(newest.get(0).getDateTaken())
                .equals(dates.formatMonth(newest.get(1).getDateTaken())) ? 0 : 1;
        String day1 = dates.formatDay(newest.get(first).getDateTaken());
        String day2 = dates.formatDay(newest.get(first + 1).getDateTaken());
        String month = dates.formatMonth(newest.get(first).getDateTaken());
        assertTrue(shown(list).contains("[" + day1 + "]") && shown(list).contains("[" + day2 + "]"));

        chooseInMoreMenu(main, "Date view", "By month");
        View photos = list;
        AppStartTest.waitFor(() -> shown(photos).contains("[" + month + "]"));
        assertFalse(shown(photos).contains("[" + day1 + "]"));
        assertFalse(shown(photos).contains("[" + day2 + "]"));
    }

    @Test
    public void videosTileOpensAllVideos() throws Exception {
        MainActivity main = mainOnTab(1);
        clickText(main.getWindow().getDecorView(), "Videos");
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
        AppStartTest.waitFor(() -> shown(album.getWindow().getDecorView()).startsWith("[Travel][2 photos]"));
    }

    @Test
    public void previewAllFromThePhotosMenuOpensTheViewerOnEveryItem() throws Exception {
        MainActivity main = mainOnTab(0);
        View more = main.findViewById(ResourceIds.menuMore);
        assertNotNull(more);
        more.performClick();
        AppStartTest.waitFor(() -> true);
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Preview all");
        assertEquals(View.VISIBLE, main.previewLayout.getVisibility());
        assertEquals(10, main.previewLayout.getItems().size());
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
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        AppStartTest.waitFor(() -> true);
        AppStartTest.waitFor(() -> shown(screen.getWindow().getDecorView()).contains("[Albums][1][Show all][Travel][2]"));
    }

    /** As the app stores a place it looked up: the address columns of the image's row. */
    static void putAddress(String folder, String name, String address, String country) throws Exception {
        // The library's own database (its manager is process-wide and outlives one test's app).
        java.lang.reflect.Field helper = HideDBManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("address", address);
        values.put("address_country", country);
        values.put("address_locality", address);
        ((GalleryDbHelper) helper.get(HideDBManager.getInstance())).getWritableDatabase().update("image", values, "_data = ?",
                new String[]{SampleMedia.file(folder, name).getAbsolutePath()});
    }

    @Test
    public void placesTileListsAlbumsByAddress() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        putAddress("Pictures/Travel", "beach.jpg", "Nice", "France");
        putAddress("Pictures/Travel", "mountain.jpg", "Chamonix", "France");
        putAddress("DCIM/Family", "party.jpg", "Berlin", "Germany");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppStartTest.waitFor(() -> main.getSelectedCount() == 10);
        AddressAlbumActivity places = Robolectric.buildActivity(AddressAlbumActivity.class).setup().get();
        // Countries, each followed by its places, with their photo counts.
        String want = "[Places][France][2][Chamonix][1][Nice][1][Germany][1][Berlin][1]";
        for (int i = 0; i < 100 && !want.equals(shown(places.getWindow().getDecorView())); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(want, shown(places.getWindow().getDecorView()));
    }
}
