/*
 * Drives the splash screen's permission gate, the settings screen, the remove-ads screen and a
 * bare VIEW launch under Robolectric, on the sample device that AppStartTest.prepareDevice builds.
 * The media permissions are granted before each test, and a test that needs the gate denies them
 * again. Tests move between screens by building the next activity from the Intent the previous one
 * recorded as started, and idle the main looper so posted work runs. Settings values are read back
 * through the GallerySettings and VideoSettings singletons and through a second SettingActivity.
 * The @After hooks drain background loads and reset AppConfig's static flags, which outlive each
 * test's Application.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.album.AdController;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.ids.ResourceIds;
import app.video.VideoSettings;
import media.album.photo.gallery.R;
import store.BillingRegistry;

/**
 * The splash's permission gate, settings, the purchase screen, a VIEW intent,
 * returning a picked photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    /**
     * The three runtime permissions granted in putSampleMedia. The splash tests deny them again,
     * which forces the permission gate to appear.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    /**
     * Robolectric's Application for the running test. The AppConfig fields reset in
     * forgetShowHiddenFiles are static, so they are not reset along with it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The partial-access permission; granting only this one must be enough for the splash to move
     * on.
     */
    private static final String SELECTED = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;

    @Before
    public void putSampleMedia() {
        // Builds the sample device first and then grants. Tests that call denyPermissions(MEDIA)
        // afterwards override this grant.
        AppStartTest.prepareDevice(app);
        shadowOf(app).grantPermissions(MEDIA);
    }

    /**
     * Sleeps 550 ms of real time so the click is not swallowed by the screen's 500 ms debounce,
     * which leaves a 50 ms margin. It then clicks and idles the looper so the listener's posted
     * work runs. The assertTrue fails when the view has no click listener, because performClick
     * returns false in that case.
     */
    private static void tap(Activity activity, int id) {
        // The settings screen drops taps closer than 500 ms apart (by the wall clock).
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            // Rethrowing as an AssertionError keeps checked exceptions out of tap's signature, so
            // callers need no throws clause for it.
            throw new AssertionError(e);
        }
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock by 1.5 s so any delayed transition the splash posts within that
     * time runs. getNextStartedActivity removes the intent it returns, so only the first activity
     * the splash started is checked here.
     */
    private static void opensMainScreen(WelcomeActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grantingOnlySelectedPhotosIsEnoughToGoOn() {
        // With all three media permissions denied, the splash has to ask for permissions. The
        // asked list must include SELECTED.
        shadowOf(app).denyPermissions(MEDIA);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(SELECTED));
        // The results array mirrors the request, with SELECTED granted and every other entry
        // denied. For example, a four-entry request with SELECTED at index 3 gives {DENIED,
        // DENIED, DENIED, GRANTED}, which is {-1, -1, -1, 0}.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = SELECTED.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Grants SELECTED on the shadow before the callback runs, so the permission state the
        // activity can query agrees with the results it is handed.
        shadowOf(app).grantPermissions(SELECTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        opensMainScreen(splash);
    }

    @Test
    public void allFilesAccessSkipsTheMediaPermissionRequest() {
        shadowOf(app).denyPermissions(MEDIA);
        // Setting the MANAGE_EXTERNAL_STORAGE app op to MODE_ALLOWED gives the app all-files
        // access. With it, the splash requests nothing at all (the last request stays null) and
        // still opens the main screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
        opensMainScreen(splash);
    }

    /**
     * Reaches Settings through the main screen's menu row. Building SettingActivity from the
     * recorded Intent keeps any extras the main screen put on it.
     */
    private SettingActivity openSettings() throws InterruptedException {
        MainActivity main = AppStartTest.start(app);
        AppStartTest.tapMenuRow(main, "Settings");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    @Test
    public void settingsSwitchesAreKeptAndShownAgain() throws Exception {
        // The keep-days row is shown only with all-files access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SettingActivity settings = openSettings();
        // Reads the starting values instead of assuming defaults, because the singletons may carry
        // values over. Each switch tap must invert the value it controls.
        boolean hidden = GallerySettings.getInstance().isHiddenEnabled();
        boolean muted = VideoSettings.getInstance().isMuted();
        boolean loop = VideoSettings.getInstance().isLoop();

        tap(settings, ResourceIds.hiddenSwitch);
        tap(settings, ResourceIds.mutedSwitch);
        tap(settings, ResourceIds.loopSwitch);
        assertEquals(!hidden, GallerySettings.getInstance().isHiddenEnabled());
        assertEquals(!muted, VideoSettings.getInstance().isMuted());
        assertEquals(!loop, VideoSettings.getInstance().isLoop());

        // The slideshow interval: a custom 7 seconds.
        tap(settings, ResourceIds.intervalItem);
        // The latest dialog is the one the interval tap just opened. Entering 7 and pressing OK
        // stores a custom interval.
        Dialog interval = ShadowDialog.getLatestDialog();
        ((EditText) interval.findViewById(ResourceIds.count_custom_edit)).setText("7");
        interval.findViewById(ResourceIds.dialog_button_ok).performClick();
        // The recycle bin's keep days: a custom 12 days.
        assertTrue(settings.findViewById(ResourceIds.scanLimitItem).isShown());
        tap(settings, ResourceIds.scanLimitItem);
        Dialog keep = ShadowDialog.getLatestDialog();
        ((EditText) keep.findViewById(R.id.custom_input_et)).setText("12");
        keep.findViewById(R.id.ok_btn).performClick();
        // The keep-days label updates asynchronously, so the test polls it with waitFor instead of
        // asserting it once.
        TextView keepDays = settings.findViewById(ResourceIds.scanLimitText);
        AppStartTest.waitFor(() -> "12 days".contentEquals(keepDays.getText()));

        // A fresh SettingActivity, built without an intent, must show the stored values again. The
        // switches report them through isSelected, and the labels read "7" and "12 days".
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!hidden, again.findViewById(ResourceIds.hiddenSwitch).isSelected());
        assertEquals(!muted, again.findViewById(ResourceIds.mutedSwitch).isSelected());
        assertEquals(!loop, again.findViewById(ResourceIds.loopSwitch).isSelected());
        assertEquals("7", ((TextView) again.findViewById(ResourceIds.intervalText)).getText().toString());
        assertEquals("12 days", ((TextView) again.findViewById(ResourceIds.scanLimitText)).getText().toString());

        // The same settings screen then has to start the remove-ads screen and the subscription
        // screen. Each getNextStartedActivity call takes the next intent in start order.
        tap(settings, ResourceIds.removeAdsItem);
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, ResourceIds.subscriptionItem);
        assertEquals(SubscriptionManagerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** AppConfig is process-wide and outlives one test's app: the next test starts with hidden files not shown. */
    @After
    public void forgetShowHiddenFiles() {
        // The switch tests flip hiddenEnabled, and the safeSwitch test flips hidePrivate.
        AppConfig.hiddenEnabled = false;
        AppConfig.hidePrivate = false;
    }

    /** "Hide private album" takes the Private album tile off the Albums tab, and a second tap brings it back. */
    @Test
    public void hidePrivateAlbumSwitchTakesTheTileOffTheAlbumsTabAndBack() throws Exception {
        // setCurrentItem with smoothScroll false jumps straight to the albums tab, page 1, without
        // animating.
        MainActivity main = AppStartTest.start(app);
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(1, false);
        RecyclerView albums = ShellJobsTest.grid(main.getWindow().getDecorView(), "AlbumListAdapter");
        // The baseline is more than ten tiles with the Private album tile present, both before any
        // switch is tapped.
        AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() > 10 && privateTileShown(albums));
        // The first pass expects the tile to be hidden (false) and the second expects it back
        // (true). Each pass opens a new settings screen, taps safeSwitch, and drives that screen
        // to destroyed before polling the grid.
        for (boolean shown : new boolean[] {false, true}) {
            AppStartTest.tapMenuRow(main, "Settings");
            ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            tap(settings.get(), ResourceIds.safeSwitch);
            settings.pause().stop().destroy();
            AppStartTest.waitFor(() -> albums.getAdapter().getItemCount() > 10 && privateTileShown(albums) == shown);
        }
    }

    private static boolean privateTileShown(RecyclerView albums) {
        // RecyclerView binds only the rows near its scroll position, so the list is scrolled to
        // its last item and laid out by the idle before its texts are searched.
        albums.scrollToPosition(albums.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return AppStartTest.findText(albums, "Private album") != null;
    }

    /** A photo hidden from the viewer comes back to the photos tab once "Show hidden files" is on. */
    @Test
    public void showHiddenFilesBringsAHiddenPhotoBackToTheLibrary() throws Exception {
        MainActivity main = AppStartTest.start(app);
        View root = main.getWindow().getDecorView();
        java.util.List<View> found = new java.util.ArrayList<>();
        // Recollects the photo cells on each poll, clearing the list first so repeated polls don't
        // pile up entries, until at least three exist.
        AppStartTest.waitFor(() -> { found.clear(); BrowseJobsTest.cells(root, found); return found.size() >= 3; });
        // A 50 ms press (a tap; long presses elsewhere use 1000) opens the third cell in the
        // preview. There the photo is hidden, and back returns to the grid, where the count the
        // test reads falls from 10 to 9.
        BrowseJobsTest.press(found.get(2), 50);
        main.previewLayout.findViewById(ResourceIds.preview_hide).performClick();
        main.onBackPressed();
        AppStartTest.waitFor(() -> main.getSelectedCount() == 9);

        AppStartTest.tapMenuRow(main, "Settings");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Turning on "Show hidden files" must bring the count back to 10.
        tap(settings.get(), ResourceIds.hiddenSwitch);
        settings.pause().stop().destroy();
        AppStartTest.waitFor(() -> main.getSelectedCount() == 10);
    }

    @Test
    public void removeAdsShowsUnpaidProductsAndUnlocksNothingWithoutAPurchase() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, ResourceIds.removeAdsItem);
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no purchase, the purchase options are visible and the VIP panel is gone.
        assertEquals(View.VISIBLE, removeAds.findViewById(ResourceIds.purchaseContainer).getVisibility());
        assertEquals(View.GONE, removeAds.findViewById(ResourceIds.vipContainer).getVisibility());

        tap(removeAds, ResourceIds.lifetimeOption);
        tap(removeAds, ResourceIds.purchase);
        // Choosing the lifetime option and tapping purchase completes no purchase here. VIP stays
        // false, ads stay enabled, and the VIP panel stays hidden.
        assertFalse(BillingRegistry.getInstance().isVip());
        assertTrue(AdController.enabled);
        assertEquals(View.GONE, removeAds.findViewById(ResourceIds.vipContainer).getVisibility());

    }

    @Test
    public void aViewIntentWithoutDataClosesThePreview() {
        // An ACTION_VIEW intent with no data URI makes the preview finish during setup.
        PhotoPreviewIntentActivity preview = Robolectric.buildActivity(PhotoPreviewIntentActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(preview.isFinishing());
    }

}
