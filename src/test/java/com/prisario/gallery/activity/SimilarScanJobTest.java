/*
 * Runs the similar-photo scan end to end on a device where the cleaner sample set is added on top
 * of the usual sample media, giving 13 indexed images. The flow goes from the splash to the main
 * screen, then Settings, the scan screen and the result screen. The first test deletes a copy and
 * rescans with type 1. The second runs the cleaner hub's scan first and then expects the same
 * three result rows from Settings. GraphicsMode NATIVE makes Robolectric back bitmaps with real
 * native graphics instead of shadow stubs.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.data.HideDBManager;
import app.ids.ResourceIds;
import com.prisario.gallery.module.clean.view.CleanItemView;
import stubs.media.SampleMedia;

/** The similar-photo scans from Settings (types 0 and 1), also after the cleaner hub's scan, the result screen, deleting from the results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarScanJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    /**
     * Takes the next started Intent, checks that it targets type, and builds and sets up that
     * activity from it. The cast through a raw Class is unchecked; the assertEquals above is what
     * keeps it consistent. Because getNextStartedActivity removes the intent, each screen's start
     * can be taken only once.
     */
    private static <T> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    /** The device with the cleaner set, all-files access and the media permissions; the splash opens the main screen. */
    private MainActivity openMain() throws Exception {
        // Everything is in place before the splash is built: sample media, the cleaner set dated
        // now, all-files access and the media permissions. This way the splash shows no permission
        // request.
        AppStartTest.prepareDevice(app);
        SampleMedia.addCleanerSet(app, System.currentTimeMillis());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until all 13 images are indexed, the same number the scan reports later. It then
        // advances the looper 1.5 s so the splash starts the main screen.
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash, MainActivity.class);
    }

    /** Settings, then its similar-photo scan (type 0): the result screen, once it lists one group, its header and the two copies (all but the group's first selected). */
    private ScanResultActivity scanFromSettings(SettingActivity settings) throws Exception {
        // Waits 550 ms of real time so the click is not dropped by the 500 ms debounce, then lets
        // 150 ms of looper time pass so the scan screen gets started.
        Thread.sleep(550);
        assertTrue(settings.findViewById(ResourceIds.scanItem).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        NewScanActivity scan = next(settings, NewScanActivity.class);
        // The scan screen finishes itself once the scan ends. It must report all 13 photos before
        // handing over to the result screen.
        AppStartTest.waitFor(scan::isFinishing);
        assertEquals("13 photos scanned", ((android.widget.TextView) scan.findViewById(ResourceIds.scanCount)).getText().toString());
        ScanResultActivity results = next(scan, ScanResultActivity.class);
        RecyclerView list = results.findViewById(ResourceIds.recyclerView);
        // Three rows: the group's header and its two copies.
        AppStartTest.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return results;
    }

    @Test
    public void scanFromSettingsGroupsThePairAndDeletesTheCopy() throws Exception {
        MainActivity main = openMain();
        AppStartTest.tapMenuRow(main, "Settings");
        SettingActivity settings = next(main, SettingActivity.class);
        ScanResultActivity results = scanFromSettings(settings);
        RecyclerView list = results.findViewById(ResourceIds.recyclerView);
        // The similar pair in the camera folder.
        File first = SampleMedia.file("DCIM/Camera", "DUP_1.png");
        File second = SampleMedia.file("DCIM/Camera", "DUP_2.png");

        Thread.sleep(550);
        // Deleting acts on the selected rows and asks for confirmation through a dialog's positive
        // button.
        results.findViewById(ResourceIds.actionDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialog_button_positive).performClick();
        // Exactly one of the two files must remain (the != acts as an exclusive or). The index
        // drops from 13 to 12, and the result list empties.
        AppStartTest.waitFor(() -> first.exists() != second.exists());
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 12);
        AppStartTest.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(first.exists() != second.exists());
        assertEquals(12, HideDBManager.getInstance().countImages());

        // The type 1 scan (photos only) now finds no similar pair left.
        Thread.sleep(550);
        // The second scan row starts the scan with data_type 1. Because the extra's default is 0,
        // a missing extra would fail the check.
        assertTrue(settings.findViewById(ResourceIds.rescanItem).performClick());
        NewScanActivity again = next(settings, NewScanActivity.class);
        assertEquals(1, again.getIntent().getIntExtra("data_type", 0));
        AppStartTest.waitFor(again::isFinishing);
        ScanResultActivity none = next(again, ScanResultActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With one copy deleted, no similar pair is left, and the result list has no rows.
        assertEquals(0, ((RecyclerView) none.findViewById(ResourceIds.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void settingsScanAfterTheCleanerHubStillFindsThePair() throws Exception {
        MainActivity main = openMain();
        // The albums tab's "Media types" tile opens the cleaner hub, whose own scan groups the pair first.
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(1, false);
        RecyclerView albums = ShellJobsTest.grid(main.getWindow().getDecorView(), "AlbumListAdapter");
        AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() > 10);
        albums.scrollToPosition(albums.getAdapter().getItemCount() - 1);
        BrowseJobsTest.clickText(albums, "Media types");
        CleanMainActivity hub = next(main, CleanMainActivity.class);
        CleanItemView similar = hub.findViewById(ResourceIds.cleanSimilarItem);
        // The hub's similar item must list the same three entries: a header and both copies.
        AppStartTest.waitFor(() -> similar.items.size() == 3);
        hub.findViewById(ResourceIds.backButton).performClick();
        // The back button must finish the hub before Settings is opened from the main screen.
        assertTrue(hub.isFinishing());

        AppStartTest.tapMenuRow(main, "Settings");
        ScanResultActivity results = scanFromSettings(next(main, SettingActivity.class));
        // The Settings scan, run after the hub's scan, must still list the same three rows.
        assertEquals(3, ((RecyclerView) results.findViewById(ResourceIds.recyclerView)).getAdapter().getItemCount());
    }
}
