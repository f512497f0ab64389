/*
 * Tests single-photo actions that end in another screen, an outside app or the library: set as
 * wallpaper and attach, the camera button and its permission, a note plus hide and unhide in the
 * viewer, and open with for a photo sent by another app. Most tests start on the Photos tab,
 * select a sample photo through the adapter's SelectionManager, and fire a MenuItem2 or a view
 * click. They then check the intent sent, the bitmaps recorded by WallpaperShadow, or the library
 * rows in HideDBManager.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;

import app.album.SelectionManager;
import app.data.HideDBManager;
import app.gallery.page.ImageListPage2;
import app.ids.ResourceIds;
import app.ids.StringRes;
import app.menu.MenuItem2;
import media.album.photo.gallery.R;
import res.Ids;
import stubs.media.SampleMedia;

/** Set as wallpaper and attach, open with, the camera, hide and notes. */
@RunWith(RobolectricTestRunner.class)
public class ItemIntentJobsTest extends OrganiseTestBase {

    /**
     * The selection manager sits on the page's adapter and is reached by reflection in two steps.
     */
    private static SelectionManager selection(ImageListPage2 page) throws Exception {
        return (SelectionManager) field(field(page, "adapter"), "selectManager");
    }

    /**
     * Robolectric 4.18.1's ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription (SDK 36), absent
     * from the SDK 35 jar, so WallpaperManager cannot load under it; this shadow keeps the bitmap set per screen.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Keyed by screen flag. It is static so the test can read what the activity set, which
         * also means it outlives a single test.
         */
        static final java.util.Map<Integer, android.graphics.Bitmap> set = new java.util.HashMap<>();

