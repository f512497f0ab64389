/*
 * Covers the support and ad paths reached from the main screen and Settings: the subscription
 * screen without a purchase, the app's behaviour when no ad ever fills, the feedback prompt
 * leading to an email chooser, the privacy policy page and an empty app wall. Screens are chained
 * through AppStartTest.next. Results are checked through SharedPreferences, the AdService
 * singleton, toasts, WebView and intent shadows, and the shadow's queue of started activities.
 * Background work is drained after each test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ads.AdService;
import app.ids.ResourceIds;
import app.ids.StringRes;
import com.prisario.privacy.PrivacyPolicyActivity;
import stubs.media.SampleMedia;

/**
 * Managing the subscription, the ads' paths when no ad fills, feedback,
 * privacy policy and app wall.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /** Lets the shared executor's loads end and deliver, so none runs into the next test's start. */
    @After
    public void drainBackgroundWork() throws Exception {
        AppStartTest.awaitBackgroundWork();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void putSampleMedia() {
        AppStartTest.prepareDevice(app);
    }

    /**
     * Same debounce handling as in the other settings tests: 550 ms of real time, the click (which
     * must have a listener), then an idle of the looper.
     */
    private static void tap(Activity activity, int id) {
        // Settings screens drop taps closer than 500 ms apart (by the wall clock).
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingActivity openSettings(MainActivity main) throws InterruptedException {
        AppStartTest.tapMenuRow(main, "Settings");
        return AppStartTest.next(main, SettingActivity.class);
    }

    @Test
    public void withoutAPurchaseTheSubscriptionScreenOffersToSubscribe() throws Exception {
        // Without a purchase, the subscribe button is shown, the manage button is hidden and the
        // terms stay collapsed until their toggle is clicked. Subscribe must then start
        // RemoveAdsActivity.
        SettingActivity settings = openSettings(AppStartTest.start(app));
        tap(settings, ResourceIds.subscriptionItem);
        SubscriptionManagerActivity manage = AppStartTest.next(settings, SubscriptionManagerActivity.class);
        assertEquals(View.VISIBLE, manage.findViewById(ResourceIds.subscribeButton).getVisibility());
        assertEquals(View.GONE, manage.findViewById(ResourceIds.manageButton).getVisibility());
        assertEquals(View.GONE, manage.findViewById(ResourceIds.termsContent).getVisibility());
        manage.findViewById(ResourceIds.termsToggle).performClick();
        assertEquals(View.VISIBLE, manage.findViewById(ResourceIds.termsContent).getVisibility());
        manage.findViewById(ResourceIds.subscribeButton).performClick();
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    /** Start, native and exit ads never fill: the app goes on, exits, and a VIEW launch turns ads back on. */
    @Test
    public void withNoAdTheAppGoesOnAndAViewLaunchTurnsAdsBackOn() throws Exception {
        MainActivity main = AppStartTest.start(app);
        // The start interstitial "closed" at once: that counted as an app open.
        assertEquals(1, app.getSharedPreferences("billing_preference", Context.MODE_PRIVATE)
                .getInt("billing_app_open_count", 0));
        SettingActivity settings = openSettings(main);
        // With no ad to show, tapping the ad row leaves the settings screen open.
        tap(settings, ResourceIds.adItem);
        assertFalse(settings.isFinishing());

        // Back on the main screen finishes it and turns ads off.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(AdService.getInstance().isAdsEnabled());

        // This VIEW intent carries a real file URI and an image/jpeg type, unlike the data-less
        // intent that makes the preview finish. Its setup alone turns ads back on.
        Robolectric.buildActivity(PhotoPreviewIntentActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(SampleMedia.file("Download", "poster.jpg")),
                        "image/jpeg")).setup();
        assertTrue(AdService.getInstance().isAdsEnabled());
    }

    /** The third request shows the rating prompt; "report" opens the feedback screen, which sends an email. */
    @Test
    public void feedbackPromptLeadsToAFeedbackEmail() throws Exception {
        // Seeds the request count at 2 so that this start is the third request. commit() writes
        // synchronously, so the value is stored before the main screen reads it.
        app.getSharedPreferences("feedback_preference", Context.MODE_PRIVATE).edit().putInt("feedback_requests", 2).commit();
        MainActivity main = AppStartTest.start(app);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button is the prompt's "report" choice, and it must start the feedback
        // screen.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityFeedback feedback = AppStartTest.next(main, ActivityFeedback.class);

        // The screenshot strip's add tile asks for a picture.
        androidx.recyclerview.widget.RecyclerView strip = feedback.findViewById(ResourceIds.recyclerView);
        // Measures and lays out the strip by hand at 1080 × 300. A RecyclerView has no children
        // until layout, so getChildAt(0) would otherwise return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.getChildAt(0).findViewById(ResourceIds.previewAdd).performClick();
        assertEquals(12309, shadowOf(feedback).getNextStartedActivityForResult().requestCode);

        // Sending with an empty message shows the feedbackEmpty toast instead of starting
        // anything.
        feedback.findViewById(ResourceIds.feedbackSend).performClick();
        assertEquals(app.getString(StringRes.feedbackEmpty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(ResourceIds.feedbackContent)).setText("The grid is too small");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        feedback.findViewById(ResourceIds.feedbackSend).performClick();
        // A one-element array serves as a mutable slot, because the lambda can only capture
        // effectively final variables. Each poll drains the started-for-result queue and drops
        // entries until it finds request code 12310.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] chooser = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        AppStartTest.waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult started;
                    chooser[0] == null && (started = shadowOf(feedback).getNextStartedActivityForResult()) != null; ) {
                chooser[0] = started.requestCode == 12310 ? started : null;
            }
            return chooser[0] != null;
        });
        // The chooser wraps the real email intent in EXTRA_INTENT. That intent must be
        // SEND_MULTIPLE, have the expected recipient first, and carry the typed text at the start
        // of its body.
        Intent email = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("The grid is too small"));
    }

    @Test
    public void privacyPolicyOpensItsPageAndAnEmptyAppWallSaysSo() throws Exception {
        SettingActivity settings = openSettings(AppStartTest.start(app));
        tap(settings, ResourceIds.privacyPolicyItem);
        PrivacyPolicyActivity policy = AppStartTest.next(settings, PrivacyPolicyActivity.class);
        // The policy screen builds its WebView into the layout, so the WebView is found by walking
        // the window's views. Its last loaded URL must be the app's policy page.
        WebView page = findWebView(policy.getWindow().getDecorView());
        assertEquals("https://privacy.example/gallery/AppPrivacy.html", shadowOf(page).getLastLoadedUrl());

        tap(settings, ResourceIds.appWallItem);
        // With no apps to list, the app wall row only shows the appWallEmpty toast.
        assertEquals(app.getString(StringRes.appWallEmpty), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first, pre-order search that returns the first WebView in child order, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
