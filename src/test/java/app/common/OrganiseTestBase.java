/*
 * Shared base for Robolectric tests that drive the gallery's organising screens. Before each test
 * it points external storage at the folder holding the public DCIM directory, prepares the device
 * through AppStartTest and empties FileProvider's static root cache; after each test it waits for
 * background work. start() runs the splash with media permissions, waits until the hide database
 * counts ten images, advances the main looper past any delayed launch and opens the main screen on
 * a tab. The static helpers read the main screen's private pages, look up stored images and albums
 * in HideDBManager, mark items selected, tap views by their text and lay views out at a fixed
 * size.
 */
package app.common;

import static com.prisario.gallery.activity.AppStartTest.findText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.album.SelectionManager;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import stubs.media.SampleMedia;

/** The device and the app's start shared by the organising tests: sample media, splash, main screen. */
abstract class OrganiseTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        // The storage root is set first, to the parent of DCIM, so media placed under DCIM sits
        // inside external storage for this test.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        com.prisario.gallery.activity.AppStartTest.prepareDevice(app);
        // Cleared after the storage root changes, so FileProvider resolves its roots against this
        // test's folder and not one cached by an earlier test.
        clearFileProviderRoots();
    }

    /** Lets the shared executor's loads of a test end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        com.prisario.gallery.activity.AppStartTest.awaitBackgroundWork();
    }

    /** FileProvider keeps the roots it read in a static cache; each test has its own storage folder. */
    private static void clearFileProviderRoots() {
        try {
            // Reads the private static field of androidx FileProvider by reflection; a static
            // field is read with a null owner.
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            // The map is cleared while holding its own lock.
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving old roots in
            // place.
            throw new AssertionError(e);
        }
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms between checks, so
     * background work gets about 5 seconds to post results; a final idle and assertion fail the
     * test if the condition still doesn't hold. waitFor(() -> true) serves as a one-shot looper
     * idle.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The splash, granted media access, opens the main screen on the given tab. */
    MainActivity start(int tab) throws Exception {
        // Granted before the splash is built, so it starts with media access already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        // Moves the main looper's clock 1.5 s ahead so a delayed launch from the splash fires
        // before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the splash's own intent, keeping whatever extras it
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getSelectedCount() >= 10);
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(tab, false);
        // Idles once so the tab switch is handled before the activity is returned.
        waitFor(() -> true);
        return main;
    }

    /**
     * Walks from the runtime class up through its superclasses so fields declared on a parent are
     * found too; the first class declaring the name wins, and NoSuchFieldException comes only when
     * none does.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    static <T> T page(MainActivity main, int tab) throws Exception {
        // Unchecked cast: the caller's T must match the page at that index of the activity's
        // private pages list, or a ClassCastException comes at the caller's assignment.
        return (T) ((List<?>) field(main, "pages")).get(tab);
    }

    /** Marks the library item stored at folder/name selected in a page's selection, as a tap in select mode does. */
    static ImageEntity select(SelectionManager selection, String folder, String name) {
        String path = SampleMedia.file(folder, name).getPath();
        // Select mode is turned on before marking, and the entity is the one read back from the
        // database for that file's path.
        selection.setSelectMode(true);
        ImageEntity e = stored(path);
        selection.setSelectedAndNotify(e, true);
        // Idles so listeners notified of the change run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return e;
    }

    static ImageEntity stored(String path) {
        // Linear scan with an exact, case-sensitive path comparison; the first match is returned,
        // or null.
        for (ImageEntity e : HideDBManager.getInstance().getAllImages()) {
            if (e.getPath().equals(path)) {
                return e;
            }
        }
        return null;
    }

    static GroupEntity album(String name) {
        // Scans the albums returned by getBucketsWithHidden(true) and returns the first whose
        // bucket name equals name, or null.
        for (GroupEntity g : HideDBManager.getInstance().getBucketsWithHidden(true)) {
            if (name.equals(g.getBucketName())) {
                return g;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view around the shown text. */
    static void clickText(View root, String text) throws InterruptedException {
        // Waits for the text to appear, then finds it again because the lambda's result isn't
        // kept.
        waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
        // Climbs from the text's view through its parents until one is clickable, so a clickable
        // ancestor has to exist below the view root.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor(() -> true);
    }

    static void layout(View view) {
        // Measures and lays out at exactly 1080 by 4000 pixels, giving the view fixed bounds for
        // tests that inspect its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
