/*
 * Plays another app asking for an image with GET_CONTENT and follows the answer back.
 * PickPhotoActivity shows tabs over a ViewPager. On its album page the Travel row is clicked,
 * which starts PickImageActivity for a result. Tapping the first image cell there ends that screen
 * with the photo's MediaStore URI, and the result is handed back by hand so the picker returns the
 * same URI to its caller. Lists are found by adapter class name and laid out by force, so that
 * their rows exist as views.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.data.HideDBManager;
import widget.ImageCellView;

/** Another app asks for a photo (GET_CONTENT); an album's photo tapped goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static View laidOutChild(RecyclerView list, int position) {
        // Measures and lays out at a fixed 1080×4000, so the LayoutManager creates rows without a
        // window. findViewByPosition still returns null for a position outside what was laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Lays out the list again for each position and returns the first row holding the name, or -1
     * if none does.
     */
    private static int positionOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = laidOutChild(list, i);
            if (row != null && AppStartTest.findText(row, name) != null) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at local point (20, 20), 50 ms apart, read as a tap. The idle then runs the
        // click the view posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoTappedInAnAlbumIsReturnedToTheCaller() throws Exception {
        AppStartTest.prepareDevice(app);
        AppStartTest.start(app);
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, ask).setup().get();
        ViewGroup pager = pick.findViewById(media.album.photo.gallery.R.id.view_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pick.findViewById(media.album.photo.gallery.R.id.tabs)).getChildAt(0);
        assertEquals("Photos", ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        // The first page is the Photos list, recognised by its adapter class.
        assertTrue(findList(pager.getChildAt(0), "gallery.adapter.CoverSelectAdapter") != null);
        ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, because the lambda cannot assign a local variable.
        RecyclerView[] albums = new RecyclerView[1];
        AppStartTest.waitFor(() -> {
            albums[0] = findList(pager, GroupPickAdapterName);
            return albums[0] != null && positionOf(albums[0], "Travel") >= 0;
        });
        laidOutChild(albums[0], positionOf(albums[0], "Travel")).performClick();

        ShadowActivity.IntentForResult open = shadowOf(pick).getNextStartedActivityForResult();
        // Travel is opened for a result with request code 5.
        assertEquals(5, open.requestCode);
        PickImageActivity images = Robolectric.buildActivity(PickImageActivity.class, open.intent).setup().get();
        RecyclerView grid = images.findViewById(media.album.photo.gallery.R.id.recycler_view);
        AppStartTest.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        ImageCellView first = null;
        // Skips positions whose views are not image cells, such as headers or rows not laid out.
        for (int i = 0; first == null && i < grid.getAdapter().getItemCount(); i++) {
            View cell = laidOutChild(grid, i);
            first = cell instanceof ImageCellView ? (ImageCellView) cell : null;
        }
        tap(first);

        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        Uri picked = shadowOf(images).getResultIntent().getData();
        // The URI sits under the external images content URI, and its id matches one of Travel's
        // two photos; the check accepts either of them.
        assertTrue(picked.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertTrue(HideDBManager.getInstance().getImageByPath(stubs.media.SampleMedia.file("Pictures/Travel", "beach.jpg").getPath())
                .getMediaId() == ContentUris.parseId(picked)
                || HideDBManager.getInstance().getImageByPath(stubs.media.SampleMedia.file("Pictures/Travel", "mountain.jpg").getPath())
                .getMediaId() == ContentUris.parseId(picked));

        // Robolectric does not deliver results between activities, so the picker is given the
        // inner screen's result directly. It must then finish with that same URI.
        shadowOf(pick).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(picked, shadowOf(pick).getResultIntent().getData());
    }

    private static final String GroupPickAdapterName = "gallery.adapter.GroupPickAdapter";

    /**
     * Matches by class name string, then searches depth-first and returns the first list found, or
     * null.
     */
    private static RecyclerView findList(View view, String adapterClass) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getName().equals(adapterClass)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
