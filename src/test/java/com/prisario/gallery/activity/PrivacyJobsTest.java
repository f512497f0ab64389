/*
 * Drives the privacy features end to end under Robolectric: setting a PIN, the lock screen's
 * lockout, the recovery question, changing the PIN, hiding a photo in the vault, and the recycle
 * bin. Each test starts from the sample media that AppStartTest.prepareDevice puts in place and
 * from cleared security settings. Tests enter PINs through the static type helper, which taps the
 * keypad and advances the main looper. PrivacyVaultJobsTest reuses that helper. Every test ends by
 * waiting for the shared executor to drain.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.ImageActions;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import com.prisario.gallery.entity.ImageEntity;

import app.common.GallerySettings;
import app.ids.ResourceIds;
import app.ids.StringRes;
import app.prefs.SecuritySp;

@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        AppStartTest.prepareDevice(app);
        // Clears every stored security value so each test starts with no PIN, no recovery
        // question, lock style 0, no lock time and no counted wrong codes; tests that need a PIN
        // call setPin afterwards.
        GallerySettings.getInstance().setSafeNumberPassword("");
        GallerySettings.getInstance().setHidePassword("");
        GallerySettings.getInstance().setQuestionValue("");
        GallerySettings.getInstance().setQuestionAnswer("");
        GallerySettings.getInstance().setLockStyle(0);
        GallerySettings.getInstance().setPrivacyLockTime(0);
        SecuritySp.getInstance().setKeyErrorCount(0);
    }

    /** Taps the digits on the number keypad inside the activity and lets the 100 ms report run. */
    static void type(Activity activity, String digits) {
        // Maps each digit to its key by position, so '7' - '0' = 7 selects numberKey7; any
        // character other than 0–9 indexes outside the array and throws.
        int[] keys = {ResourceIds.numberKey0, ResourceIds.numberKey1, ResourceIds.numberKey2, ResourceIds.numberKey3,
                ResourceIds.numberKey4, ResourceIds.numberKey5, ResourceIds.numberKey6, ResourceIds.numberKey7,
                ResourceIds.numberKey8, ResourceIds.numberKey9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
        // 150 ms of simulated time is more than the 100 ms delay, so the typed code has been
        // checked before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(ResourceIds.lockMessage)).getText().toString();
    }

    @Test
    public void vaultLockPageSetsANumberPasswordAfterAMismatchedConfirm() throws Exception {
        MainActivity main = AppStartTest.start(app);
        com.lb.library.AndroidUtil.start(main, PrivacyActivity.class);
        PrivacyActivity vault = AppStartTest.next(main, PrivacyActivity.class);
        // Turning the lock switch on starts PIN setup: the first typed code is the new PIN and the
        // second is its confirmation.
        vault.findViewById(ResourceIds.lockSwitch).performClick();
        type(vault, "1234");
        // A confirmation that differs (1243 against 1234) stores nothing, and the next pair of
        // codes starts over.
        type(vault, "1243");
        assertEquals("", GallerySettings.getInstance().getSafeNumberPassword());
        assertEquals("PINs do not match. Try again", message(vault));
        type(vault, "1234");
        type(vault, "1234");
        assertEquals("1234", GallerySettings.getInstance().getSafeNumberPassword());
        // Style 1 goes with a number PIN; setPin and PrivacyVaultJobsTest set the same pair by
        // hand.
        assertEquals(1, GallerySettings.getInstance().getLockStyle());
        // The question screen that follows refuses an empty answer, then stores both.
        SetSecurityActivity question = AppStartTest.next(vault, SetSecurityActivity.class);
        ((EditText) question.findViewById(ResourceIds.questionEdit)).setText("First pet?");
        question.findViewById(ResourceIds.confirmButton).performClick();
        assertEquals(app.getString(StringRes.toastEnterPassword), ShadowToast.getTextOfLatestToast());
        assertEquals("", GallerySettings.getInstance().getQuestionAnswer());
        ((EditText) question.findViewById(ResourceIds.answerEdit)).setText("Rex");
        question.findViewById(ResourceIds.confirmButton).performClick();
        assertEquals("First pet?", GallerySettings.getInstance().getQuestionValue());
        assertEquals("Rex", GallerySettings.getInstance().getQuestionAnswer());
        assertTrue(question.isFinishing());
    }

    /**
     * Stores PIN, lock style and recovery question directly, bypassing the setup screens, for
     * tests that begin with a PIN already set.
     */
    private static void setPin(String pin) {
        GallerySettings.getInstance().setSafeNumberPassword(pin);
        GallerySettings.getInstance().setLockStyle(1);
        GallerySettings.getInstance().setQuestionValue("First pet?");
        GallerySettings.getInstance().setQuestionAnswer("Rex");
    }

    @Test
    public void lockScreenLocksOutAfterFiveWrongCodesThenOpensWithTheRightOne() throws Exception {
        setPin("1234");
        MainActivity main = AppStartTest.start(app);
        LockActivity.launch(main);
        LockActivity lock = AppStartTest.next(main, LockActivity.class);
        // Each wrong code adds one to the stored error count, so after i wrong codes the count is
        // i.
        for (int i = 1; i <= 4; i++) {
            type(lock, "0000");
            assertEquals(i, SecuritySp.getInstance().getKeyErrorCount());
        }
        // After four wrong codes the message is expected to mention one remaining try (5 − 4 = 1).
        assertTrue(message(lock), message(lock).contains("1"));
        type(lock, "0000");
        // After the fifth wrong code, one simulated second lets the lockout countdown show its
        // "seconds" text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(message(lock), message(lock).contains("seconds"));
        // During the lockout even the right PIN leaves the screen open.
        type(lock, "1234");
        assertFalse(lock.isFinishing());
        // Thirty simulated seconds end the lockout and reset the error count to zero, after which
        // the right PIN unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, SecuritySp.getInstance().getKeyErrorCount());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheRightAnswer() throws Exception {
        setPin("1234");
        MainActivity main = AppStartTest.start(app);
        LockActivity.launch(main);
        LockActivity lock = AppStartTest.next(main, LockActivity.class);
        // The lock screen's security link opens the question screen in its checking mode, where a
        // correct answer leads to a fresh PIN setup.
        lock.findViewById(ResourceIds.lockSecurity).performClick();
        SetSecurityActivity check = AppStartTest.next(lock, SetSecurityActivity.class);
        ((EditText) check.findViewById(ResourceIds.answerEdit)).setText("Max");
        check.findViewById(ResourceIds.confirmButton).performClick();
        // A wrong answer only shows a toast; the check screen stays open for another try.
        assertEquals(app.getString(StringRes.toastAnswerMismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        ((EditText) check.findViewById(ResourceIds.answerEdit)).setText("Rex");
        check.findViewById(ResourceIds.confirmButton).performClick();
        SetPasswordActivity reset = AppStartTest.next(check, SetPasswordActivity.class);
        type(reset, "5678");
        type(reset, "5678");
        assertEquals("5678", GallerySettings.getInstance().getSafeNumberPassword());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void securitySettingsChangeThePasswordOnlyAfterTheCurrentOne() throws Exception {
        setPin("1234");
        MainActivity main = AppStartTest.start(app);
        com.lb.library.AndroidUtil.start(main, SecuritySettingActivity.class);
        SecuritySettingActivity settings = AppStartTest.next(main, SecuritySettingActivity.class);
        settings.findViewById(ResourceIds.changePasswordItem).performClick();
        SetPasswordActivity change = AppStartTest.next(settings, SetPasswordActivity.class);
        // A wrong current PIN on the change screen counts as a wrong code too.
        type(change, "0000");
        assertEquals(1, SecuritySp.getInstance().getKeyErrorCount());
        type(change, "1234");
        // After the current PIN is accepted, the next two codes are the new PIN and its
        // confirmation; the mismatch (5678 against 5679) leaves 1234 stored.
        type(change, "5678");
        type(change, "5679");
        assertEquals("1234", GallerySettings.getInstance().getSafeNumberPassword());
        type(change, "5678");
        type(change, "5678");
        assertEquals("5678", GallerySettings.getInstance().getSafeNumberPassword());
        // The change screen reports success to its caller with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void hiddenPhotoMovesIntoTheVaultAfterPasswordSetupAndComesBackOnRestore() throws Exception {
        // Media permissions are granted so the splash screen can scan the sample media; the test
        // waits for all 10 images to be indexed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 10);
        // Lets the splash screen finish its delay and start the main screen, whose intent is then
        // used to build MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        ImageEntity photo = HideDBManager.getInstance().getAllImages().get(0);
        String original = photo.getPath();
        List<ImageEntity> chosen = new ArrayList<>(Collections.singletonList(photo));

        // Without a password nothing moves: the password screen opens first.
        main.deleteImagesWithTitles(new ArrayList<>(), chosen, null);
        SetPasswordActivity setup = AppStartTest.next(main, SetPasswordActivity.class);
        assertTrue(new File(original).exists());
        setup.findViewById(ResourceIds.lockSwitch).performClick();
        type(setup, "1234");
        type(setup, "1234");
        // Pausing and resuming the main screen after the PIN is set is what the test relies on to
        // carry out the hide that was waiting.
        controller.pause().resume();
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getPrivateCount() == 1);
        ImageEntity hidden = AlbumDataManager.getInstance().getImages(true).get(0);
        assertFalse(new File(original).exists());
        assertTrue(new File(hidden.getPath()).exists());
        // The vault copy keeps the photo's old path as its original path, and restore writes back
        // to that path.
        assertEquals(original, hidden.getOriginalPath());

        // A device with 4 GB free: restore refuses to start at 50 MB or less.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        ImageActions.restoreFromPrivacy(main, AlbumDataManager.getInstance().getImages(true), null);
        // Restore first asks for confirmation; tapping OK starts the background move back.
        ShadowDialog.getLatestDialog().findViewById(media.album.photo.gallery.R.id.message_dialog_ok).performClick();
        AppStartTest.waitFor(() -> new File(original).exists());
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getPrivateCount() == 0);
        assertFalse(new File(hidden.getPath()).exists());
    }

    @Test
    public void deletedPhotoWaitsInTheRecycleBinWhichRefusesAnEmptyRestore() throws Exception {
        MainActivity main = AppStartTest.start(app);
        ImageEntity photo = HideDBManager.getInstance().getAllImages().get(0);
        String original = photo.getPath();
        // moveToPublic with this single photo is expected to put it in the recycle bin: the
        // original file disappears and a trashed copy appears.
        ImageActions.moveToPublic(main, new ArrayList<>(Collections.singletonList(photo)), null, null);
        AppStartTest.waitFor(() -> AlbumDataManager.getInstance().getTrashImages().size() == 1);
        assertFalse(new File(original).exists());
        String trashed = AlbumDataManager.getInstance().getTrashImages().get(0).getPath();
        assertTrue(new File(trashed).exists());

        TrashActivity.start(main);
        // Runs the pending main-looper work so the started TrashActivity can be picked up, then
        // one simulated second lets its list load.
        shadowOf(Looper.getMainLooper()).idle();
        TrashActivity trash = AppStartTest.next(main, TrashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restore with nothing selected shows the noSelection toast and leaves the trashed file in
        // place.
        trash.findViewById(ResourceIds.restoreButton).performClick();
        assertEquals(app.getString(StringRes.noSelection), ShadowToast.getTextOfLatestToast());

        assertTrue(new File(trashed).exists());
    }
}