        @Implementation
        protected int setBitmap(android.graphics.Bitmap bitmap, android.graphics.Rect crop, boolean backup, int which) {
            // which may carry both flags. Each flag present gets the bitmap, so a home-only call
            // fills FLAG_SYSTEM and leaves FLAG_LOCK empty.
            for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                if ((which & flag) != 0) set.put(flag, bitmap);
            }
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setAsHomeWallpaperSetsThePictureAndAttachSendsTheChooser() throws Exception {
        MainActivity main = start(0);
        ImageListPage2 photos = page(main, 0);
        select(selection(photos), "Pictures/Travel", "beach.jpg");
        photos.onMenuItemClick(MenuItem2.create(StringRes.setAs), null);
        // The set-as dialog offers targets. The button with the pin-top id is the home-screen
        // choice, as the which extra asserted next shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionmenu_pin_top).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WallpaperManager.FLAG_SYSTEM, intent.getIntExtra("which", 0));
        SetWallpaperActivity wallpaper = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        // Cleared after setup so that only the apply click below can fill the map.
        WallpaperShadow.set.clear();
        wallpaper.findViewById(R.id.wallpaperApply).performClick();
        waitFor(wallpaper::isFinishing);
        android.graphics.Bitmap home = WallpaperShadow.set.get(WallpaperManager.FLAG_SYSTEM);
        assertTrue(home.getWidth() > home.getHeight()); // beach.jpg: a cyan 200 x 150 picture
        // The centre pixel must be near pure cyan, with red under 16 and green and blue above 240,
        // leaving a margin rather than exact values.
        int pixel = home.getPixel(home.getWidth() / 2, home.getHeight() / 2);
        assertTrue(android.graphics.Color.red(pixel) < 16 && android.graphics.Color.green(pixel) > 240 && android.graphics.Color.blue(pixel) > 240);
        // Home only, so the lock screen gets no bitmap.
        assertEquals(null, WallpaperShadow.set.get(WallpaperManager.FLAG_LOCK));
        assertEquals(app.getString(R.string.j2_wallpaper_set), ShadowToast.getTextOfLatestToast());

        select(selection(photos), "Pictures/Travel", "beach.jpg");
        photos.onMenuItemClick(MenuItem2.create(StringRes.setAs), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent attach = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void cameraButtonAsksForTheCameraOpensItAndTakesInTheNewPhoto() throws Exception {
        MainActivity main = start(0);
        Toolbar toolbar = (Toolbar) field(page(main, 0), "toolbar");
        // The camera sits behind the toolbar item's action view, so the click goes to that view
        // rather than to the menu item.
        toolbar.getMenu().findItem(ResourceIds.menuPermission).getActionView().performClick();
        waitFor(() -> true);
        // Without the permission, the first click only asks for CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        assertEquals(1999, code);
        // Robolectric does not answer permission requests by itself, so the grant is recorded and
        // onRequestPermissionsResult is called by hand with the request code the activity used.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> true);
        // Once granted, the activity starts the still-image camera for result.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.intent.getAction());
        assertEquals(1, camera.requestCode);

        // The camera app saves its photo; back in the gallery the library takes it in.
        SampleMedia.addImage(app, "DCIM/Camera", "IMG_0004.jpg", android.graphics.Color.RED, System.currentTimeMillis(), 40, 30);
        shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        // The library must count eleven after RESULT_OK: the ten samples plus IMG_0004.jpg.
        waitFor(() -> HideDBManager.getInstance().countImages() == 11);
    }

    @Test
    public void noteIsStoredAndTheViewerHidesAndShowsAPhoto() throws Exception {
        MainActivity main = start(0);
        ImageListPage2 photos = page(main, 0);
        String path = SampleMedia.file("DCIM/Family", "party.jpg").getPath();
        select(selection(photos), "DCIM/Family", "party.jpg");
        // The note action is reached through the enableOption string, and its dialog takes the
        // note text.
        photos.onMenuItemClick(MenuItem2.create(StringRes.enableOption), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(Ids.input_edit)).setText("Birthday");
        dialog.findViewById(Ids.dialog_ok).performClick();
        // The note is read back from the library row for party.jpg.
        waitFor(() -> "Birthday".equals(stored(path).getNote()));

        List<com.prisario.gallery.entity.ImageEntity> all = new ArrayList<>(HideDBManager.getInstance().getAllImages());
        int at = 0;
        while (!all.get(at).getPath().equals(path)) at++;
        main.showPreview(all, at, null);
        waitFor(() -> main.previewLayout.getVisibility() == View.VISIBLE);
        Thread.sleep(600); // the viewer takes a tap within 500 ms (wall clock) of the last one as a double tap
        main.previewLayout.findViewById(ResourceIds.preview_hide).performClick();
        // Hiding takes the row out of the library, ten rows down to nine. The second press below
        // must bring it back to ten.
        waitFor(() -> stored(path) == null && HideDBManager.getInstance().countImages() == 9);
        Thread.sleep(600); // the viewer takes a tap within 500 ms (wall clock) of the last one as a double tap
        main.previewLayout.findViewById(ResourceIds.preview_hide).performClick();
        waitFor(() -> stored(path) != null && HideDBManager.getInstance().countImages() == 10);
    }

    /** A photo opened from another app: "open with" sends the ACTION_VIEW chooser for that photo. */
    @Test
    public void openWithSendsTheViewChooserForTheShownPhoto() throws Exception {
        // Started for its setup only. The viewer under test is built separately from an
        // ACTION_VIEW intent carrying beach.jpg's file URI.
        start(0);
        java.io.File beach = SampleMedia.file("Pictures/Travel", "beach.jpg");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(beach), "image/jpeg");
        com.prisario.gallery.activity.PhotoPreviewIntentActivity viewer =
                Robolectric.buildActivity(com.prisario.gallery.activity.PhotoPreviewIntentActivity.class, view).setup().get();
        // entities is private. Once it is filled, the viewer has loaded the photo and the more
        // button can act.
        java.lang.reflect.Field entities = viewer.getClass().getDeclaredField("entities");
        entities.setAccessible(true);
        // Any reflection failure fails the test at once rather than counting as not ready yet.
        waitFor(() -> { try { return !((List<?>) entities.get(viewer)).isEmpty(); } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals(View.VISIBLE, viewer.findViewById(ResourceIds.previewMore).getVisibility());
        viewer.onMenuItemClick(MenuItem2.create(StringRes.openWith), null);
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent open = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertTrue(open.getData().getPath().endsWith("beach.jpg"));
    }
}
