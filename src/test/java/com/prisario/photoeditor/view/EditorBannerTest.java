/*
 * Starts the photo editor with the intent the gallery's edit action sends for a small saved photo,
 * then searches the editor's window for its banner view group. The first test lets the main looper
 * run and expects the banner to be visible, with its ad container set to the banner_photo_edit
 * position and holding nothing, because no ad is served. The second test turns the app's ads off
 * before the activity is built and expects the banner to stay GONE. AdService is a shared
 * singleton, so @After turns ads back on to keep the switch from reaching later tests.
 */
package com.prisario.photoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.io.File;

import app.ads.AdService;
import app.ids.ResourceIds;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.EditorJobsTest;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

/**
 * The photo editor's banner area asks the ad stand-in for the editor's banner placement;
 * with no ad to show it stays empty, and with the app's ads off it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent editIntent;

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // The entity's width and height below must match this 40x30 bitmap, so the editor sees a
        // consistent image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File photo = EditorJobsTest.savePhoto(app, "one.png", bitmap);
        ImageEntity entity = new ImageEntity();
        entity.setPath(photo.getPath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        entity.setWidth(40);
        entity.setHeight(30);
        // the gallery's edit action: the intent it sends
        editIntent = EditorJobsTest.editFromGallery(entity);
    }

    /**
     * AdService.getInstance() is process-wide, so the second test's setAdsEnabled(false) would
     * otherwise persist into every test that runs after it.
     */
    @After
    public void adsOn() {
        AdService.getInstance().setAdsEnabled(true);
    }

    /**
     * Searches the tree depth-first, parent before children, and returns the first
     * BannerAdsViewGroup found. It returns null when the tree has none.
     */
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
        // Runs tasks posted to the main looper during setup, such as ad load callbacks, before the
        // banner is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        BannerAdsViewGroup banner = banner(editor.getWindow().getDecorView());
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        BannerAdsContainer container = banner.findViewById(ResourceIds.banner_ads_container);
        assertEquals("banner_photo_edit", container.getPositionId());
        // With no child and zero height, the container is empty and takes no space.
        assertEquals(0, container.getChildCount());
        assertEquals(0, container.getHeight());
    }

    @Test
    public void withTheAppsAdsOffTheBannerIsGone() {
        // This is set before buildActivity so the editor already sees ads as off while it is being
        // created.
        AdService.getInstance().setAdsEnabled(false);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editIntent).setup().get();
        BannerAdsViewGroup banner = banner(editor.getWindow().getDecorView());
        // Asking the banner to show before the check means the test passes only if the banner
        // stays GONE on request, not only in its first state.
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
