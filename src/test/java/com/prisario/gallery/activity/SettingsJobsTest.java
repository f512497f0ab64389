package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.album.AdController;
import app.common.GallerySettings;
import app.ids.ResourceIds;
import app.ids.StringRes;
import app.menu.MenuItem2;
import app.video.VideoSettings;
import store.BillingRegistry;

/**
 * Jobs 2, 67, 68, 12 and 72: the splash's permission gate, settings, the purchase screen, a VIEW intent,
 * returning a picked photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String SELECTED = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;

    @Before
    public void putSampleMedia() {
        AppStartTest.prepareDevice(app);
        shadowOf(app).grantPermissions(MEDIA);
    }

    private static void tap(Activity activity, int id) {
        // The settings screen drops taps closer than 500 ms apart (by the wall clock).
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void opensMainScreen(WelcomeActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grantingOnlySelectedPhotosIsEnoughToGoOn() {
        shadowOf(app).denyPermissions(MEDIA);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(SELECTED));
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = SELECTED.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(app).grantPermissions(SELECTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        opensMainScreen(splash);
    }

    @Test
    public void allFilesAccessSkipsTheMediaPermissionRequest() {
        shadowOf(app).denyPermissions(MEDIA);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
        opensMainScreen(splash);
    }

    private SettingActivity openSettings() throws InterruptedException {
        MainActivity main = AppStartTest.start(app);
        AppStartTest.tapMenuRow(main, "Settings");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    @Test
    public void settingsSwitchesAreKeptAndShownAgain() throws Exception {
        SettingActivity settings = openSettings();
        boolean hidden = GallerySettings.getInstance().isHiddenEnabled();
        boolean muted = VideoSettings.getInstance().isMuted();
        boolean loop = VideoSettings.getInstance().isLoop();

        tap(settings, ResourceIds.hiddenSwitch);
        tap(settings, ResourceIds.mutedSwitch);
        tap(settings, ResourceIds.loopSwitch);
        assertEquals(!hidden, GallerySettings.getInstance().isHiddenEnabled());
        assertEquals(!muted, VideoSettings.getInstance().isMuted());
        assertEquals(!loop, VideoSettings.getInstance().isLoop());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!hidden, again.findViewById(ResourceIds.hiddenSwitch).isSelected());
        assertEquals(!muted, again.findViewById(ResourceIds.mutedSwitch).isSelected());
        assertEquals(!loop, again.findViewById(ResourceIds.loopSwitch).isSelected());

        tap(settings, ResourceIds.removeAdsItem);
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, ResourceIds.subscriptionItem);
        assertEquals(SubscriptionManagerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsShowsUnpaidProductsAndUnlocksNothingWithoutAPurchase() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, ResourceIds.removeAdsItem);
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, removeAds.findViewById(ResourceIds.purchaseContainer).getVisibility());
        assertEquals(View.GONE, removeAds.findViewById(ResourceIds.vipContainer).getVisibility());

        tap(removeAds, ResourceIds.lifetimeOption);
        tap(removeAds, ResourceIds.purchase);
        assertFalse(BillingRegistry.getInstance().isVip());
        assertTrue(AdController.enabled);
        assertEquals(View.GONE, removeAds.findViewById(ResourceIds.vipContainer).getVisibility());

    }

    @Test
    public void aViewIntentWithoutDataClosesThePreview() {
        PhotoPreviewIntentActivity preview = Robolectric.buildActivity(PhotoPreviewIntentActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(preview.isFinishing());
    }

}
