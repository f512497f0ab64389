package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import app.ids.ResourceIds;
import stubs.media.MediaStoreProvider;
import stubs.media.SampleMedia;

/** Another app opens one of the library's images with ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private List<Uri> library;

    @Before
    public void putSampleMedia() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Keeps the URIs in insertion order; index 5 is beach.jpg, as the title check confirms.
        library = SampleMedia.addLibrary(app, System.currentTimeMillis());
    }

    @Test
    /** The library is known from an earlier start; the image shows among its album's, with the bars. */
    public void aViewIntentShowsTheImageWithItsAlbum() throws Exception {
        AppStartTest.start(app);
        Uri beach = library.get(5);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(beach, "image/jpeg");
        PhotoPreviewIntentActivity preview = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view).setup().get();
        ViewPager2 pager = preview.findViewById(ResourceIds.previewPager);
        // Two pages means the viewer holds beach.jpg with the other photo of its album, Travel.
        AppStartTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2);
        assertEquals("beach.jpg", ((TextView) preview.findViewById(ResourceIds.previewTitle)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(ResourceIds.previewBottomBar).getVisibility());
        assertTrue(!preview.isFinishing());
    }
}
