/*
 * Robolectric tests that run the gallery app from its splash screen into the collage photo picker,
 * then into the grid or freestyle collage editor, and check the saved image pixel by pixel.
 * openPicker starts WelcomeActivity and waits until HideDBManager counts `media` images. It then
 * builds MainActivity from the intent the splash started, opens the Home page's Collage row and
 * builds CollageSelectActivity from the intent that choice sends. pick taps grid positions and
 * Done and returns the editor intent, which each test builds into CollageActivity or
 * FreestyleActivity. Menus are driven by laying out views at fixed sizes, with synthetic clicks
 * and drags and the main looper idled between steps. save then waits for the editor to finish with
 * RESULT_OK and decodes the written file.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.album.AlbumHelper;
import app.common.ImageActions;
import app.dialog2.RatioDialog;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.ids.StringRes;
import com.prisario.gallery.activity.AppStartTest;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.sticker.StickerView;
import adapter.PanelPagerAdapter;
import gallery.adapter.CollageImageAdapter;
import media.album.photo.gallery.R;
import stubs.media.SampleMedia;

/**
 * Picking photos for a creation, the grid collage and the freestyle collage: from the
 * gallery's collage action through the picker into the editor, and the saved image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {
    /**
     * The shared Robolectric application; the device setup, the media library and the settings all
     * go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * How many images the splash must put into the database before start() moves on; a test that
     * adds an image raises it before calling openPicker, or the wait in start() never ends.
     */
    private int media = 10;

    /**
     * Runs before every test, so each test begins with a prepared device and a freshly added
     * sample library dated now.
     */
    @Before
    public void device() {
        // Must run before the media is added, because the library and the later activities rely on
        // the device state it sets up.
        EditorJobsTest.prepareDevice(app);
        // the picker shows the photos newest first: red, green, blue, yellow, cyan, magenta, gray, black, white
        SampleMedia.addLibrary(app, System.currentTimeMillis());
    }

    /** The app from its launcher: the splash fills the gallery's database from the media store, then opens the main screen. */
    private MainActivity start() throws InterruptedException {
        // setup() takes the splash through create, start and resume, which begins filling the
        // database from the media store.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The fill runs off the main thread, so the test polls until the expected count is
        // reached; a count that never matches leaves waitFor to fail the test.
        waitFor(() -> HideDBManager.getInstance().countImages() == media);
        // Advances the paused main looper's clock by 1.5 seconds so delayed main-thread work
        // posted by the splash runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The intent the splash started; it is null if the splash has not started anything yet,
        // and building MainActivity from it then has no launch extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash's intent so it sees the same extras a real launch
        // would pass.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The picker the Home tab's "Collage" menu row opens (freestyle: the first choice, else the grid collage). */
    private CollageSelectActivity openPicker(boolean freestyle) throws InterruptedException {
        // Every picker comes from a fresh app start, so each call repeats the splash wait; the
        // first test calls this twice.
        MainActivity main = start();
        ((ViewPager) main.findViewById(ResourceIds.mainViewPager)).setCurrentItem(3, false);
        AppStartTest.tapMenuRow(main, "Collage");
        // performClick returns true only when the dialog item has a click listener, so the
        // assertion fails if the chosen row does nothing.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(freestyle ? ResourceIds.firstActionItem : ResourceIds.secondActionItem).performClick());
        // Runs the click's posted main-thread work, so the started activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the collage row opened some other screen.
        assertEquals(CollageSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The picker is built from the exact intent the dialog sent, with its extras (which
        // collage kind was chosen).
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, intent).setup().get();
        RecyclerView grid = photoGrid(picker);
        // The photo list loads asynchronously; at least nine entries must be there before pick can
        // tap positions 0 to 8.
        waitFor(() -> grid.getAdapter().getItemCount() >= 9);
        return picker;
    }

    /** The picker's photos page (the other page lists the albums). */
    static RecyclerView photoGrid(Activity picker) {
        // The pager's children are the pages themselves; every child is cast to RecyclerView, so a
        // page of any other view type would throw ClassCastException here.
        ViewGroup pager = picker.findViewById(ResourceIds.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The adapter type tells the photos page from the albums page, whichever order the
            // pager holds them in.
            if (((RecyclerView) pager.getChildAt(i)).getAdapter() instanceof CollageImageAdapter) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        // Reached only when no page uses CollageImageAdapter.
        throw new AssertionError("no photos page");
    }

    /** Taps the photos at these grid positions, then Done; the editor intent the picker sends. */
    static Intent pick(CollageSelectActivity picker, int... positions) {
        // Positions are tapped in the order given, and the editor receives the photos in that tap
        // order: pick(picker, 2, 0) yields the third photo first.
        RecyclerView grid = photoGrid(picker);
        for (int position : positions) {
            // Scrolling and idling bind a view holder for the position; without a bound holder
            // findViewHolderForAdapterPosition returns null and the click below throws.
            grid.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Done sends the selection to the editor; the returned intent is null if nothing was
        // started.
        picker.findViewById(ResourceIds.doneButton).performClick();
        // Lets the click's posted work start the editor before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Saves the editor's work; the editor closes with the written file, which is returned decoded. */
    private static Bitmap save(Activity editor, int saveId) throws InterruptedException {
        // saveId differs by editor (collageSave or freestyleSave), so one helper serves both
        // editors.
        editor.findViewById(saveId).performClick();
        // Saving writes the file off the main thread, so the test polls until the editor finishes.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The path of the written file comes back in the result extra KEY_CROP_PATH.
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // Collage output must land directly in the collages folder, not in a subfolder.
        assertEquals(new File(AlbumHelper.collagesPath), saved.getParentFile());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    /**
     * Compares colours by the sum of the absolute red, green and blue differences and ignores
     * alpha; rgb(134,134,134) against rgb(150,130,130) gives 16+4+4 = 24, under 40, and passes.
     */
    private static void assertColor(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), distance < 40);
    }

    /**
     * A four-event gesture: down at the start, a move to the midpoint, a move to the end and up
     * there, 10 ms apart; equal start and end points make it a tap, as the freestyle filter test
     * uses.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The grid choice opens CollageActivity, the freestyle choice FreestyleActivity, and the
     * picked files keep their tap order.
     */
    @Test
    public void thePickedPhotosGoToTheChosenEditorInPickOrder() throws Exception {
        // Positions 2 and 0 are picked in that order, so the intent must list the third grid photo
        // first.
        Intent intent = pick(openPicker(false), 2, 0);
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        // The grid editor's photos travel as a CollageParams parcelable under its TAG key.
        List<ImageEntity> photos = ((CollageParams) intent.getParcelableExtra(CollageParams.TAG)).getPhotos();
        assertEquals(2, photos.size());
        assertEquals("Screenshot_1.png", new File(photos.get(0).getPath()).getName());
        assertEquals("IMG_0001.jpg", new File(photos.get(1).getPath()).getName());

        // A second app start gives a fresh picker for the freestyle choice.
        intent = pick(openPicker(true), 0);
        assertEquals(FreestyleActivity.class.getName(), intent.getComponent().getClassName());
        // The freestyle editor carries its photos in FreestyleParams instead.
        assertEquals(1, ((FreestyleParams) intent.getParcelableExtra(FreestyleParams.TAG)).getPhotos().size());
    }

    @Test
    public void aTenthPhotoIsRefusedForAFreestyleCollage() throws Exception {
        // A tenth image, dated a second before now, is added before the app starts so the picker
        // lists ten photos.
        SampleMedia.addImage(app, "DCIM/Camera", "IMG_0010.jpg", Color.RED, System.currentTimeMillis() - 1000, 40, 40);
        // The splash must now find eleven images before start() moves on.
        media = 11;
        CollageSelectActivity picker = openPicker(true);
        RecyclerView grid = photoGrid(picker);
        // The freestyle picker must show ten photos so a tenth tap is possible.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // The tenth tap is refused, so Done sends only the first nine.
        Intent intent = pick(picker, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // The refusal toast is the selectLimit string formatted with the limit 9.
        assertEquals(String.format(app.getString(StringRes.selectLimit), 9), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves nine photos in the intent.
        assertEquals(9, ((FreestyleParams) intent.getParcelableExtra(FreestyleParams.TAG)).getPhotos().size());

        // the gallery's own collage action refuses more than 9 photos before the picker opens
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A mutable copy of the nine photos sent, so a tenth can be added.
        List<ImageEntity> ten = new ArrayList<>(((FreestyleParams) intent.getParcelableExtra(FreestyleParams.TAG)).getPhotos());
        // Repeating the first photo makes ten entries, one past the limit.
        ten.add(ten.get(0));
        // startFreestyleCollage returns false for ten photos, and the next assertion shows it
        // starts no activity.
        assertTrue(!ImageActions.startFreestyleCollage(main, ten));
        // Nothing was started, so the refusal happens before any picker opens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The ratio menu sets 4:3 and the frame menu adds a colour frame; the saved image shows three
     * cells, white borders and the frame at the edges.
     */
    @Test
    public void aGridCollageOfThreePhotosIsSavedInTheChosenRatio() throws Exception {
        CollageSelectActivity picker = openPicker(false);
        Intent intent = pick(picker, 0, 1, 2); // red, green, blue
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Photos load asynchronously into the collage view; all three must be in before the menus
        // are used.
        waitFor(() -> editor.getCollageView().getPhotos().size() == 3);
        // The editor's banner container must carry the collage position id.
        assertEquals("banner_collage", ((com.prisario.adv.BannerAdsContainer)
                editor.findViewById(ResourceIds.banner_ads_container)).getPositionId());

        editor.findViewById(R.id.collageToolRatio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = editor.findViewById(ResourceIds.ratioList);
        // A 3000 px wide layout gives every ratio entry a bound view holder, so position 5 can be
        // clicked without scrolling.
        ratios.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 3000, 200);
        // Picking 4:3 makes the 1080 px wide output 1080 * 3 / 4 = 810 px tall.
        ratios.findViewHolderForAdapterPosition(5).itemView.performClick(); // 4:3
        editor.findViewById(R.id.collageMenuClose).performClick();
        // a colour frame around the whole collage
        editor.findViewById(R.id.collageToolFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView frameColors = editor.findViewById(ResourceIds.frameColorList);
        frameColors.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frameColors.layout(0, 0, 3000, 200);
        // The third colour entry; its value is read back below instead of being hard-coded.
        frameColors.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Read before confirming, so the pixel checks compare against whatever colour that entry
        // sets.
        int frameColor = editor.getFrame().getColor();
        // Confirm closes the frame menu; the next assertion shows its fragment is removed.
        editor.findViewById(ResourceIds.frameConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.collageFragmentContainer));

        // The saved 4:3 image, checked at cell centres, border lines and the edges.
        Bitmap saved = save(editor, R.id.collageSave);
        // The output is 1080 px wide; with 4:3 that gives 810 px of height.
        assertEquals(1080, saved.getWidth());
        assertEquals(810, saved.getHeight());
        // two photos in the left column, the third down the right one, white borders, the frame outside
        assertColor(Color.RED, saved.getPixel(270, 202));
        assertColor(Color.GREEN, saved.getPixel(270, 607));
        // (810, 405) is the centre of the right half, filled by the third photo.
        assertColor(Color.BLUE, saved.getPixel(810, 405));
        // x 540 is the vertical border between the columns.
        assertColor(Color.WHITE, saved.getPixel(540, 405));
        // y 405 is the horizontal border between the left column's two cells.
        assertColor(Color.WHITE, saved.getPixel(270, 405));
        // Pixels 4 px from the edges fall in the outer frame.
        assertColor(frameColor, saved.getPixel(4, 405));
        assertColor(frameColor, saved.getPixel(1075, 4));
        // the picker closes after the save
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
    }

    /**
     * A template puts one photo above the other, the red one is dragged left, the background turns
     * black and a custom 2:1 ratio is set; the saved image is 1080 x 540.
     */
    @Test
    public void aFreestyleLayoutWithAPhotoMovedByTouchIsSavedInACustomRatio() throws Exception {
        Intent intent = pick(openPicker(true), 0, 1); // red, green
        FreestyleActivity editor = Robolectric.buildActivity(FreestyleActivity.class, intent).setup().get();
        // Photos load asynchronously; both must be on the canvas before touching it.
        waitFor(() -> editor.getFreeStyleView().getPhotoCount() == 2);
        View canvas = editor.getFreeStyleView();
        // The drag coordinates below are fractions of the canvas size, so it must already be laid
        // out.
        assertTrue(canvas.getWidth() > 0);
        // the layout with one photo above the other; the red one is dragged to the left
        editor.findViewById(R.id.freestyleToolTemplate).performClick();
        RecyclerView templates = editor.findViewById(ResourceIds.template_recycler);
        // The template list must hold its four entries before one is picked.
        waitFor(() -> templates.getAdapter().getItemCount() == 4);
        templates.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        templates.layout(0, 0, 3000, 400);
        // The second template stacks the two photos vertically.
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        editor.findViewById(ResourceIds.close_button).performClick();
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // Moves from (w/2, h/4), the top photo's centre, to (w/4, h/4); on a 1000 x 1000 canvas
        // that is from (500, 250) to (250, 250).
        drag(canvas, w * 0.5f, h * 0.25f, w * 0.25f, h * 0.25f);

        editor.findViewById(R.id.freestyleToolBackground).performClick();
        RecyclerView backgrounds = editor.findViewById(res.Ids.background_group_list);
        layOut(backgrounds);
        // The fifth background entry is black.
        backgrounds.findViewHolderForAdapterPosition(4).itemView.performClick(); // black
        editor.findViewById(res.Ids.btn_back).performClick();
        // a custom ratio of 2:1 from the ratio menu's dialog
        editor.findViewById(R.id.freestyleToolRatio).performClick();
        RecyclerView ratios = editor.findViewById(ResourceIds.ratio_recycler);
        ratios.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 3000, 200);
        // The first ratio entry opens the custom ratio dialog, looked up below by its class name
        // tag.
        ratios.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a fragment, so its views are reached through the fragment manager's view.
        View dialog = editor.getSupportFragmentManager().findFragmentByTag(RatioDialog.class.getSimpleName()).getView();
        ((TextView) dialog.findViewById(ResourceIds.editWidth)).setText("2");
        ((TextView) dialog.findViewById(ResourceIds.editHeight)).setText("1");
        // Confirming 2:1 makes the 1080 px wide output 540 px tall.
        dialog.findViewById(ResourceIds.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read at quarter points of the 1080 x 540 image.
        Bitmap saved = save(editor, R.id.freestyleSave);
        assertEquals(1080, saved.getWidth());
        assertEquals(540, saved.getHeight());
        // The dragged red photo's centre, now at a quarter of the width and a quarter of the
        // height: (270, 135).
        assertColor(Color.RED, saved.getPixel(270, 135));
        // The green photo stays centred across the width in the lower half: (540, 405).
        assertColor(Color.GREEN, saved.getPixel(540, 405));
        // The top right and bottom left corners show the black background.
        assertColor(Color.BLACK, saved.getPixel(1000, 100));
        assertColor(Color.BLACK, saved.getPixel(5, 535));
    }

    /**
     * Fixed 3000 x 200 layout so every item of a horizontal strip gets a bound view holder before
     * it is looked up by position.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 200);
    }

    /** The filter strip: the group tab (its first filter comes into view), then the filter. */
    private static void pickFilter(Activity editor, int groupList, int filterList, int group, int filter) {
        // Lists are passed by id because the grid and freestyle editors name them differently.
        RecyclerView groups = editor.findViewById(groupList);
        layOut(groups);
        // Picking the group first scrolls the filter strip to that group's filters.
        groups.findViewHolderForAdapterPosition(group).itemView.performClick();
        RecyclerView filters = editor.findViewById(filterList);
        layOut(filters);
        // The filter strip is laid out again after the group tap so the filter position has a
        // holder.
        filters.findViewHolderForAdapterPosition(filter).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mono on both photos plus brightness at its maximum; the borders must stay white.
     */
    @Test
    public void theFilterMenuTurnsTheWholeGridCollageMonoAndBrighter() throws Exception {
        Intent intent = pick(openPicker(false), 0, 1); // red, green
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        waitFor(() -> editor.getCollageView().getPhotos().size() == 2);
        // the filter menu opens on its filter tab (effect and glitch beside it)
        editor.findViewById(R.id.collageToolFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter menu has three tabs: filter, effect and glitch.
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) editor.findViewById(ResourceIds.tabLayout)).getTabCount());
        // Group 9, entry 27 is "Mono".
        pickFilter(editor, ResourceIds.filterGroupRecycler, ResourceIds.filterRecycler, 9, 27); // "Mono"
        // The filter's strength bar appears once a filter is chosen.
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.filterSeekBarLayout).getVisibility());
        // the effect tab: brightness (its first adjustment) dragged to the right end
        ((com.google.android.material.tabs.TabLayout) editor.findViewById(ResourceIds.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The brightness bar is laid out at 1000 x 60 so the drag from x 500 to 1000 runs from its
        // middle to its right end.
        View brightness = editor.findViewById(R.id.e2bEffectSeekBar);
        brightness.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        brightness.layout(0, 0, 1000, 60);
        drag(brightness, 500, 30, 1000, 30);
        editor.findViewById(R.id.collageMenuClose).performClick();

        // The saved two-cell image, checked at the left and right cell centres and the border
        // between them.
        Bitmap saved = save(editor, R.id.collageSave);
        // side by side, each photo in its grey (the luminance of red and of green) brightened by 80; the borders stay white
        int w = saved.getWidth();
        int h = saved.getHeight();
        // Mono turns red into 54 (the freestyle test checks that value), and 54 + 80 = 134.
        assertColor(Color.rgb(134, 134, 134), saved.getPixel(w / 4, h / 2));
        // Green's grey plus 80 passes 255 and clamps to white.
        assertColor(Color.rgb(255, 255, 255), saved.getPixel(w * 3 / 4, h / 2));
        // The centre border stays white; the filter changes the photos only.
        assertColor(Color.WHITE, saved.getPixel(w / 2, h / 2));
    }

    @Test
    public void aFilterOnTheTouchedFreestylePhotoLeavesTheOtherAsItWas() throws Exception {
        // The filter and the border go to the selected photo only; the green one must come out
        // unchanged.
        Intent intent = pick(openPicker(true), 0, 1); // red, green
        FreestyleActivity editor = Robolectric.buildActivity(FreestyleActivity.class, intent).setup().get();
        waitFor(() -> editor.getFreeStyleView().getPhotoCount() == 2);
        View canvas = editor.getFreeStyleView();
        // A snapshot of the items, so the red item can be found and compared after later changes.
        List<com.prisario.photoeditor.view.freestyle.FreeStyleView.Item> items = new ArrayList<>(editor.getFreeStyleView().getItems());
        // a tap on the first (red) photo selects it; the filter then acts on it alone
        float x = items.get(0).getCenterX() * canvas.getWidth();
        float y = items.get(0).getCenterY() * canvas.getHeight();
        // Equal start and end points make the drag a tap, which selects the item under it.
        drag(canvas, x, y, x, y);
        assertEquals(items.get(0), editor.getFreeStyleView().getSelection());
        editor.findViewById(R.id.freestyleToolFilter).performClick();
        // The freestyle editor's filter lists use other ids, but "Mono" is again group 9, entry
        // 27.
        pickFilter(editor, ResourceIds.filter_group_recycler, ResourceIds.filter_recycler, 9, 27); // "Mono"
        editor.findViewById(R.id.e1cFreestyleFilterClose).performClick();
        // Closing the filter menu hides its strength bar.
        assertEquals(View.GONE, editor.findViewById(ResourceIds.filter_seek_bar_layout).getVisibility());
        // a black border on the same photo, from the border menu's swatches
        editor.findViewById(R.id.freestyleToolBorder).performClick();
        RecyclerView swatches = editor.findViewById(res.Ids.opacity_list);
        layOut(swatches);
        // The fourth swatch is black.
        swatches.findViewHolderForAdapterPosition(3).itemView.performClick(); // black
        editor.findViewById(res.Ids.btn_close).performClick();
        // The border colour is stored on the touched item.
        assertEquals(Color.BLACK, items.get(0).getStyleColor());

        Bitmap saved = save(editor, R.id.freestyleSave);
        int black = 0;
        // Samples every second pixel on both axes, a quarter of the image.
        for (int py = 0; py < saved.getHeight(); py += 2) {
            for (int px = 0; px < saved.getWidth(); px += 2) {
                // Counts a sample as border when red plus green stays under 40; blue is ignored,
                // the red and green photos never pass, and only dark pixels do.
                black += Color.red(saved.getPixel(px, py)) + Color.green(saved.getPixel(px, py)) < 40 ? 1 : 0;
            }
        }
        // More than 500 dark samples show that a border was drawn.
        assertTrue("black border pixels: " + black, black > 500);
        // The red photo's centre is grey 54 after Mono, found by scaling the stored centre
        // fractions to the saved size.
        assertColor(Color.rgb(54, 54, 54), saved.getPixel(Math.round(items.get(0).getCenterX() * saved.getWidth()),
                Math.round(items.get(0).getCenterY() * saved.getHeight())));
        // The untouched green photo keeps its colour.
        assertColor(Color.GREEN, saved.getPixel(Math.round(items.get(1).getCenterX() * saved.getWidth()),
                Math.round(items.get(1).getCenterY() * saved.getHeight())));
    }

    /** A grid collage of the red and the green photo (side by side, 1:1), loaded. */
    private CollageActivity redGreenCollage() throws Exception {
        // Positions 0 and 1 are the red and green photos.
        Intent intent = pick(openPicker(false), 0, 1);
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        waitFor(() -> editor.getCollageView().getPhotos().size() == 2);
        return editor;
    }

    /** Drags a slider from its middle to its right end (its maximum). */
    private static void slideToEnd(View bar) {
        // Laying the bar out 1000 px wide puts its middle at x 500 and its end at x 1000 for the
        // drag.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        drag(bar, 500, 30, 1000, 30);
    }

    /**
     * Border, blur and shape sliders at their maximum; the wide border shows the blurred red photo
     * behind, and cells get round corners.
     */
    @Test
    public void theEffectMenuWidensTheBorderBlursThePhotoBehindAndRoundsTheCells() throws Exception {
        CollageActivity editor = redGreenCollage();
        // Border opens the effect menu on its border tab (ratio, border, blur, shape)
        editor.findViewById(R.id.collageToolBorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = editor.findViewById(ResourceIds.tabLayout);
        ViewPager pager = editor.findViewById(ResourceIds.viewPager);
        // Four tabs: ratio, border, blur and shape; the menu opens on index 1, border.
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, pager.getCurrentItem());
        // Tabs 1 to 3 are border, blur and shape; tab 0, ratio, is left alone.
        for (int tab = 1; tab <= 3; tab++) { // border, blur, shape: each slider to its end
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            // The first child of each page's content view is its slider.
            slideToEnd(((ViewGroup) ((PanelPagerAdapter) pager.getAdapter()).getPage(tab).getContentView()).getChildAt(0));
        }
        editor.findViewById(R.id.collageMenuClose).performClick();

        Bitmap saved = save(editor, R.id.collageSave);
        // The 1:1 collage is 1080 x 1080.
        assertEquals(1080, saved.getHeight());
        // the border is 108 px now (it was 22): left of the green cell it shows the blurred red photo, not white
        assertColor(Color.RED, saved.getPixel(560, 540));
        // x 50 is in the outer left border, which also shows the background.
        assertColor(Color.RED, saved.getPixel(50, 540));
        assertColor(Color.GREEN, saved.getPixel(783, 540));
        assertColor(Color.RED, saved.getPixel(300, 540));
        // round ends: the green cell's corner shows the background
        assertColor(Color.RED, saved.getPixel(962, 118));
        assertColor(Color.GREEN, saved.getPixel(783, 300));
    }

    /** The mean colour of the 20 x 20 pixels from (x, y), and how far the darkest and lightest rows' red lie apart. */
    private static int[] mean(Bitmap bitmap, int x, int y) {
        // Longs hold the sums: 400 pixels of at most 255 each.
        long r = 0, g = 0, b = 0;
        int min = 255, max = 0;
        for (int py = y; py < y + 20; py++) {
            for (int px = x; px < x + 20; px++) {
                int c = bitmap.getPixel(px, py);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
            // Only the column at x is sampled for the spread, one pixel per row.
            min = Math.min(min, Color.blue(bitmap.getPixel(x, py)));
            max = Math.max(max, Color.blue(bitmap.getPixel(x, py)));
        }
        // Dividing by 400 (20 x 20) gives the mean of each channel.
        return new int[]{(int) (r / 400), (int) (g / 400), (int) (b / 400), max - min};
    }

    /**
     * The yellow photo is added as a layer and gets scan lines, Mono, half opacity and an erased
     * part; the saved image is checked against the alpha actually set.
     */
    @Test
    public void aPhotoLayerOverTheCollageTakesItsFilterEffectOpacityAndBlendIntoTheSave() throws Exception {
        CollageActivity editor = redGreenCollage();
        StickerView stickerView = editor.findViewById(R.id.collageStickerView);
        // Photo: the editors' photo picker, the yellow photo tapped, comes back as a layer over the middle
        editor.findViewById(R.id.collageToolPhoto).performClick();
        // The photo tool starts the photo picker for a result; the test builds that picker from
        // the same intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        PhotoSelectActivity photos = Robolectric.buildActivity(PhotoSelectActivity.class, started.intent).setup().get();
        RecyclerView grid = photos.findViewById(R.id.photoSelectGrid);
        waitFor(() -> grid.getAdapter().getItemCount() >= 9);
        // 1000 x 3000 lays out the whole grid so every position has a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 3000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            // Each item's tag is its ImageEntity; only the file ending IMG_0003.jpg is tapped.
            if (((ImageEntity) item.getTag()).getPath().endsWith("IMG_0003.jpg")) {
                item.performClick();
            }
        }
        // A single tap picks the photo and closes the picker.
        assertTrue(photos.isFinishing());
        // The picker's result goes back to the editor, which adds the photo as a sticker
        // asynchronously.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        waitFor(() -> stickerView.getStickers().size() == 1);
        // The new layer is selected, so its toolbar shows.
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.stickerToolbar).getVisibility());

        // Adjust: the layer's effect tab; scan lines
        editor.findViewById(ResourceIds.stickerAdjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adjust replaces the toolbar with the layer panel.
        assertEquals(View.GONE, editor.findViewById(ResourceIds.stickerToolbar).getVisibility());
        RecyclerView effects = editor.findViewById(ResourceIds.effectList);
        layOut(effects);
        // Effect position 2 gives scan lines.
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.effectSeekBarLayout).getVisibility());
        // its filter tab: "Mono"
        ((TabLayout) editor.findViewById(R.id.stickerTabLayout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        pickFilter(editor, ResourceIds.filterGroupList, ResourceIds.filterList, 9, 27);
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.stickerFilterSeekBarLayout).getVisibility());
        // The effect bar turns INVISIBLE, not GONE, once a filter is chosen.
        assertEquals(View.INVISIBLE, editor.findViewById(ResourceIds.effectSeekBarLayout).getVisibility());
        editor.findViewById(R.id.stickerPanelClose).performClick();
        // Closing the panel brings the toolbar back.
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.stickerToolbar).getVisibility());

        // opacity: the bar from full to about half
        View opacity = editor.findViewById(ResourceIds.opacitySeekBar);
        opacity.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        opacity.layout(0, 0, 1000, 60);
        // From the right end (full) to the middle; the check below allows 0.3 to 0.7.
        drag(opacity, 1000, 30, 500, 30);
        // Sticker alpha is 0 to 255, scaled here to 0 to 1 for the colour formula below.
        float alpha = stickerView.getCurrentSticker().getAlpha() / 255f;
        assertTrue("alpha " + alpha, alpha > 0.3f && alpha < 0.7f);

        // Blend: a brush stroke across the layer's left part erases it there
        editor.findViewById(ResourceIds.stickerBlend).performClick();
        // Blend mode hides the panel container.
        assertEquals(View.GONE, editor.findViewById(ResourceIds.panelContainer).getVisibility());
        float w = stickerView.getWidth();
        // The stroke runs from 0.3 to 0.45 of the width at a height of 0.4 of the width.
        drag(stickerView, w * 0.3f, w * 0.4f, w * 0.45f, w * 0.4f);
        editor.findViewById(R.id.blendDone).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.panelContainer).getVisibility());
        // back closes the toolbar and drops the layer's selection; its buttons then do nothing
        editor.onBackPressed();
        assertNull(stickerView.getCurrentSticker());
        editor.findViewById(ResourceIds.stickerBlend).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(ResourceIds.panelContainer).getVisibility());

        Bitmap saved = save(editor, R.id.collageSave);
        // the layer (grey 237 of yellow, every other band darkened to 166) covers x 270..810, y 338..742
        assertColor(Color.RED, saved.getPixel(405, 432)); // erased
        // Means over 20 x 20 squares average out the scan line bands.
        int[] overRed = mean(saved, 320, 620);
        int[] overGreen = mean(saved, 740, 620);
        // 201.5 is the mean of the bands 237 and 166; at alpha 0.5 grey is round(100.75) = 101.
        int grey = Math.round(201.5f * alpha);
        // The layer at alpha over red: the red channel adds 255 * (1 - alpha); at alpha 0.5 that
        // expects (229, 101, 101).
        assertColor(Color.rgb(grey + Math.round(255 * (1 - alpha)), grey, grey), Color.rgb(overRed[0], overRed[1], overRed[2]));
        assertColor(Color.rgb(grey, grey + Math.round(255 * (1 - alpha)), grey), Color.rgb(overGreen[0], overGreen[1], overGreen[2]));
        // A blue spread above 15 down the column shows the bands survive.
        assertTrue("bands " + overRed[3], overRed[3] > 15);
        // (100, 100) is outside the layer's area, so plain red.
        assertColor(Color.RED, saved.getPixel(100, 100));
    }
}
