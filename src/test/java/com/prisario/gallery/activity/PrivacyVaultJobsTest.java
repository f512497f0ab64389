/*
 * Tests the vault itself: its album list, a private album's rename, restore-all and sort, changing
 * the PIN, the security settings, and locking again after the app leaves the foreground. Each test
 * starts with PIN 1234 (lock style 1) and the recovery question already stored, both lock-timeout
 * options off, and all-files access granted through AppOps. Each test also starts with the static
 * AppConfig.privacyEnabled flag cleared and the main screen running. hide moves photos into the
 * vault and waits for the private count to rise. lockedVault and unlockedVault open
 * PrivacyActivity from the main screen. lockStarted reads and clears the queue of started
 * activities, so each call reports only screens started since the previous call.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.common.AppConfig;
import app.util.AppHolder;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.ids.ResourceIds;
import app.prefs.SecuritySp;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

/** The vault home, a private album, security settings, re-lock after leaving. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyVaultJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startWithAPinAndAllFilesAccess() throws Exception {
        AppStartTest.prepareDevice(app);
        // The vault works on the files themselves: the user has granted all-files access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        GallerySettings.getInstance().setSafeNumberPassword("1234");
        GallerySettings.getInstance().setLockStyle(1);
        GallerySettings.getInstance().setQuestionValue("First pet?");
        GallerySettings.getInstance().setQuestionAnswer("Rex");
        // Both timeout options start off; the settings test expects the "never" choice to be
        // selected at first because of this.
        GallerySettings.getInstance().setLockImmediately(false);
        GallerySettings.getInstance().setLockWhenLeaveFolder(false);
        SecuritySp.getInstance().setKeyErrorCount(0);
        // privacyEnabled is a static flag that the tests see turn true on unlock and false on
        // leaving, so it is cleared before each test to start locked.
        AppConfig.privacyEnabled = false;
        main = AppStartTest.start(app);
    }

    /**
     * Searches the view tree depth-first and returns the first Toolbar in pre-order, or null if
     * there is none; a view that is not a ViewGroup gets no loop iterations.
     */
    static androidx.appcompat.widget.Toolbar toolbar(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.appcompat.widget.Toolbar found = toolbar(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Moves the n-th photo of the library into the vault, into the named private album (null: none). */
    private String hide(int n, String album) throws InterruptedException {
        // n indexes the library as it is now; a hidden photo leaves the library, so calling
        // hide(0, ...) three times hides three different photos.
        ImageEntity photo = HideDBManager.getInstance().getAllImages().get(n);
        String path = photo.getPath();
        // The count is read before the move so the wait can check for exactly one more private
        // item than before.
        int before = AlbumDataManager.getInstance().getPrivateCount();
        ImageActions.moveToPrivate(main, new ArrayList<>(Collections.singletonList(photo)), album, null);
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getPrivateCount() == before + 1);
        return path;
    }

    /** Whether the lock screen was among the screens started since the last look. */
    private static boolean lockStarted(Activity from) {
        boolean lock = false;
        // Reads started intents until the queue is empty, so a later call sees only newer starts;
        // intents without a component are ignored.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            lock |= started.getComponent() != null && LockActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return lock;
    }

    /** The vault, opened from the main screen, on its lock page. */
    private PrivacyActivity lockedVault() {
        com.lb.library.AndroidUtil.start(main, PrivacyActivity.class);
        return AppStartTest.next(main, PrivacyActivity.class);
    }

    private PrivacyActivity unlockedVault() throws InterruptedException {
        PrivacyActivity vault = lockedVault();
        // A wrong PIN first, checked to count as one error, so each unlocked vault also exercises
        // the error counter before the right PIN opens it.
        PrivacyJobsTest.type(vault, "4321");
        assertEquals(1, SecuritySp.getInstance().getKeyErrorCount());
        PrivacyJobsTest.type(vault, "1234");
        return vault;
    }

    @Test
    public void vaultOpensOnTheRightPinAndShowsItsAlbumWhoseItemsComeBackOnRestoreAll() throws Exception {
        String inAlbum = hide(0, "Secret");
        hide(1, null);
        PrivacyActivity vault = unlockedVault();
        View screen = vault.getWindow().getDecorView();
        // The album list loads in the background, so the test waits for the "Secret" album name to
        // be shown.
        AppStartTest.waitFor(() -> AppStartTest.findText(screen, "Secret") != null);
        assertTrue(AppConfig.privacyEnabled);

        BrowseJobsTest.clickText(screen, "Secret");
        AlbumPrivacyActivity album = AppStartTest.next(vault, AlbumPrivacyActivity.class);
        TextView title = album.findViewById(res.Ids.albumTitle);
        assertEquals("Secret", title.getText().toString());
        // The More entry is an action view, so the view itself is tapped rather than the menu
        // item.
        View more = toolbar(album.getWindow().getDecorView()).getMenu().findItem(ResourceIds.menuMore).getActionView();

        // Rename: a blank name is refused and the dialog stays; a new one, without the spaces around it, moves the album's items.
        TrashJobsTest.tap(more);
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rename album");
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(ResourceIds.main_dialog_rename_edit)).setText("  ");
        TrashJobsTest.tap(rename.findViewById(ResourceIds.dialog_button_ok));
        assertTrue(rename.isShowing());
        ((android.widget.EditText) rename.findViewById(ResourceIds.main_dialog_rename_edit)).setText(" Holiday ");
        TrashJobsTest.tap(rename.findViewById(ResourceIds.dialog_button_ok));
        AppStartTest.waitFor(() -> "Holiday".contentEquals(title.getText()));
        // Renaming moves the album's one item from the Secret bucket to Holiday.
        assertEquals(1, AlbumDataManager.getInstance().getBucketImages("Holiday").size());
        assertEquals(0, AlbumDataManager.getInstance().getBucketImages("Secret").size());

        TrashJobsTest.tap(more);
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore all");
        AppStartTest.waitFor(() -> new File(inAlbum).exists());
        // One item stays private after restore-all: the photo hidden without an album is not part
        // of this album.
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getPrivateCount() == 1);
        assertTrue(HideDBManager.getInstance().getAllImages().stream().anyMatch(e -> inAlbum.equals(e.getPath())));

        // The vault's "View as" turns the album grid into the grouped image list.
        android.view.ViewGroup content = vault.findViewById(ResourceIds.privacyListLayout);
        // Keeps the current first child so the wait below can tell when the grid view has been
        // replaced.
        View grid = content.getChildAt(0);
        TrashJobsTest.tap(toolbar(screen).getMenu().findItem(ResourceIds.menuMore).getActionView());
        BrowseJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View as");
        android.app.Dialog viewAs = ShadowDialog.getLatestDialog();
        // Choosing the off item and confirming stores AppConfig.viewAsAlbum as the vault's view
        // setting.
        TrashJobsTest.tap(viewAs.findViewById(ResourceIds.choiceOffItem));
        TrashJobsTest.tap(viewAs.findViewById(ResourceIds.dialogOk));
        assertEquals(AppConfig.viewAsAlbum, GallerySettings.getInstance().getPrivacyViewAs());
        AppStartTest.waitFor(() -> content.getChildCount() > 0 && content.indexOfChild(grid) < 0);
    }

    /** "Change password" on the lock page and in the open vault asks for the current PIN; the new one opens the vault. */
    @Test
    public void changePasswordRowsSetANewPinThatOpensTheVault() throws Exception {
        PrivacyActivity vault = lockedVault();
        AppStartTest.tapMenuRow(vault, "Change password");
        SetPasswordActivity change = AppStartTest.next(vault, SetPasswordActivity.class);
        // Both "Change password" rows open the password screen with is_change set, so it asks for
        // the current PIN first.
        assertTrue(change.getIntent().getBooleanExtra("is_change", false));
        // Current PIN, then the new PIN and its confirmation; the screen closes once they match.
        PrivacyJobsTest.type(change, "1234");
        PrivacyJobsTest.type(change, "2468");
        PrivacyJobsTest.type(change, "2468");
        assertTrue(change.isFinishing());
        // The current PIN was given there: the vault leaves its lock page, and its own row opens the same screen.
        AppStartTest.waitFor(() -> vault.findViewById(ResourceIds.lockView) == null);
        AppStartTest.tapMenuRow(vault, "Change password");
        assertTrue(AppStartTest.next(vault, SetPasswordActivity.class).getIntent().getBooleanExtra("is_change", false));

        // With lock-on-leave on, finishing the vault locks it, so the next visit starts on the
        // lock page and only the new PIN opens it.
        GallerySettings.getInstance().setLockWhenLeaveFolder(true);
        vault.finish();
        PrivacyActivity again = lockedVault();
        PrivacyJobsTest.type(again, "1234");
        // The old PIN 1234 no longer unlocks, while 2468 does.
        assertFalse(AppConfig.privacyEnabled);
        PrivacyJobsTest.type(again, "2468");
        assertTrue(AppConfig.privacyEnabled);
    }

    /** In a private album, "Sort by" -> Name -> OK shows at once what the album shows when opened again. */
    @Test
    public void sortByInAPrivateAlbumReordersTheOpenScreen() throws Exception {
        for (int i = 0; i < 3; i++) {
            hide(0, "Beach");
        }
        PrivacyActivity vault = unlockedVault();
        BrowseJobsTest.clickText(vault.getWindow().getDecorView(), "Beach");
        AlbumPrivacyActivity album = AppStartTest.next(vault, AlbumPrivacyActivity.class);
        View screen = album.getWindow().getDecorView();
        // Waits until the album's summary line shows that its photos have loaded.
        AppStartTest.waitFor(() -> AppStartTest.shown(screen).contains("photos, 1 group"));
        String before = AppStartTest.shown(screen);
        AppStartTest.tapMenuRow(album, "Sort by");
        android.app.Dialog sort = ShadowDialog.getLatestDialog();
        BrowseJobsTest.clickText(sort.getWindow().getDecorView(), "Name");
        TrashJobsTest.tap(sort.findViewById(res.Ids.dialog_ok));
        AppStartTest.waitFor(() -> !before.equals(AppStartTest.shown(screen)));
        // A new instance built from the same intent reads the stored sort order, so matching
        // screens show that the choice was saved, not just applied to the open screen.
        View reopened = Robolectric.buildActivity(AlbumPrivacyActivity.class, album.getIntent()).setup().get().getWindow().getDecorView();
        AppStartTest.waitFor(() -> AppStartTest.shown(screen).equals(AppStartTest.shown(reopened)));
    }

    @Test
    public void securitySettingsSetTheLockTimeoutStyleFingerprintAndUninstallProtection() throws Exception {
        // The shadow reports fingerprint hardware with no finger enrolled, so turning fingerprint
        // on first has to go through the settings guide.
        android.hardware.fingerprint.FingerprintManager fingerprints = app.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        PrivacyActivity vault = unlockedVault();
        AppStartTest.tapMenuRow(vault, "Security settings");
        SecuritySettingActivity settings = AppStartTest.next(vault, SecuritySettingActivity.class);
        // No finger enrolled yet: a guide to the system settings opens and nothing is switched on.
        TrashJobsTest.tap(settings.findViewById(ResourceIds.fingerprintCheck));
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialog.SettingsGuideDialog);
        assertFalse(GallerySettings.getInstance().isEnableFingerprint());
        ShadowDialog.getLatestDialog().dismiss();
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fingerprints)).setHasEnrolledFingerprints(true);
        TrashJobsTest.tap(settings.findViewById(ResourceIds.fingerprintCheck));
        assertTrue(GallerySettings.getInstance().isEnableFingerprint());
        assertTrue(settings.findViewById(ResourceIds.fingerprintCheck).isSelected());

        // With both timeout settings off, "never" is the selected choice; in this code the delayed
        // row turns on lockImmediately and the immediate row turns on lockWhenLeaveFolder.
        assertTrue(settings.findViewById(ResourceIds.timeoutNeverCheck).isSelected());
        TrashJobsTest.tap(settings.findViewById(ResourceIds.timeoutDelayedItem));
        assertTrue(GallerySettings.getInstance().isLockImmediately());
        assertTrue(settings.findViewById(ResourceIds.timeoutDelayedCheck).isSelected());
        TrashJobsTest.tap(settings.findViewById(ResourceIds.timeoutImmediateItem));
        assertTrue(GallerySettings.getInstance().isLockWhenLeaveFolder());
        assertTrue(settings.findViewById(ResourceIds.timeoutImmediateCheck).isSelected());

        // The pattern style has no pattern yet: the password screen opens and the style stays.
        TrashJobsTest.tap(settings.findViewById(ResourceIds.lockOffItem));
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GallerySettings.getInstance().getLockStyle());

        // Uninstall protection asks the system to make the app a device admin, and can be turned off.
        TrashJobsTest.tap(settings.findViewById(ResourceIds.uninstallProtectionCheck));
        TrashJobsTest.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.positiveButton));
        // After the confirm dialog, the screen asks the system to add UninstallProtectionReceiver
        // as a device admin.
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(app, UninstallProtectionReceiver.class);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The shadow marks the admin active before the result comes back, so the checkbox reflects
        // real admin state rather than the tap alone.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(settings.findViewById(ResourceIds.uninstallProtectionCheck).isSelected());
        TrashJobsTest.tap(settings.findViewById(ResourceIds.uninstallProtectionCheck));
        TrashJobsTest.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.positiveButton));
        // Turning protection off ends after a short delay; 600 ms of simulated time lets it remove
        // the admin and clear the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(settings.findViewById(ResourceIds.uninstallProtectionCheck).isSelected());
    }

    @Test
    public void aPrivateAlbumLocksAgainAfterTheAppWasInTheBackground() throws Exception {
        hide(0, "Secret");
        // lockImmediately is the setting that the background re-lock checks below depend on.
        GallerySettings.getInstance().setLockImmediately(true);
        PrivacyActivity vault = unlockedVault();
        AppStartTest.waitFor(() -> AppStartTest.findText(vault.getWindow().getDecorView(), "Secret") != null);
        BrowseJobsTest.clickText(vault.getWindow().getDecorView(), "Secret");
        shadowOf(Looper.getMainLooper()).idle();
        // The album is built from the captured intent so its lifecycle can be driven step by step.
        Intent open = shadowOf(vault).getNextStartedActivity();
        ActivityController<AlbumPrivacyActivity> album = Robolectric.buildActivity(AlbumPrivacyActivity.class, open).setup();
        // Called only to clear earlier starts from the queue, so the checks below see only new
        // ones.
        lockStarted(album.get());

        // A short trip away (under half a second) does not lock.
        album.pause().stop();
        // 300 ms away is under the half-second limit, so coming back does not lock; after 2 s away
        // it does.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        album.restart().start().resume();
        assertFalse(lockStarted(album.get()));
        album.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        album.restart().start().resume();
        assertTrue(lockStarted(album.get()));

        // With "lock when leaving", closing the vault makes the next visit start on the lock page.
        GallerySettings.getInstance().setLockWhenLeaveFolder(true);
        vault.finish();
        assertFalse(AppConfig.privacyEnabled);
        PrivacyActivity again = lockedVault();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.findViewById(ResourceIds.lockView).isShown());
        // The locked vault shows no album names until it is unlocked again.
        assertNull(AppStartTest.findText(again.getWindow().getDecorView(), "Secret"));
    }

    @Test
    public void aLockedScreenOnTopAsksForTheLockWhenTheWholeAppComesBack() throws Exception {
        GallerySettings.getInstance().setLockImmediately(true);
        com.lb.library.AndroidUtil.start(main, SecuritySettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SecuritySettingActivity> settings = Robolectric.buildActivity(SecuritySettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Back from another screen of the app: no lock.
        settings.pause().stop();
        settings.restart().resume();
        assertFalse(lockStarted(settings.get()));
        // Back after the whole app was in the background: the lock opens over the settings.
        for (Activity other : AppHolder.getInstance().getActivities()) {
            if (other != settings.get()) { // the splash and the main screen
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(other);
            }
        }
        settings.pause().stop();
        settings.restart().resume();
        assertTrue(lockStarted(settings.get()));
    }
}
