package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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

/** Jobs 33, 34, 35 and 37 of issue 7: set as wallpaper and attach, open with, the camera, hide and notes. */
@RunWith(RobolectricTestRunner.class)
public class ItemIntentJobsTest extends OrganiseTestBase {

    private static SelectionManager selection(ImageListPage2 page) throws Exception {
        return (SelectionManager) field(field(page, "adapter"), "selectManager");
    }

    @Test
    public void setAsHomeWallpaperOpensTheWallpaperScreenWithThePictureAndAttachSendsTheChooser() throws Exception {
        MainActivity main = start(0);
        ImageListPage2 photos = page(main, 0);
        select(selection(photos), "Pictures/Travel", "beach.jpg");
        photos.onMenuItemClick(MenuItem2.create(StringRes.setAs), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.actionmenu_pin_top).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric 4.18's WallpaperManager shadow cannot load on SDK 35 (it names an SDK 36 class), so the
        // screen is checked as opened: the picture and the home screen.
        assertEquals(WallpaperManager.FLAG_SYSTEM, intent.getIntExtra("which", 0));
        assertEquals(SampleMedia.file("Pictures/Travel", "beach.jpg").getPath(),
                ((com.prisario.gallery.entity.ImageEntity) intent.getParcelableExtra("image")).getPath());
        SetWallpaperActivity wallpaper = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        assertNotNull(wallpaper.findViewById(R.id.wallpaperApply));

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
        toolbar.getMenu().findItem(ResourceIds.menuPermission).getActionView().performClick();
        waitFor(() -> true);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        assertEquals(1999, code);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> true);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.intent.getAction());
        assertEquals(1, camera.requestCode);

        // The camera app saves its photo; back in the gallery the library takes it in.
        SampleMedia.addImage(app, "DCIM/Camera", "IMG_0004.jpg", android.graphics.Color.RED, System.currentTimeMillis(), 40, 30);
        shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> HideDBManager.getInstance().countImages() == 11);
    }

    @Test
    public void noteIsStoredAndTheViewerHidesAndShowsAPhoto() throws Exception {
        MainActivity main = start(0);
        ImageListPage2 photos = page(main, 0);
        String path = SampleMedia.file("DCIM/Family", "party.jpg").getPath();
        select(selection(photos), "DCIM/Family", "party.jpg");
        photos.onMenuItemClick(MenuItem2.create(StringRes.enableOption), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(Ids.input_edit)).setText("Birthday");
        dialog.findViewById(Ids.dialog_ok).performClick();
        waitFor(() -> "Birthday".equals(stored(path).getNote()));

        List<com.prisario.gallery.entity.ImageEntity> all = new ArrayList<>(HideDBManager.getInstance().getAllImages());
        int at = 0;
        while (!all.get(at).getPath().equals(path)) at++;
        main.showPreview(all, at, null);
        waitFor(() -> main.previewLayout.getVisibility() == View.VISIBLE);
        Thread.sleep(600); // the viewer takes a tap within 500 ms (wall clock) of the last one as a double tap
        main.previewLayout.findViewById(ResourceIds.preview_hide).performClick();
        waitFor(() -> stored(path) == null && HideDBManager.getInstance().countImages() == 9);
        Thread.sleep(600); // the viewer takes a tap within 500 ms (wall clock) of the last one as a double tap
        main.previewLayout.findViewById(ResourceIds.preview_hide).performClick();
        waitFor(() -> stored(path) != null && HideDBManager.getInstance().countImages() == 10);
    }

    /** A photo opened from another app: "open with" sends the ACTION_VIEW chooser for that photo. */
    @Test
    public void openWithSendsTheViewChooserForTheShownPhoto() throws Exception {
        start(0);
        java.io.File beach = SampleMedia.file("Pictures/Travel", "beach.jpg");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(beach), "image/jpeg");
        com.prisario.gallery.activity.PhotoPreviewIntentActivity viewer =
                Robolectric.buildActivity(com.prisario.gallery.activity.PhotoPreviewIntentActivity.class, view).setup().get();
        java.lang.reflect.Field entities = viewer.getClass().getDeclaredField("entities");
        entities.setAccessible(true);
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
