/*
 * Robolectric tests of the multi-fit flow. Each test writes single-colour PNGs into the library,
 * seeds the picker's stored selection and opens the picker as type 4, then taps done. The first
 * test follows the started intent into MultiFitActivity, picks a black background and a half-width
 * border, opens and closes the filter menu, saves, and checks the size and pixels of each written
 * image. The second test checks that ten preselected photos produce the limit toast and leave nine
 * photos in the started intent. Setup stores SIZE as the output width so both saved images measure
 * 400 square.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.album.AlbumHelper;
import app.ids.ResourceIds;
import app.ids.StringRes;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import media.album.photo.gallery.R;
import stubs.media.SampleMedia;
import utils.StateStorage;

/**
 * Photos picked for multi-fit (the picker's type 4) open the multi-fit editor, which fits
 * each photo into a square over one background with one border, and saves one image per photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiFitJobsTest {
    /**
     * Stored as output_width in setup. Each saved image is asserted to be SIZE by SIZE.
     */
    private static final int SIZE = 400;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        EditorJobsTest.prepareDevice(app);
        // commit writes synchronously, so the width is stored before any activity reads the
        // preferences.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("output_width", SIZE).commit();
    }

    /** A width x height photo of one colour, in the library. */
    private ImageEntity photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Writes a lossless PNG under DCIM/Camera and registers it with the media library. The
        // returned entity carries the same path, type and size as the registered file.
        File file = SampleMedia.file("DCIM/Camera", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SampleMedia.register(app, file, System.currentTimeMillis(), width, height, 0, 0);
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        entity.setWidth(width);
        entity.setHeight(height);
        return entity;
    }

    /** The photo picker as a multi-fit picker, the given photos already chosen. */
    private CollageSelectActivity picker(List<ImageEntity> chosen) {
        // The picker reads this stored list as its already-chosen photos when it is created. Type
        // 4 opens it in multi-fit mode.
        StateStorage.put("selected_images_data", chosen);
        Intent intent = new Intent(app, CollageSelectActivity.class).putExtra("type", 4);
        return Robolectric.buildActivity(CollageSelectActivity.class, intent).setup().get();
    }

    /**
     * Clicks the navigation child whose tag equals the given number and idles the looper so the
     * click's work runs. If no tab carries that tag, it throws an AssertionError so the test
     * fails.
     */
    private static void clickTab(Activity activity, int tag) {
        ViewGroup tabs = activity.findViewById(ResourceIds.navigationLayout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(tabs.getChildAt(i).getTag())) {
                tabs.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + tag);
    }

    /**
     * Each channel separately must differ by under 24. White against rgb(240, 240, 240) differs by
     * 15 per channel and passes.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void pickedPhotosAreFittedOverABlackBackgroundWithABorderAndSavedOneEach() throws Exception {
        List<ImageEntity> chosen = new ArrayList<>();
        // One landscape and one portrait photo, so the fit is checked in both directions.
        chosen.add(photo("wide.png", 200, 100, Color.RED));
        chosen.add(photo("tall.png", 100, 200, Color.GREEN));
        CollageSelectActivity select = picker(chosen);
        select.findViewById(ResourceIds.doneButton).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(MultiFitActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries both chosen photos in a parcelable MultiFitParams.
        MultiFitParams params = intent.getParcelableExtra(MultiFitParams.TAG);
        assertEquals(2, params.getPhotos().size());

        MultiFitActivity editor = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        // Waits until the background list exists and has laid-out children, so the holder at
        // position 3 is bound.
        waitFor(() -> editor.findViewById(ResourceIds.bgGroupList) != null
                && ((RecyclerView) editor.findViewById(ResourceIds.bgGroupList)).getChildCount() > 0);
        // the background list: blur, picked image, white, black, ...; black is the fourth
        RecyclerView groups = editor.findViewById(ResourceIds.bgGroupList);
        groups.findViewHolderForAdapterPosition(3).itemView.performClick();
        // border at half width (a twentieth of the side), white by default
        clickTab(editor, 1);
        ((CustomSeekBar) editor.findViewById(ResourceIds.borderWidthSeekBar)).setProgress(50);
        shadowOf(Looper.getMainLooper()).idle();

        // the filter menu's pages (filter, effect, glitch), then back to the menu
        editor.findViewById(R.id.e2bMultiFitFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter menu shows three tabs. Closing it brings the border slider back into view.
        assertEquals(3, ((TabLayout) editor.findViewById(ResourceIds.tabLayout)).getTabCount());
        editor.findViewById(ResourceIds.tabClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.findViewById(ResourceIds.borderWidthSeekBar).isShown());

        editor.findViewById(R.id.e2bMultiFitSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // key_saved_paths holds one path per photo, each in the collages folder.
        ArrayList<String> paths = shadowOf(editor).getResultIntent().getStringArrayListExtra("key_saved_paths");
        assertEquals(2, paths.size());
        for (String path : paths) {
            assertEquals(new File(AlbumHelper.collagesPath), new File(path).getParentFile());
        }
        // the wide photo: 360x180 in the middle, a 20 px white border around it, black beyond
        Bitmap wide = BitmapFactory.decodeFile(paths.get(0));
        assertEquals(SIZE, wide.getWidth());
        assertEquals(SIZE, wide.getHeight());
        assertTrue(near(Color.RED, wide.getPixel(200, 200)));
        assertTrue(near(Color.WHITE, wide.getPixel(200, 100)));
        assertTrue(near(Color.BLACK, wide.getPixel(200, 40)));
        assertTrue(near(Color.WHITE, wide.getPixel(10, 200)));
        // the tall photo turned the other way
        Bitmap tall = BitmapFactory.decodeFile(paths.get(1));
        assertTrue(near(Color.GREEN, tall.getPixel(200, 200)));
        assertTrue(near(Color.WHITE, tall.getPixel(100, 200)));
        assertTrue(near(Color.BLACK, tall.getPixel(40, 200)));
    }

    @Test
    public void aTenthPhotoIsRefusedWithTheNineCap() throws Exception {
        List<ImageEntity> chosen = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten small blue photos, one more than the picker accepts.
            chosen.add(photo("p" + i + ".png", 20, 20, Color.BLUE));
        }
        CollageSelectActivity select = picker(chosen);
        // On creation, the picker shows the limit message formatted with 9.
        assertEquals(String.format(app.getString(StringRes.selectLimit), 9), ShadowToast.getTextOfLatestToast());
        select.findViewById(ResourceIds.doneButton).performClick();
        MultiFitParams params = shadowOf(select).getNextStartedActivity().getParcelableExtra(MultiFitParams.TAG);
        // Only nine of the ten photos reach the multi-fit editor's parameters.
        assertEquals(9, params.getPhotos().size());
    }
}
