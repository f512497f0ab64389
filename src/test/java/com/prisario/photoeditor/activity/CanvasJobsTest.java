package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.ids.ResourceIds;
import com.prisario.photoeditor.view.editor.fit.FitView;
import editor.EditorConfig;
import media.album.photo.gallery.R;

/**
 * Job 58, the canvas tool: the photo goes from the gallery into the editor's canvas tool, gets a
 * black blend tint and a white background, and the saved file is the 4:5 canvas at the output width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Before
    public void device() throws Exception {
        EditorJobsTest.prepareDevice(app);
        // a 200x100 photo: left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        photo = EditorJobsTest.savePhoto(app, "two.png", bitmap);
        // the editors' output width setting, small for a quick test
        app.getSharedPreferences("app_settings", 0).edit().putInt("output_width", 600).commit();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBlendTintAndAWhiteBackgroundMakeTheSavedCanvas() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.openEditor(photo);

        ViewGroup tools = editor.findViewById(R.id.editorTools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (Integer.valueOf(EditorConfig.TOOL_CANVAS).equals(tools.getChildAt(i).getTag())) {
                click(tools.getChildAt(i));
            }
        }
        View canvasTool = editor.getSupportFragmentManager().findFragmentById(R.id.editorFragmentContainer).getView();
        FitView fitView = canvasTool.findViewById(ResourceIds.fitView);
        waitFor(() -> fitView.getBitmap() != null && fitView.isBitmapBackground());
        // the tool opens on its blend tab: the second colour (black) tints the photo
        RecyclerView colors = canvasTool.findViewById(ResourceIds.colorList);
        waitFor(() -> colors.getChildCount() > 1);
        click(colors.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, fitView.getBlendType());
        // the background tab, its white entry
        ViewGroup tabs = canvasTool.findViewById(ResourceIds.navigationLayout);
        click(tabs.getChildAt(0));
        RecyclerView backgrounds = canvasTool.findViewById(ResourceIds.backgroundGroupList);
        waitFor(() -> backgrounds.findViewHolderForAdapterPosition(3) != null);
        click(backgrounds.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(!fitView.isBitmapBackground());

        click(canvasTool.findViewById(ResourceIds.canvasSaveButton));
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 600);
        editor.findViewById(R.id.editorSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
        // 4:5 at the output width; the photo fills the width in the middle, white above and below
        assertEquals(600, saved.getWidth());
        assertEquals(1.25, saved.getHeight() / 600.0, 0.01);
        assertEquals(Color.WHITE, saved.getPixel(10, 10));
        assertEquals(Color.WHITE, saved.getPixel(590, 740));
        int tinted = saved.getPixel(150, 375);
        assertTrue(Integer.toHexString(tinted), Color.red(tinted) > 90 && Color.red(tinted) < 170 && Color.blue(tinted) < 20);
        int blue = saved.getPixel(450, 375);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 90 && Color.blue(blue) < 170);
    }
}
