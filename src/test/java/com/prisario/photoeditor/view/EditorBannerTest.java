package com.prisario.photoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.ads.AdService;
import app.common.ImageActions;
import app.ids.ResourceIds;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

/**
 * Job 66: the photo editor's banner area asks the ad stand-in for the editor's banner placement;
 * with no ad to show it stays empty, and with the app's ads off it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent editIntent;

    @Before
    public void device() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File photo = SampleMedia.file("DCIM/Camera", "one.png");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SampleMedia.register(app, photo, System.currentTimeMillis(), 40, 30, 0, 0);
        ImageEntity entity = new ImageEntity();
        entity.setPath(photo.getPath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        entity.setWidth(40);
        entity.setHeight(30);
        // the gallery's edit action: the intent it sends
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ImageActions.editImage(main.get(), entity);
        shadowOf(Looper.getMainLooper()).idle();
        editIntent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
    }

    @After
    public void adsOn() {
        AdService.getInstance().setAdsEnabled(true);
    }

    private static BannerAdsViewGroup banner(View root) {
        if (root instanceof BannerAdsViewGroup) {
            return (BannerAdsViewGroup) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BannerAdsViewGroup found = banner(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theEditorAsksForItsBannerAndShowsNoneWithoutAnAd() {
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BannerAdsViewGroup banner = banner(editor.getWindow().getDecorView());
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        BannerAdsContainer container = banner.findViewById(ResourceIds.banner_ads_container);
        assertEquals("banner_photo_edit", container.getPositionId());
        assertEquals(0, container.getChildCount());
        assertEquals(0, container.getHeight());
    }

    @Test
    public void withTheAppsAdsOffTheBannerIsGone() {
        AdService.getInstance().setAdsEnabled(false);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editIntent).setup().get();
        BannerAdsViewGroup banner = banner(editor.getWindow().getDecorView());
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
