/*
 * Single Robolectric run in native graphics mode that prepares the device through
 * AppStartTest.prepareDevice and shows the splash. It then starts the main screen through
 * AppStartTest.start and writes one PNG for the splash and one for each of the four tabs. save
 * draws the decor view into a bitmap of its laid-out size.
 */
package com.prisario.gallery.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.ids.ResourceIds;

/**
 * Starts the app the way a user does (the manifest's application, then its launcher activity) on a
 * few sample photos and a video, and saves a picture of each screen it reaches under
 * target/screens/. Run it with: mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void startAndSaveEachScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.prepareDevice(app);
        // Granted before the splash is built, and start grants the same set again.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        save(splash, "0-splash");
        MainActivity main = AppStartTest.start(app);
        ViewPager pager = main.findViewById(ResourceIds.mainViewPager);
        String[] tabs = {"photos", "albums", "stories", "home"};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i, false);
            // Twenty rounds of idle plus a 25 ms sleep, about half a second, let the tab's loads
            // deliver before its picture is taken.
            for (int wait = 0; wait < 20; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            save(main, (i + 1) + "-" + tabs[i]);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so save needs an activity that has been
        // set up and measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; PNG is lossless, so the quality value 100 is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
