/*
 * Drives the editor and the resource shop end to end under Robolectric with native graphics, and
 * checks the outcome in saved bitmaps or in files under LibraryPaths.DOWNLOAD_DIR. Each test opens
 * the editor on a 200x100 red photo and reaches the shop through the frame tool or the canvas
 * tool. It then clicks list items, polls with waitFor until a download shows as done, and hands
 * each shop result back to the activity that started it with receiveResult. Before each test,
 * LibraryPaths is pointed at a freshly started ResourceServer and the download folder is emptied.
 * After each test, the one file the refusal test blocks is served again. Shared helpers find views
 * by id across a whole tree, open the shop on a tab or a group's detail page, and measure text
 * width by scanning pixels.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.BgGroupAdapter;
import app.ids.ResourceIds;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.editor.fit.FitView;
import editor.EditorConfig;
import media.album.photo.gallery.R;
import resource.LibraryPaths;
import stubs.server.ResourceServer;

/**
 * The resource shop, opened from the editor's frame tool, downloads each kind of resource
 * from the resource server stand-in, marks it downloaded and hands the pick back; the downloaded
 * frame is drawn into the saved photo, a downloaded background group fills the canvas tool's
 * background, a font downloaded from the canvas tool's text tab draws its text. Once the server
 * refuses a file of a group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written in device() before every test and opened by openEditor, so each test edits its own
     * fresh copy.
     */
    private File photo;

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // A solid red 200x100 bitmap. The canvas test later waits for the current width to differ
        // from 200, which shows the canvas result has replaced this photo.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        photo = EditorJobsTest.savePhoto(app, "two.png", bitmap);
        // Shop lists and downloads in every test of this class resolve against the server started
        // on this data folder.
        LibraryPaths.setServer(ResourceServer.start(new File("stubs/stubs/server/data")));
        delete(new File(LibraryPaths.DOWNLOAD_DIR)); // the folder is fixed per process: nothing downloaded yet
    }

    /**
     * Deletes depth first because File.delete only removes an empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion, so calling this on a
     * folder that does not exist does nothing.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The refused file is served again for the next test of this class (the server lives on). */
    @After
    public void serveAll() {
        // The path must be the same one passed to ResourceServer.refuse in the refusal test. This
        // runs after every test, including those that refused nothing.
        ResourceServer.allow("sticker/Shapes/2.png");
    }

    /** Every view under root with this id, in layout order. */
    private static List<View> find(View root, int id) {
        // Pre-order walk: a view is added before its children, and children are visited in index
        // order. That is why get(0) is the first match on screen.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The editor opened from the gallery's edit action on the photo. */
    private PhotoEditorActivity openEditor() throws InterruptedException {
        return EditorJobsTest.openEditor(photo);
    }

    /**
     * The view of whichever tool fragment currently sits in editorFragmentContainer. It throws a
     * NullPointerException if no tool is open.
     */
    private static View toolView(PhotoEditorActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer).getView();
    }

    /** The frame tool's shop button: the shop it starts (for a result), on the page of type. */
    private static ShadowActivity.IntentForResult openShopFromFrameTool(PhotoEditorActivity editor) {
        // The frame tool is opened only when no tool fragment is showing. On later rounds the
        // already open frame tool is reused, and the final frame save relies on it still being
        // there.
        if (editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer) == null) {
            ViewGroup tools = editor.findViewById(R.id.editorTools);
            for (int i = 0; i < tools.getChildCount(); i++) {
                // Tools are matched by their tag against the boxed TOOL_FRAME constant, and every
                // matching child is clicked.
                if (Integer.valueOf(EditorConfig.TOOL_FRAME).equals(tools.getChildAt(i).getTag())) {
                    tools.getChildAt(i).performClick();
                }
            }
            // Lets the fragment transaction run, so toolView finds the tool's view.
            shadowOf(Looper.getMainLooper()).idle();
        }
        toolView(editor).findViewById(ResourceIds.shopButton).performClick();
        // Takes, and removes from the shadow's queue, the most recent start-for-result. The
        // request intent is kept so the result can be routed back later.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static ShopActivity shop(ShadowActivity.IntentForResult started, int page) {
        // Robolectric never launches a started activity by itself, so the shop is built from the
        // captured intent. setup() takes it through create, start, resume and visible.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
        ((ViewGroup) shop.findViewById(R.id.shopTabs)).getChildAt(page).performClick();
        // Lets the tab's page fragment attach before page() reads shopContainer.
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    private static View page(ShopActivity shop) {
        Fragment fragment = shop.getSupportFragmentManager().findFragmentById(R.id.shopContainer);
        // Null until the fragment has a view, which is why callers idle the looper first.
        return fragment.getView();
    }

    /** A group page (stickers, decorations, backgrounds): its group, downloaded on its own page. */
    private static ShopDetailsActivity openGroup(ShopActivity shop) throws InterruptedException {
        View page = page(shop);
        // The group previews appear only after the server's list has loaded. The parent of the
        // first preview is clicked as the group's row.
        waitFor(() -> !find(page, ResourceIds.group_preview).isEmpty());
        ((View) find(page, ResourceIds.group_preview).get(0).getParent()).performClick();
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ShopDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The details page is built from the shop's captured start-for-result intent.
        return Robolectric.buildActivity(ShopDetailsActivity.class, started.intent).setup().get();
    }

    @Test
    public void theShopDownloadsEachKindMarksItAndHandsItToTheEditor() throws Exception {
        PhotoEditorActivity editor = openEditor();

        // frames: the frame row of the shop, download, marked done (progress hidden), picked
        ShadowActivity.IntentForResult started = openShopFromFrameTool(editor);
        ShopActivity shop = shop(started, ShopActivity.TYPE_FRAME);
        // A visible progress view marks an item not yet downloaded, so the first one found is a
        // frame still to fetch.
        waitFor(() -> find(page(shop), ResourceIds.progressView).stream().anyMatch(v -> v.getVisibility() == View.VISIBLE));
        View frameItem = (View) find(page(shop), ResourceIds.progressView).stream()
                .filter(v -> v.getVisibility() == View.VISIBLE).findFirst().get().getParent();
        DownloadProgressView frameProgress = frameItem.findViewById(ResourceIds.progressView);
        // The first click starts the download. The progress view going GONE marks it done, and a
        // second click then picks the frame and finishes the shop.
        frameItem.performClick();
        waitFor(() -> frameProgress.getVisibility() == View.GONE);
        frameItem.performClick();
        waitFor(shop::isFinishing);
        // The picked frame is a parcelable under key_use_frame. Its download path names the server
        // file it came from.
        FrameBean.Frame frame = shadowOf(shop).getResultIntent().getParcelableExtra("key_use_frame");
        assertEquals("frame/Border.zip", frame.getDownloadPath());
        // Routes the shop's result back to the editor under the original request intent, so the
        // frame tool receives the frame.
        shadowOf(editor).receiveResult(started.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // stickers, decorations and backgrounds: a group downloaded whole, then "Use" gives its name back
        String[] groups = {"Shapes", "Dots", "Pastel"};
        int[] pages = {ShopActivity.TYPE_STICKER, ShopActivity.TYPE_DECORATE, ShopActivity.TYPE_BACKGROUND};
        for (int i = 0; i < groups.length; i++) {
            ShadowActivity.IntentForResult shopStart = openShopFromFrameTool(editor);
            ShopActivity groupShop = shop(shopStart, pages[i]);
            ShopDetailsActivity details = openGroup(groupShop);
            TextView action = details.findViewById(R.id.shopDetailsAction);
            // The action label is the download string until every file of the group has arrived,
            // then it becomes the use string.
            assertEquals(app.getString(R.string.e4b_download), action.getText().toString());
            action.performClick();
            waitFor(() -> app.getString(R.string.e4b_use).equals(action.getText().toString()));
            // The folder is DOWNLOAD_DIR with the group name appended and no separator added. For
            // example, "Shapes" gives DOWNLOAD_DIR + "Shapes"/1.png.
            assertTrue(new File(LibraryPaths.DOWNLOAD_DIR + groups[i], "1.png").isFile());
            action.performClick();
            // The second click on the action hands back the group's name under key_use_group.
            assertEquals(groups[i], shadowOf(details).getResultIntent().getStringExtra("key_use_group"));
            // Delivers the details result to the group's shop, which must then finish and pass the
            // same group name on to its own caller.
            shadowOf(groupShop).receiveResult(new Intent(groupShop, ShopDetailsActivity.class), Activity.RESULT_OK,
                    shadowOf(details).getResultIntent());
            assertTrue(groupShop.isFinishing());
            assertEquals(groups[i], shadowOf(groupShop).getResultIntent().getStringExtra("key_use_group"));
        }

        // fonts: a font of the text page, downloaded and unpacked, then picked
        ShopActivity fontShop = shop(openShopFromFrameTool(editor), ShopActivity.TYPE_TEXT);
        downloadFirstFont(fontShop);
        FontEntity font = shadowOf(fontShop).getResultIntent().getParcelableExtra("key_use_font");
        // A font result carries the folder it was unpacked into, and that folder must hold the
        // font file.
        assertTrue(new File(font.getUnzipPath(), "DejaVuSansMono.ttf").isFile());

        // collage layouts: the shop's collage page, one picked
        ShopActivity templateShop = shop(openShopFromFrameTool(editor), ShopActivity.TYPE_TEMPLATE);
        // Collage layouts need no download: a single tap on the first thumbnail's parent finishes
        // the shop at once.
        waitFor(() -> !find(page(templateShop), ResourceIds.template_thumb).isEmpty());
        ((View) find(page(templateShop), ResourceIds.template_thumb).get(0).getParent()).performClick();
        assertTrue(templateShop.isFinishing());
        // Uses -1 as the default, so a missing extra fails rather than reading as index 0.
        assertEquals(0, shadowOf(templateShop).getResultIntent().getIntExtra("key_use_template", -1));

        // the downloaded frame is drawn into the saved photo
        toolView(editor).findViewById(ResourceIds.frameSaveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("frame/Border.zip", editor.getFrame().getDownloadPath());
        editor.findViewById(R.id.editorSave).performClick();
        waitFor(editor::isFinishing);
        // The saved file's path comes back under KEY_CROP_PATH in the editor's result.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // Pixel (1,1) lies at the image's edge, where the frame is drawn over the red photo.
        assertEquals(Color.rgb(0x79, 0x55, 0x48), saved.getPixel(1, 1));
    }

    /** The font shop's first font downloaded, then picked: the shop closes. */
    private static void downloadFirstFont(ShopActivity fontShop) throws InterruptedException {
        // Same download-then-pick pattern as for frames. The font row's progress view has its own
        // id, downloadProgress.
        waitFor(() -> !find(page(fontShop), ResourceIds.fontPreview).isEmpty());
        View fontItem = (View) find(page(fontShop), ResourceIds.fontPreview).get(0).getParent();
        View fontProgress = fontItem.findViewById(ResourceIds.downloadProgress);
        fontItem.performClick();
        waitFor(() -> fontProgress.getVisibility() == View.GONE);
        fontItem.performClick();
        waitFor(fontShop::isFinishing);
    }

    /** The shop details the group tapped in editor opened: downloaded, used, and its result back in editor. */
    static void downloadGroup(Activity editor) throws InterruptedException {
        // Package-private and static so other tests can reuse it. It takes the next
        // start-for-result the given activity recorded, which must be the details page.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, started.intent).setup().get();
        TextView action = details.findViewById(R.id.shopDetailsAction);
        action.performClick();
        // The label is checked through details.getString, so the helper does not rely on this
        // class's application field.
        waitFor(() -> details.getString(R.string.e4b_use).equals(action.getText().toString()));
        action.performClick();
        // The first click downloads the group and the second hands its name back. The result is
        // then delivered to the caller under its own request intent.
        shadowOf(editor).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackgroundGroupDownloadedFromTheCanvasToolFillsTheCanvas() throws Exception {
        PhotoEditorActivity editor = openEditor();
        ViewGroup tools = editor.findViewById(R.id.editorTools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Opens the canvas tool the same way openShopFromFrameTool opens the frame tool: every
            // child whose tag equals TOOL_CANVAS is clicked.
            if (Integer.valueOf(EditorConfig.TOOL_CANVAS).equals(tools.getChildAt(i).getTag())) {
                tools.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View canvasTool = toolView(editor);
        FitView fitView = canvasTool.findViewById(ResourceIds.fitView);
        // The canvas shows nothing to fill until FitView has loaded the photo's bitmap.
        waitFor(() -> fitView.getBitmap() != null);
        ((ViewGroup) canvasTool.findViewById(ResourceIds.navigationLayout)).getChildAt(0).performClick();
        // the server's background groups follow the built-in entries once the list arrived
        RecyclerView groups = canvasTool.findViewById(ResourceIds.backgroundGroupList);
        // Server groups are appended after the built-in entries. Once the count exceeds
        // getBuiltinCount, index getBuiltinCount is the first server group; for example, with 4
        // built-ins, position 4.
        waitFor(() -> groups.getAdapter().getItemCount() > ((BgGroupAdapter) groups.getAdapter()).getBuiltinCount());
        int position = ((BgGroupAdapter) groups.getAdapter()).getBuiltinCount();
        // Scrolls first so a view holder is bound at that position before it is clicked.
        groups.scrollToPosition(position);
        waitFor(() -> groups.findViewHolderForAdapterPosition(position) != null);
        groups.findViewHolderForAdapterPosition(position).itemView.performClick();
        downloadGroup(editor);

        // the group's images: the first becomes the canvas background
        RecyclerView images = editor.findViewById(R.id.e2bSubList);
        // The sub-list shows the downloaded group's images. Clicking the first one should make it
        // the bitmap background.
        waitFor(() -> images.findViewHolderForAdapterPosition(0) != null);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The background path is compared to the file under DOWNLOAD_DIR + "Pastel", proving the
        // downloaded file itself is used.
        waitFor(() -> fitView.isBitmapBackground() && new File(LibraryPaths.DOWNLOAD_DIR + "Pastel", "1.png").getPath()
                .equals(fitView.getBackgroundPath()));
        canvasTool.findViewById(ResourceIds.canvasSaveButton).performClick();
        // The canvas result replaces the 200-wide photo, so a changed width means the save has
        // been applied.
        waitFor(() -> editor.getCurrentBitmap().getWidth() != 200);
        editor.findViewById(R.id.editorSave).performClick();
        waitFor(editor::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // Pixel (10,10) is expected to show the background image rather than the red photo.
        assertEquals(Color.rgb(0xFA, 0xDA, 0xDD), saved.getPixel(10, 10));
    }

    @Test
    public void aGroupTheServerRefusesPartOfStaysNotDownloaded() throws Exception {
        // Refused before the editor opens, so the group's download meets the refusal on its second
        // file.
        ResourceServer.refuse("sticker/Shapes/2.png");
        PhotoEditorActivity editor = openEditor();
        ShopDetailsActivity details = openGroup(shop(openShopFromFrameTool(editor), ShopActivity.TYPE_STICKER));
        TextView action = details.findViewById(R.id.shopDetailsAction);
        action.performClick();
        // A failed file shows the e1_download_failed toast. The label stays at download, and the
        // refused file is never written.
        waitFor(() -> app.getString(R.string.e1_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.e4b_download), action.getText().toString());
        assertFalse(new File(LibraryPaths.DOWNLOAD_DIR + "Shapes", "2.png").exists());
    }

    /** How wide the near-white (text) pixels of the bottom third of image spread. */
    private static int textWidth(Bitmap image) {
        // left starts at the width and right at -1, so an image with no bright pixel gives a
        // negative result.
        int left = image.getWidth(), right = -1;
        // Only rows from two thirds of the height down are scanned; a 150-high image gives rows
        // 100 to 149.
        for (int y = image.getHeight() * 2 / 3; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                // A pixel counts as text when all three channels exceed 200. The spread is right
                // minus left, so bright pixels at x 40 through 59 give 19.
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right - left;
    }

    private static Bitmap screenOf(View view) {
        // Draws the view at its laid-out size. createBitmap rejects a zero width or height, so the
        // view must be measured first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aTextInAFontDownloadedFromTheCanvasToolIsDrawnIntoTheSavedPhoto() throws Exception {
        // Stored before the editor opens, so the canvas save finds an output width of 600.
        app.getSharedPreferences("app_settings", 0).edit().putInt("output_width", 600).commit();
        PhotoEditorActivity editor = openEditor();
        View canvasTool = CanvasJobsTest.openCanvas(editor);
        FitView fitView = canvasTool.findViewById(ResourceIds.fitView);
        CanvasJobsTest.tab(canvasTool, 0);
        // A run of narrow letters: in a proportional font the letters stay narrow, while a
        // monospaced font widens each one.
        CanvasJobsTest.views(canvasTool, EditText.class).get(0).setText("iiiiii");
        shadowOf(Looper.getMainLooper()).idle();
        // Baseline width with the bundled font, measured on the on-screen canvas.
        int bundledWidth = textWidth(screenOf(fitView));
        assertTrue(bundledWidth > 0);

        // "More fonts" opens the shop's fonts; the one downloaded there comes back into the row, picked
        View more = CanvasJobsTest.views(canvasTool, TextView.class).stream()
                .filter(v -> app.getString(R.string.k6_font_more).contentEquals(v.getText())).findFirst().get();
        more.performClick();
        // "More fonts" starts the shop for a result; the shop is built from that intent directly
        // on its font page.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ShopActivity fontShop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
        downloadFirstFont(fontShop);
        shadowOf(editor).receiveResult(started.intent, shadowOf(fontShop).getResultCode(), shadowOf(fontShop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView downloaded = CanvasJobsTest.views(canvasTool, TextView.class).stream()
                .filter(v -> "DejaVu Sans Mono".contentEquals(v.getText())).findFirst().get();
        // The downloaded font's label in the font row is drawn in the theme colour, which the test
        // reads as the selected entry.
        assertEquals(app.getColor(R.color.theme), downloaded.getCurrentTextColor());
        // the monospaced font sets the narrow letters wider
        int downloadedWidth = textWidth(screenOf(fitView));
        assertTrue(bundledWidth + " " + downloadedWidth, downloadedWidth > bundledWidth * 2);

        Bitmap saved = CanvasJobsTest.saveCanvas(editor, canvasTool);
        // the saved canvas has that text at the output width
        double expected = downloadedWidth * saved.getWidth() / (double) fitView.getWidth();
        assertEquals(expected, textWidth(saved), expected / 10);
    }
}
