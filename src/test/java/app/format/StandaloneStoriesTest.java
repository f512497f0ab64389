/*
 * Robolectric test that the stories screen works when opened directly. It reuses StoryJobsTest to
 * put three year-ago photos on the device, runs the splash until thirteen images are indexed and
 * then destroys it, opens MemoryActivity alone, waits for its story grid to list stories, and
 * expects back to finish the screen and start WelcomeActivity.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.HideDBManager;

/** The stand-alone stories screen, opened on its own (as from outside the app); its own JVM keeps the activity count clean. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneStoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storiesScreenOpenedAloneListsStoriesAndBackOpensTheApp() throws Exception {
        StoryJobsTest.putYearAgoStory(app, 3, 40, 120, 90);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);

        // The app ran once before and indexed the library; that screen is gone.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        StoryJobsTest.waitFor(() -> HideDBManager.getInstance().countImages() == 13);
        // Taking the splash through pause, stop and destroy leaves no app screen open when the
        // stories screen starts.
        splash.pause().stop().destroy();

        MemoryActivity stories = Robolectric.buildActivity(MemoryActivity.class).setup().get();
        RecyclerView grid = StoryJobsTest.find(stories.getWindow().getDecorView(), "StoryAdapter");
        // The adapter holds one item beyond the stories, so more than one item means at least one
        // story is listed.
        StoryJobsTest.waitFor(() -> grid.getAdapter().getItemCount() > 1);

        stories.onBackPressed();
        assertTrue(stories.isFinishing());
        Intent launched = shadowOf(stories).getNextStartedActivity();
        // Back from a screen opened alone is expected to launch the splash.
        assertEquals(WelcomeActivity.class.getName(), launched.getComponent().getClassName());
    }
}
