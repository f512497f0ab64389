package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;

import app.data.HideDBManager;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

/** The stand-alone stories screen, opened on its own (as from outside the app); its own JVM keeps the activity count clean. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneStoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storiesScreenOpenedAloneListsStoriesAndBackOpensTheApp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SampleMedia.addLibrary(app, System.currentTimeMillis());
        Calendar noon = StoryJobsTest.noon();
        for (int i = 0; i < 3; i++) {
            SampleMedia.addImage(app, "DCIM/Camera", "YEAR_" + i + ".jpg", Color.rgb(40 * i, 90, 160),
                    noon.getTimeInMillis() + i * 60_000L, 120, 90);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);

        // The app ran once before and indexed the library; that screen is gone.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        StoryJobsTest.waitFor(() -> HideDBManager.getInstance().countImages() == 13);
        splash.pause().stop().destroy();

        MemoryActivity stories = Robolectric.buildActivity(MemoryActivity.class).setup().get();
        RecyclerView grid = StoryJobsTest.find(stories.getWindow().getDecorView(), "StoryAdapter");
        StoryJobsTest.waitFor(() -> grid.getAdapter().getItemCount() > 1);

        stories.onBackPressed();
        assertTrue(stories.isFinishing());
        Intent launched = shadowOf(stories).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), launched.getComponent().getClassName());
    }
}
