/*
 * Sets up the whole process. attachBaseContext configures push notifications, and onCreate
 * publishes the singleton, builds the shared PhotoManager and initialises the utility, photo,
 * hidden-file, app-wall and ad managers. The static flags showAds, debugMode and forceUpdate are
 * plain switches that any class can read. activities is the list that BaseActivity adds to and
 * removes from, so it holds the screens that are alive between their onCreate and onDestroy.
 */
package com.samsung.photodesk.activity.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.prisario.ads.AdConfigBuilder;
import com.prisario.ads.AdManager;
import com.prisario.ads.config.AdIdBuilder;
import com.prisario.ads.core.callback.AdCallback;
import com.prisario.appwall.AppWallConfigBuilder;
import com.prisario.appwall.AppWallManager;
import com.prisario.file.hidden.manager.HiddenFileManager;
import com.prisario.push.PushConfigBuilder;
import com.prisario.push.PushManager;
import com.lb.library.AndroidUtil;
import com.lb.library.AppInfo;
import com.lb.library.DebugMode;
import com.samsung.photodesk.activity.PhotoDeskActivity;
import com.samsung.photodesk.core.PhotoCore;
import com.samsung.photodesk.core.PhotoPaths;
import com.samsung.photodesk.manager.PhotoManager;
import com.samsung.photodesk.manager.PhotoSettings;
import com.samsung.photodesk.manager.PhotoStorage;

import java.util.LinkedList;
import java.util.List;

import media.album.photo.gallery.R;

/**
 * Entry point of the application's lifecycle;
 * initialises the basic managers and libraries
 * and keeps track of the open activities.
 */
public class MyApplication extends Application {

    public static boolean showAds = true;
    public static boolean debugMode = false;
    public static boolean forceUpdate = false;

    public static PhotoManager photoManager;

    // Reference to the application
    public static MyApplication instance;

    public Context appContext;

    // Application activities
    public final List activities = new LinkedList();

    @Override
    protected void attachBaseContext(Context base) {
        // Both super.attachBaseContext and the push setup run only when PushManager reports that
        // it is not yet initialised.
        if (!PushManager.getInstance().isInitialized()) {
            super.attachBaseContext(base);
            // Five rotating notification strings, PhotoDeskActivity as the tap target, and the
            // legacy icon below Lollipop; 259200000 is the value handed to setInterval.
            PushManager.getInstance().init(this, new PushConfigBuilder()
                    .setMessageIds(new int[]{R.string.push_notification_1,
                            R.string.push_notification_2,
                            R.string.push_notification_3,
                            R.string.push_notification_4,
                            R.string.push_notification_5})
                    .setInterval(259200000L).enableSound().enableVibration().enableLights().enableAutoCancel().setLaunchActivity(PhotoDeskActivity.class).setLegacyIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP).build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else, because every BaseActivity.onCreate reaches the activity
        // list through this field, and Android creates activities only after Application.onCreate
        // returns.
        instance = this;
        appContext = getApplicationContext();

        // Set before the app-wall and ad configs read DebugMode.enabled, so both are built with
        // debug off.
        DebugMode.enabled = false;

        AppInfo.getInstance().setAppName("PhotoGalleryDesk");

        // Static and built from the application context, so the manager does not hold on to any
        // one activity.
        photoManager = new PhotoManager(appContext);

        AndroidUtil.init(appContext, 353864826, -1864312800);
        PhotoCore.getInstance().init(appContext);
        PhotoSettings.getInstance().load();
        PhotoStorage.init(appContext);
        // The hidden-file manager is initialised first and then given the photo storage root and
        // the name of its marker file.
        HiddenFileManager.getInstance().init(appContext);
        HiddenFileManager.setRootPath(PhotoPaths.Storage.rootPath);
        HiddenFileManager.setHideFileName(".hide_file");

        AppWallManager.getInstance().init(appContext, new AppWallConfigBuilder().setDebug(DebugMode.enabled).build());

        // No ad callback is passed. Each ad id is given as a name and id pair, and the same debug
        // flag is applied to the ad config.
        AdManager.getInstance((AdCallback) null).init(appContext, new AdConfigBuilder().enableBanner().enableInterstitial().enableRectangle().enableNative().enableSplash().enableExitDialog().enableGift().enablePreload().setAdIds(new AdIdBuilder()
                .setBannerId("ADMOB_BANNER_MAIN", "YOUR_ADMOB_BANNER_ID")
                .setInterstitialId("ADMOB_INTERSTITIAL_MAIN", "YOUR_ADMOB_INTERSTITIAL_ID")
                .setRectangleId("ADMOB_RECTANGLE", "YOUR_ADMOB_RECTANGLE_ID")
                .setNativeId("ADMOB_NATIVE_MAIN", "YOUR_ADMOB_NATIVE_ID")
                .addTestDevice("YOUR_TEST_DEVICE_ID")).setDebug(DebugMode.enabled));
    }
}
