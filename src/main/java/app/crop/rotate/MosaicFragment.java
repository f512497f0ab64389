/*
 * Paints a mosaic effect onto the editor's current bitmap with a DrawView and, on confirm, hands
 * the rendered bitmap back to the activity. setMosaicEntity alone chooses the mosaic texture: two
 * built-in entries are made from the source image by downscaling, one also blurred, and the others
 * are decoded from assets. The eraser button swaps the draw shader to effectShader and back, and
 * the adapter reads that state. PenManager keeps stroke history; its count callback enables undo
 * and redo, and those flags decide whether confirm renders and whether back asks to discard.
 */
package app.crop.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.MosaicGroup;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.draw.DrawView;

import adapter.MosaicAdapter;
import adapter.MosaicAdapterBase;
import app.dialog2.ExportOptionCallback;
import app.common.AppConfig;
import util.ColorStateUtils;
import util.DensityUtils;
import app.util.DisplayUtils;
import listener.SeekBarListener;
import base.BaseFragment;
import com.google.android.material.tabs.TabLayoutMediator;
import pen.PenConfig;
import pen.PenManager;
import shader.EffectShader;
import shader.MosaicShader;
import executor.BackgroundExecutor;
import blur.BlurUtils;
import mosaic.MosaicGroupManager;
import app.ids.ResourceIds;
import res.Layouts;
import app.ids.ColorRes;
import app.ids.StringRes;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MosaicFragment extends BaseFragment implements View.OnClickListener, PenManager.PenListener, SeekBarListener {
    private PhotoEditorActivity activity;
    private ImageView eraserButton;
    private View undoButton;
    private View redoButton;
    private DrawView drawView;
    private PenConfig penConfig;
    private TextView sizeText;
    private CustomSeekBar sizeSeekBar;
    private DoodlePenPreviewView penPreview;
    private MosaicAdapter mosaicAdapter;
    private List<MosaicGroup> mosaicGroups;
    private MosaicGroup.MosaicEntity currentEntity;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Captured once in initView; the draw view paints over it and both derived mosaic textures are
     * computed from it.
     */
    private Bitmap sourceBitmap;
    /**
     * Used while the eraser is selected; mosaicShader is used otherwise.
     */
    private EffectShader effectShader;
    private MosaicShader mosaicShader;

    @Override
    protected int getLayoutId() {
        return Layouts.fragment_mosaic;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.sourceBitmap = this.activity.getCurrentBitmap();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views below
                return true;
            }
        });
        this.effectShader = new EffectShader(this.activity);
        this.mosaicShader = new MosaicShader(this.activity);
        view.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_undo).setOnClickListener(this);
        View undoButton = view.findViewById(ResourceIds.btn_undo);
        this.undoButton = undoButton;
        // Both history buttons start dimmed to 0.4 and disabled, the same look
        // onUndoRedoCountChanged gives a zero count.
        undoButton.setAlpha(0.4f);
        this.undoButton.setEnabled(false);
        view.findViewById(ResourceIds.btn_redo).setOnClickListener(this);
        View redoButton = view.findViewById(ResourceIds.btn_redo);
        this.redoButton = redoButton;
        redoButton.setAlpha(0.4f);
        this.redoButton.setEnabled(false);
        DrawView drawView = (DrawView) view.findViewById(ResourceIds.draw_view);
        this.drawView = drawView;
        drawView.setEditEnabled(true);
        // Brush size is a progress value out of 100, starting at 50, between a 4 dp minimum and a
        // 60 dp maximum; strokes draw with anti-aliasing and dither.
        PenConfig config = new PenConfig().setStrokeScale(4.0f).setAlphaRatio(0.3f).setMaxProgress(100).setMinSize(DensityUtils.dp2px(this.activity, 4.0f)).setMaxSize(DensityUtils.dp2px(this.activity, 60.0f)).setProgress(50).setAntiAlias(true).setDither(true);
        this.penConfig = config;
        this.drawView.setPenConfig(config);
        this.drawView.setShader(this.mosaicShader);
        this.drawView.setBitmap(this.sourceBitmap);
        // Registers for undo/redo count changes; the pen history is cleared in onDestroyView.
        PenManager.getInstance().setListener(this);
        this.penPreview = (DoodlePenPreviewView) view.findViewById(ResourceIds.pen_preview);
        this.sizeText = (TextView) view.findViewById(ResourceIds.size_text);
        CustomSeekBar customSeekBar = (CustomSeekBar) view.findViewById(ResourceIds.size_seek_bar);
        this.sizeSeekBar = customSeekBar;
        customSeekBar.setProgress(this.penConfig.getProgress());
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.btn_eraser);
        this.eraserButton = imageView;
        ImageViewCompat.setImageTintList(imageView, ColorStateUtils.createColorStateList(ContextCompat.getColor(this.activity, ColorRes.icon_normal), -1));
        this.eraserButton.setOnClickListener(this);
        this.eraserButton.setSelected(false);
        this.viewPager = (ViewPager2) view.findViewById(ResourceIds.view_pager);
        this.tabLayout = (TabLayout) view.findViewById(ResourceIds.tab_layout);
        // Keeps three pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(3);
        List<MosaicGroup> groups = MosaicGroupManager.getInstance().getGroups();
        this.mosaicGroups = groups;
        // Requires at least one group whose list has at least one entry; that first entry is the
        // initial selection applied at the end of initView.
        MosaicGroup.MosaicEntity mosaicEntity = (MosaicGroup.MosaicEntity) groups.get(0).getMosaicList().get(0);
        this.currentEntity = mosaicEntity;
        MosaicAdapter mosaicAdapter = new MosaicAdapter(this.activity, this.mosaicGroups, new MosaicAdapterBase.Listener() {
            @Override
            public void onMosaicSelected(MosaicGroup.MosaicEntity entity) {
                MosaicFragment.this.setMosaicEntity(entity);
            }

            @Override
            public boolean isEraserMode() {
                // The adapter treats the eraser button's selected flag as the eraser state.
                return MosaicFragment.this.eraserButton.isSelected();
            }

            @Override
            public MosaicGroup.MosaicEntity getSelectedMosaic() {
                return MosaicFragment.this.currentEntity;
            }
        });
        this.mosaicAdapter = mosaicAdapter;
        this.viewPager.setAdapter(mosaicAdapter);
        // Maps known group keys to string resources for tab titles; a group not in the map shows
        // its raw key.
        HashMap hashMap = new HashMap();
        hashMap.put("classic", StringRes.mosaic_classic);
        hashMap.put("colours", StringRes.mosaic_colours);
        hashMap.put("patterns", StringRes.mosaic_patterns);
        hashMap.put("text", StringRes.mosaic_text);
        hashMap.put("happy", StringRes.mosaic_happy);
        hashMap.put("honey", StringRes.mosaic_honey);
        new TabLayoutMediator(this.tabLayout, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                View inflate = LayoutInflater.from(MosaicFragment.this.activity).inflate(Layouts.item_mosaic_tab, tab.view, false);
                TextView textView = (TextView) inflate.findViewById(ResourceIds.tab_title);
                textView.setTextColor(ColorStateUtils.createColorStateList(ContextCompat.getColor(MosaicFragment.this.activity, ColorRes.tab_text_normal), ContextCompat.getColor(MosaicFragment.this.activity, ColorRes.theme)));
                // Tab i is titled from group i, matching the pager's page order.
                String group = ((MosaicGroup) MosaicFragment.this.mosaicGroups.get(i)).getGroup();
                Map map = hashMap;
                if (map.containsKey(group)) {
                    textView.setText(((Integer) map.get(group)).intValue());
                } else {
                    textView.setText(group);
                }
                tab.setCustomView(inflate);
            }
        }).attach();
        // Applies the first entity so the shader has a texture before the first stroke.
        setMosaicEntity(this.currentEntity);
    }

    /**
     * Each pick leaves eraser mode, restores the mosaic shader and refreshes the adapter highlight
     * before building the texture.
     */
    public void setMosaicEntity(MosaicGroup.MosaicEntity mosaicEntity) {
        this.currentEntity = mosaicEntity;
        this.eraserButton.setSelected(false);
        this.drawView.setShader(this.mosaicShader);
        this.mosaicAdapter.refresh();
        // Built-in pixel mosaic: shrink the source so each output pixel stands for one 12 dp cell,
        // then enlarge with filtering off to keep hard-edged blocks. Example: width 1080, screen
        // width 1080 and density 3 give a 36 px cell, 30 cells, pixelsPerCell 36 and a 30 px wide
        // bitmap, which is then scaled by 200/30 to 200 px.
        if (this.currentEntity.getShaderPath().equals("mosaic/0_shader.webp")) {
            int width = this.sourceBitmap.getWidth();
            int height = this.sourceBitmap.getHeight();
            int cellSize = DensityUtils.dp2px(this.activity, 12.0f);
            // Shrink the bitmap to one pixel per mosaic cell
            float pixelsPerCell = ((float) width) / (width > DisplayUtils.getScreenWidth(this.activity) ? DisplayUtils.getScreenWidth(this.activity) / cellSize : width / cellSize);
            Matrix matrix = new Matrix();
            matrix.setScale(1.0f / pixelsPerCell, 1.0f / pixelsPerCell);
            Bitmap pixelated = Bitmap.createBitmap(this.sourceBitmap, 0, 0, width, height, matrix, false);
            // Textures narrower than 200 px are scaled up to 200 px wide, keeping the aspect
            // ratio.
            if (pixelated.getWidth() < 200) {
                float enlargeScale = ((float) 200) / ((float) pixelated.getWidth());
                matrix.setScale(enlargeScale, enlargeScale);
                pixelated = Bitmap.createBitmap(pixelated, 0, 0, pixelated.getWidth(), pixelated.getHeight(), matrix, false);
            }
            // Each branch sets the shader type (0, 1 or 2) before handing it the bitmap.
            this.mosaicShader.setType(0);
            this.mosaicShader.setBitmap(pixelated);
        } else if (this.currentEntity.getShaderPath().equals("mosaic/1_shader.webp")) {
            int width = this.sourceBitmap.getWidth();
            int height = this.sourceBitmap.getHeight();
            int cellSize = DensityUtils.dp2px(this.activity, 8.0f);
            float pixelsPerCell = ((float) width) / (width > DisplayUtils.getScreenWidth(this.activity) ? DisplayUtils.getScreenWidth(this.activity) / cellSize : width / cellSize);
            Matrix matrix = new Matrix();
            matrix.setScale(1.0f / pixelsPerCell, 1.0f / pixelsPerCell);
            Bitmap blurred = BlurUtils.blur(Bitmap.createBitmap(this.sourceBitmap, 0, 0, width, height, matrix, false), 5);
            if (blurred.getWidth() < 720) {
                float enlargeScale = ((float) 720) / ((float) blurred.getWidth());
                matrix.setScale(enlargeScale, enlargeScale);
                blurred = Bitmap.createBitmap(blurred, 0, 0, blurred.getWidth(), blurred.getHeight(), matrix, false);
            }
            this.mosaicShader.setType(1);
            this.mosaicShader.setBitmap(blurred);
        } else {
            // Any other entry names an asset file decoded as the texture; try-with-resources
            // closes the stream, and on failure the mosaic shader gets no new bitmap, with the
            // trace printed only in debug builds.
            try (InputStream shaderStream = this.activity.getAssets().open(this.currentEntity.getShaderPath())) {
                Bitmap decodeStream = BitmapFactory.decodeStream(shaderStream);
                this.mosaicShader.setType(2);
                this.mosaicShader.setBitmap(decodeStream);
            } catch (Exception e) {
                if (AppConfig.debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btn_close) {
            close();
        } else if (view.getId() == ResourceIds.btn_undo) {
            // Undo and redo both hand the state returned by PenManager to the draw view.
            this.drawView.restoreState(PenManager.getInstance().undo());
        } else if (view.getId() == ResourceIds.btn_redo) {
            this.drawView.restoreState(PenManager.getInstance().redo());
        } else if (view.getId() == ResourceIds.btn_confirm) {
            // An enabled undo button means the undo count is above zero, so only then is the
            // result rendered; otherwise confirm just closes.
            if (this.undoButton.isEnabled()) {
                // isClosing is set before the background work so back skips the discard dialog
                // while rendering.
                this.isClosing = true;
                this.activity.showLoading(true);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The result bitmap is built on a background thread; hiding the loading
                        // state, updateBitmap and close run back on the UI thread.
                        final Bitmap result = MosaicFragment.this.drawView.getResultBitmap();
                        MosaicFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MosaicFragment.this.activity.showLoading(false);
                                MosaicFragment.this.activity.updateBitmap(result);
                                MosaicFragment.this.close();
                            }
                        });
                    }
                });
                return;
            }
            close();
        } else if (view.getId() == ResourceIds.btn_eraser) {
            // Toggling swaps between the two shaders, then refreshes the adapter, which reads
            // isEraserMode.
            if (!this.eraserButton.isSelected()) {
                this.eraserButton.setSelected(true);
                this.drawView.setShader(this.effectShader);
            } else {
                this.eraserButton.setSelected(false);
                this.drawView.setShader(this.mosaicShader);
            }
            this.mosaicAdapter.refresh();
        }
    }

    @Override
    public boolean onBackPressed() {
        // With nothing to undo or redo there is nothing to lose, so false is returned at once.
        if (!this.undoButton.isEnabled() && !this.redoButton.isEnabled()) {
            return false;
        }
        // Shows the discard dialog only when not already closing; its primary button sets
        // isClosing and closes.
        if (!this.isClosing) {
            showDiscardDialog(new ExportOptionCallback() {
                @Override
                public void onPrimaryClick() {
                    MosaicFragment.this.isClosing = true;
                    MosaicFragment.this.close();
                }
            });
        }
        // Returns true after showing the dialog so this back press is consumed, and false once
        // closing has begun.
        return !this.isClosing;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.penPreview.setPenSize(this.penConfig.getSize());
        // The preview shows only while dragging.
        this.penPreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each change updates the label, the pen size and the preview.
        this.sizeText.setText(String.valueOf(progress));
        this.penConfig.setProgress(progress);
        this.penPreview.setPenSize(this.penConfig.getSize());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.penPreview.setVisibility(View.GONE);
    }

    @Override
    public void onUndoRedoCountChanged(final int undoCount, final int redoCount) {
        // Counts are applied on the UI thread; a button is enabled and fully opaque only when its
        // count is above zero.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MosaicFragment.this.undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
                MosaicFragment.this.undoButton.setEnabled(undoCount > 0);
                MosaicFragment.this.redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
                MosaicFragment.this.redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pen history is cleared after the base teardown so the next session starts with empty
        // undo and redo.
        super.onDestroyView();
        PenManager.getInstance().clear();
    }
}
