/*
 * Runs the cleaner screens on the sample library with SampleMedia.addCleanerSet added and the
 * storage-management app-op allowed. openMain grants media permissions, starts WelcomeActivity,
 * waits until all 13 images are in the database, then builds the MainActivity the splash started.
 * From there the hub is opened, and each screen a click starts is taken from the recorded Intent
 * by next. The single test checks the four hub cards, opens the similar-photo list and compresses
 * the big image through the progress screen.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.data.HideDBManager;
import app.ids.ResourceIds;
import com.prisario.gallery.module.clean.view.CleanItemView;
import stubs.media.SampleMedia;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/**
 * The cleaner hub (near-duplicate pair, compressing the big image) and the
 * similar-photo scan from Settings, on the sample library plus SampleMedia.addCleanerSet.
 */
public class CleanerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        AppStartTest.prepareDevice(app);
        // The cleaner set brings the image count to the 13 that openMain waits for.
        SampleMedia.addCleanerSet(app, System.currentTimeMillis());
        // Marks the all-files-access app-op as allowed for this app's uid and package in the
        // shadow AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private <T> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The raw Class cast lets one helper build any activity type; setup() takes it through
        // create, start and resume.
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    private MainActivity openMain() throws Exception {
        // Granted before the splash is built, so it finds the media permissions already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 13);
        // Moves the clock on so the splash has started MainActivity before next reads the recorded
        // Intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash, MainActivity.class);
    }

    private CleanMainActivity openCleaner() throws Exception {
        MainActivity main = openMain();
        CleanMainActivity.start(main);
        return next(main, CleanMainActivity.class);
    }

    @Test
    public void cleanerHubShowsThePairAndCompressesTheBigImage() throws Exception {
        CleanMainActivity hub = openCleaner();
        CleanItemView similar = hub.findViewById(ResourceIds.cleanSimilarItem);
        CleanItemView small = hub.findViewById(ResourceIds.cleanSmallItem);
        CleanItemView compress = hub.findViewById(ResourceIds.cleanCompressItem);
        CleanItemView videos = hub.findViewById(ResourceIds.cleanVideoItem);
        // All four cards must finish loading before any count or click is checked.
        AppStartTest.waitFor(() -> similar.items.size() == 3 && !small.items.isEmpty()
                && compress.items.size() == 2 && videos.items.size() == 2);
        assertEquals("2 similar photos",
                ((android.widget.TextView) similar.findViewById(ResourceIds.cleanItemCount)).getText().toString());
        File big = SampleMedia.file("Pictures/Big", "BIG_1.jpg");
        long before = big.length();
        // Precondition: the big image is at least 1 MiB, so the compression step has something to
        // shrink.
        assertTrue(before >= 1024 * 1024);

        similar.findViewById(ResourceIds.cleanItemAction).performClick();
        CleanSimilarImageActivity pairs = next(hub, CleanSimilarImageActivity.class);
        AppStartTest.waitFor(() -> ((RecyclerView) pairs.findViewById(ResourceIds.recyclerView)).getAdapter().getItemCount() == 3);

        compress.findViewById(ResourceIds.cleanItemAction).performClick();
        CleanCompressImageActivity list = next(hub, CleanCompressImageActivity.class);
        AppStartTest.waitFor(() -> ((RecyclerView) list.findViewById(ResourceIds.recyclerView)).getAdapter().getItemCount() == 2);
        // On the compress list, this button starts compression and opens the progress screen.
        list.findViewById(ResourceIds.deleteButton).performClick();
        CleanCompressImageProgressActivity progress = next(list, CleanCompressImageProgressActivity.class);
        // Done means the file got smaller and the progress screen shows its result icon. The file
        // is rewritten in place, so it still exists.
        AppStartTest.waitFor(() -> big.length() < before
                && progress.findViewById(res.Ids.resultIcon).getVisibility() == View.VISIBLE);
        assertTrue(big.exists());
    }

}
