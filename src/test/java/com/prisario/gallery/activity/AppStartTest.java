/*
 * Shared Robolectric helpers plus startup tests. prepareDevice installs a stub media store, shared
 * storage and a sample library, and start grants the media permissions and steps the splash
 * through to MainActivity. waitFor, findText, shown, next and tapMenuRow let other test classes
 * poll the main looper, find shown text and follow started activities. awaitBackgroundWork reaches
 * into the operation and background executors by reflection so one test's work ends before the
 * next begins. The four tests cover the main screen's tabs, leaving the splash early, denied
 * permissions and the remembered tab.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.common.GallerySettings;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.task.OperationManager;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    /**
     * The permissions that start grants; the denial test leaves them ungranted.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        prepareDevice(app);
    }

    /** The device: the media store with a small library, its shared storage, no all-files access. */
    public static void prepareDevice(Application app) {
        // Robolectric's native graphics looks its NIO buffer classes up once, on first use. Done here
        // on the test thread: a worker thread the app interrupts can fail to load them and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Registers the stub provider under the "media" authority, so the app's media store
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // MODE_IGNORED for MANAGE_EXTERNAL_STORAGE makes the app see no all-files access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The library is seeded with the current time; start later waits until 10 images are
        // counted.
        SampleMedia.addLibrary(app, System.currentTimeMillis());
    }

    /**
     * Lets the shared executor's loads and the file operations of a test end and deliver, so none runs into the
     * next test's start.
     */
    public static void awaitBackgroundWork() throws Exception {
        // Both executors are private fields read by reflection; first, an empty task is submitted
        // and waited on for up to 10 seconds behind the work already queued.
        Field operations = OperationManager.class.getDeclaredField("executor");
        operations.setAccessible(true);
        try {
            ((java.util.concurrent.ExecutorService) operations.get(OperationManager.getInstance()))
                    .submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException stillWaiting) {
            // an operation waiting on a permission answer that the test never gave
        }
        // The background pool is polled instead: up to 400 rounds of 25 ms (about 10 s) while
        // tasks are active or queued, idling the looper each round so results posted to the main
        // thread are delivered.
        Field field = executor.BackgroundExecutor.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(executor.BackgroundExecutor.getInstance());
        for (int i = 0; i < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A final idle delivers whatever the last task posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 800 times, 25 ms apart (about 20 s), idling the looper each round; the final
     * idle and assert fail the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The shown TextView under view whose text is text, or null. */
    public static TextView findText(View view, String text) {
        // Depth-first, and the first match wins; contentEquals compares against the view's
        // CharSequence, styled or not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts under root, each in brackets, in the order of the views. */
    public static String shown(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        // A hidden group is still walked, but its children then fail isShown as well and add
        // nothing.
        if (view instanceof TextView && view.isShown()) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the screen's "more" menu and taps its row with this label, as a user does. */
    public static void tapMenuRow(Activity screen, String label) throws InterruptedException {
        // The dialog in front before the tap; the wait below needs a different one, so an already
        // open dialog does not count.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Thread.sleep(550); // the screens drop taps closer than 500 ms apart (by the wall clock)
        assertTrue(screen.findViewById(ResourceIds.menuMore).performClick());
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // BrowseJobsTest.clickText then taps the label inside the new dialog's view tree.
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }
    /** The screen that from started last, asserted to be of type, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idles first so that a start posted to the main thread has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The splash, granted, waits its delay and opens the main screen, which it returns. */
    static MainActivity start(Application app) throws InterruptedException {
        shadowOf(app).grantPermissions(MEDIA);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the database holds 10 images, then idles 1.5 s of looper time so the
        // splash's delayed start fires.
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensTheFourTabsFilledFromTheMediaStore() throws Exception {
        MainActivity main = start(app);
        ViewPager pager = main.findViewById(ResourceIds.mainViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Waits for the main screen's count to reach the same 10.
        waitFor(() -> main.getSelectedCount() == 10);

        pager.setCurrentItem(1, false);
        // Tab 1 is checked by waiting for a shown text "Travel".
        waitFor(() -> findText(main.getWindow().getDecorView(), "Travel") != null);
    }

    @Test
    public void leavingTheSplashWithBackBeforeItsDelayOpensNoMainScreen() throws Exception {
        shadowOf(app).grantPermissions(MEDIA);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        // Back is pressed and the splash destroyed before the 1.5 s of looper time passes, so its
        // delayed start must not fire.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void deniedMediaPermissionsCloseTheAppWithoutOpeningTheMainScreen() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers exactly the permissions the splash asked for, each denied, under its own request
        // code.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, denied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertTrue(splash.isFinishing());
        // Every started intent is drained; any may start except one aimed at MainActivity, and an
        // intent without a component passes.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void theLastTabIsKeptForTheNextStart() throws Exception {
        MainActivity main = start(app);
        ViewPager pager = main.findViewById(ResourceIds.mainViewPager);
        pager.setCurrentItem(2, false);
        // GallerySettings must record the page as soon as it changes.
        assertEquals(2, GallerySettings.getInstance().getType());

        // A second MainActivity, built without the splash's intent, must open on page 2.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) again.findViewById(ResourceIds.mainViewPager)).getCurrentItem());
    }
}
