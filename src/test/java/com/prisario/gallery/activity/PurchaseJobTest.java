/*
 * Checks that an in-app lifetime purchase reported by the billing client unlocks the app at
 * startup. After that startup, BillingRegistry reports VIP, ads are off, the remove-ads screen
 * shows its VIP panel and the subscription screen offers to manage rather than subscribe. The test
 * purchase is a process-wide flag, so it is set before the device and app start and cleared after
 * each test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.album.AdController;
import app.ids.ResourceIds;
import store.BillingRegistry;

/**
 * With a purchase (a class of its own: billing state is process-wide): a lifetime
 * purchase the store reports unlocks the app (ads off, the purchase screen shows VIP).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetThePurchase() {
        // Clears the test purchase so later tests in the same process start without it.
        BillingClient.setTestPurchase("inapp", "gallerydesk_lifetime_vip", false);
    }

    @Test
    public void aReportedLifetimePurchaseTurnsAdsOffAndShowsVip() throws Exception {
        // Set before the app starts so the purchase query made during startup already sees it.
        BillingClient.setTestPurchase("inapp", "gallerydesk_lifetime_vip", true);
        AppStartTest.prepareDevice(app);
        MainActivity main = AppStartTest.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingRegistry.getInstance().isVip());
        assertFalse(AdController.enabled);

        AppStartTest.tapMenuRow(main, "Settings");
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Waits 550 ms of real time before the row tap, and the test then asserts that the click
        // was handled; the same wait comes before the subscription row.
        Thread.sleep(550);
        assertTrue(settings.findViewById(ResourceIds.removeAdsItem).performClick());
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the purchase, the VIP panel is shown in place of the purchase options.
        assertEquals(View.VISIBLE, removeAds.findViewById(ResourceIds.vipContainer).getVisibility());
        assertEquals(View.GONE, removeAds.findViewById(ResourceIds.purchaseContainer).getVisibility());

        // With the purchase, the subscription screen offers to manage it instead.
        Thread.sleep(550);
        assertTrue(settings.findViewById(ResourceIds.subscriptionItem).performClick());
        SubscriptionManagerActivity manage = Robolectric.buildActivity(SubscriptionManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, manage.findViewById(ResourceIds.manageButton).getVisibility());
        assertEquals(View.GONE, manage.findViewById(ResourceIds.subscribeButton).getVisibility());
    }
}
