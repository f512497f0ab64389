package com.prisario.gallery.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import app.data.HideDBManager;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import stubs.media.SampleMedia;

/**
 * Job 73 (its own class: the receivers register once per process, with the first main screen's
 * Application): what the main screen watches while it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHooksJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** While the main screen is open, its receivers are registered and a new photo in the media store shows up. */
    @Test
    public void theMainScreenWatchesTheMediaStoreAndTheSystem() throws Exception {
        AppStartTest.prepareDevice(app);
        AppStartTest.start(app);
        boolean data = false;
        boolean locale = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            data |= receiver == DataChangeReceiver.getInstance();
            locale |= receiver == LocaleChangeReceiver.getInstance();
        }
        assertTrue(data && locale);

        SampleMedia.addImage(app, "DCIM/Camera", "IMG_0004.jpg", Color.DKGRAY, System.currentTimeMillis(), 80, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppStartTest.waitFor(() -> HideDBManager.getInstance().countImages() == 11);
    }
}
