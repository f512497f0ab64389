package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import app.data.HideDBManager;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.prisario.push.service.DaemonJobService;
import stubs.media.SampleMedia;

/**
 * A class of its own (the receivers register once per process, with the first main screen's
 * Application): what the main screen watches while it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHooksJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** While the main screen is open, its receivers and the app wall's package monitor are registered, and a new photo in the media store shows up. */
    @Test
    public void theMainScreenWatchesTheMediaStoreAndTheSystem() throws Exception {
        AppStartTest.prepareDevice(app);
        AppStartTest.start(app);
        boolean data = false;
        boolean locale = false;
        boolean packages = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            data |= receiver == DataChangeReceiver.getInstance();
            locale |= receiver == LocaleChangeReceiver.getInstance();
            packages |= wrapper.getIntentFilter().hasAction(android.content.Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue(data && locale && packages);

        SampleMedia.addImage(app, "DCIM/Camera", "IMG_0004.jpg", Color.DKGRAY, System.currentTimeMillis(), 80, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 11);
    }

    /** The push library's keep-alive job is declared for the job scheduler and ends as soon as it has woken the client. */
    @Test
    public void theKeepAliveJobIsAJobServiceThatEndsAtOnce() throws Exception {
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, DaemonJobService.class), 0);
        assertEquals("android.permission.BIND_JOB_SERVICE", info.permission);
        assertFalse(Robolectric.buildService(DaemonJobService.class).create().get().onStartJob(null));
    }
}
