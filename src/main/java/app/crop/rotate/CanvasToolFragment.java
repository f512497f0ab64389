/*
 * Edits the activity's current image on a canvas and returns a re-rendered bitmap to the activity.
 * initView needs the activity reference set in onAttach. It starts an asynchronous palette scan
 * whose colours feed getColorItems. It defers sizing, image loading and the first panel choice
 * until fitView has been laid out. Five panels are created lazily and chosen by the tag on the
 * selected navigation child, and picked colours and activity results are routed to the panel that
 * matches. Saving renders fitView on a background thread at the configured output width, then
 * hands the bitmap to the activity on the UI thread and closes.
 */
package app.crop.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import base.BaseFragment;
import executor.BackgroundExecutor;
import editor.ActivityNavigator;
import download.DownloadManager;
import app.editor.panel.BackgroundPanel;
import app.editor.panel.BackgroundPanel2;
import app.editor.panel.BlendPanel;
import app.editor.panel.BlurPanel;
import app.editor.panel.FilterPanel;
import app.editor.panel.RatioPanel;
import app.editor.panel.TextPanel;
import gradient.ColorInfo;
import app.event.BackgroundUpdateEvent;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import navigation.NavigationListener;
import helper.AppSettings;
import loader.ImageLoader;
import helper.NavigationBinder;
import app.view.ViewCapture;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.navigation.NavigationLayout;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class CanvasToolFragment extends BaseFragment
    implements View.OnTouchListener, View.OnClickListener, NavigationListener, ColorPickerView.OnColorPickListener {
    private FitView fitView;
    private ColorPickerView colorPicker;
    private RatioPanel ratioPanel;
    private BackgroundPanel2 backgroundPanel;
    private NavigationLayout navigationLayout;
    private BackgroundPanel framePanel;
    private BlendPanel adjustPanel;
    private TextPanel textPanel;
    private FilterPanel filterPanel;
    private BlurPanel blurPanel;
    private FrameLayout topContainer;
    private FrameLayout canvasContainer;
    private FrameLayout panelContainer;
    private PhotoEditorActivity activity;
    /**
     * Holds palette colours, not ids: up to six ARGB ints in the order vibrant, dark vibrant,
     * light vibrant, muted, dark muted, light muted. The list is refilled on each palette result
     * and read by getColorItems.
     */
    private final List tabIds = new ArrayList();
    private Bitmap sourceBitmap;
    /**
     * Null until the runnable posted in initView runs. It starts with the activity's image path,
     * and photos picked later are inserted at index 0 unless the path is already present.
     */
    private ArrayList selectedPaths;
    /**
     * The ratio last passed to applyRatio, kept even when applyRatio returns early.
     */
    private RatioEntity ratio;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.fragmentCanvas;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The root consumes every touch (onTouch returns true), so touches on empty areas of this
        // fragment do not reach views underneath it.
        rootView.setOnTouchListener(this);
        // Relies on onAttach having set activity; the same bitmap is scanned for colours and later
        // drawn by fitView.
        sourceBitmap = this.activity.getCurrentBitmap();
        // Collect the colours found in the image; -1 marks a colour that was not found
        androidx.palette.graphics.Palette.from(this.sourceBitmap)
            .generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette result) {
                    if (result != null) {
                        int firstColor = result.getVibrantColor(-1);
                        int secondColor = result.getDarkVibrantColor(-1);
                        int thirdColor = result.getLightVibrantColor(-1);
                        int fourthColor = result.getMutedColor(-1);
                        int fifthColor = result.getDarkMutedColor(-1);
                        int sixthColor = result.getLightMutedColor(-1);
                        // Clearing first means a repeated result replaces the colours instead of
                        // appending to them.
                        tabIds.clear();
                        if (firstColor != -1)
                            tabIds.add(Integer.valueOf(firstColor));
                        if (secondColor != -1)
                            tabIds.add(Integer.valueOf(secondColor));
                        if (thirdColor != -1)
                            tabIds.add(Integer.valueOf(thirdColor));
                        if (fourthColor != -1)
                            tabIds.add(Integer.valueOf(fourthColor));
                        if (fifthColor != -1)
                            tabIds.add(Integer.valueOf(fifthColor));
                        if (sixthColor != -1)
                            tabIds.add(Integer.valueOf(sixthColor));
                        // Only an adjust panel that already exists is told to reload; if the scan
                        // finishes before that panel is first shown, the null check skips the
                        // call.
                        if (adjustPanel != null)
                            adjustPanel.reloadTextures();
                    }
                }
            });
        topContainer = (FrameLayout) rootView.findViewById(ResourceIds.topContainer);
        rootView.findViewById(ResourceIds.canvasCloseButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds.canvasSaveButton).setOnClickListener(this);
        canvasContainer = (FrameLayout) rootView.findViewById(ResourceIds.canvasContainer);
        fitView = (FitView) rootView.findViewById(ResourceIds.fitView);

        colorPicker = (ColorPickerView) rootView.findViewById(ResourceIds.colorPicker);
        colorPicker.setOnColorPickListener(this);

        navigationLayout = (NavigationLayout) rootView.findViewById(ResourceIds.navigationLayout);
        navigationLayout.setNavigationListener(this);
        // Fills the navigation bar from the navigator config; the same item list decides the
        // starting tab below.
        NavigationBinder.bind(this.activity, navigationLayout, ActivityNavigator.getInstance().getConfig().getNavigationItems());

        panelContainer = (FrameLayout) rootView.findViewById(ResourceIds.panelContainer);
        // The ratio panel also gets topContainer, and onBackPressed and closeSubPanel both close
        // it.
        ratioPanel = new RatioPanel((FrameLayout) rootView.findViewById(ResourceIds.ratioPanelContainer), topContainer);
        backgroundPanel = new BackgroundPanel2((FrameLayout) rootView.findViewById(ResourceIds.backgroundPanelContainer));
        // Posting waits until fitView has been laid out, so applyRatio reads real, non-zero sizes
        // from canvasContainer and fitView.
        fitView.post(new Runnable() {
            @Override
            public void run() {
                applyRatio(RatioEntity.getRatioEntity(activity, 3));
                fitView.setBitmap(sourceBitmap, true);
                selectedPaths = new ArrayList();
                selectedPaths.add(activity.getImagePath());
                // Loads the same image again asynchronously and sets it as fitView's background
                // when it arrives; onLoadCleared does nothing.
                ImageLoader.loadBitmap(activity, (String) selectedPaths.get(0), new loader.BitmapLoadCallback() {
                    @Override
                    public void onResourceReady(final Object o, final transition.LoadRequest extra) {
                        onBitmapLoaded((Bitmap) o, extra);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, transition.LoadRequest extra) {
                        fitView.setBackgroundBitmap(bitmap);
                        fitView.setBackgroundMode(2);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
                // The path is stored at once, while the background bitmap arrives later through
                // the callback.
                fitView.setBackgroundPath((String) selectedPaths.get(0));
                // Start on the second tab when there is more than one
                int selected = ActivityNavigator.getInstance().getConfig().getNavigationItems().size() <= 1 ? 0 : 1;
                navigationLayout.setSelectedIndex(selected);
                // The variable now holds the tag of the chosen child, not its index. Tags map to
                // panels as 0 text, 1 frame, 2 adjust, 3 filter, 4 blur, and any other tag shows
                // nothing. For example, with three items index 1 is chosen, and if its tag is 2
                // the adjust panel opens.
                selected = (Integer) navigationLayout.getChildAt(selected).getTag();
                if (selected == 0) {
                    showTextPanel();
                } else if (selected == 1) {
                    showFramePanel();
                } else if (selected == 2) {
                    showAdjustPanel();
                } else if (selected == 3) {
                    showFilterPanel();
                } else if (selected == 4) {
                    showBlurPanel();
                }
            }
        });
    }

    @Override
    protected boolean useEventBus() {
        // Returning true opts this fragment into event delivery; onBackgroundUpdate is its
        // subscriber method.
        return true;
    }

    @Override
    public void onDestroy() {
        DownloadManager.release();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Each show method follows the same pattern: the first call builds the panel and attaches it,
     * and later calls reuse that instance. The frame panel is brought to front, while the others
     * use showIn.
     */
    private void showFramePanel() {

        if (framePanel == null) {
            // The frame panel gets the ratio panel and fitView, so choices made in it can change
            // the canvas.
            framePanel = new BackgroundPanel(this.activity, this, ratioPanel, fitView);
            framePanel.attachTo(panelContainer);
        } else {
            framePanel.bringToFront(panelContainer);
        }
    }

    private void showAdjustPanel() {
        if (adjustPanel == null) {
            // The adjust panel shares backgroundPanel with the filter panel.
            this.adjustPanel = new BlendPanel(this.activity, this, fitView, backgroundPanel);
            adjustPanel.attachTo(this.panelContainer);
        } else {
            adjustPanel.showIn(panelContainer);
        }
    }

    private void showTextPanel() {
        if (textPanel == null) {
            textPanel = new TextPanel(this.activity, this);
            textPanel.attachTo(this.panelContainer);
        } else {
            textPanel.showIn(this.panelContainer);
        }
    }

    private void showFilterPanel() {

        if (filterPanel == null) {
            filterPanel = new FilterPanel(this.activity, this, fitView, backgroundPanel);
            filterPanel.attachTo(this.panelContainer);
        } else {
            filterPanel.showIn(this.panelContainer);
        }
    }

    private void showBlurPanel() {
        if (blurPanel == null) {
            blurPanel = new BlurPanel(activity, fitView);
            blurPanel.attachTo(this.panelContainer);
        } else {
            blurPanel.showIn(this.panelContainer);
        }
    }

    /**
     * Builds a new ColorInfo list from the palette colours, each with 0 as the first argument. The
     * list is empty until the palette scan finishes, or if it found no swatches.
     */
    public List getColorItems() {
        List colorInfoList = new ArrayList();
        for (int i = 0; i < tabIds.size(); i += 1) {
            colorInfoList.add(new ColorInfo(0, (Integer) tabIds.get(i)));
        }
        return colorInfoList;
    }

    /**
     * Returns the live list, not a copy, and null before the posted runnable has run.
     */
    public ArrayList getSelectedPaths() {
        return selectedPaths;
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    @Override
    public void onColorPicked(int color) {
        // A picked colour goes to the panel behind the selected tab: tag 1 goes to
        // framePanel.applyFit, tag 2 goes to adjustPanel.applyTexture, and other tags ignore it.
        final int selectedIndex = navigationLayout.getSelectedIndex();
        int tag = (Integer) navigationLayout.getChildAt(selectedIndex)
            .getTag();
        if (tag == 1) {
            framePanel.applyFit(color);
        } else if (tag == 2) {
            adjustPanel.applyTexture(color);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ResourceIds.canvasCloseButton) {
            close();
        } else if (id == ResourceIds.canvasSaveButton) {
            // The picker is hidden and a loading state shown before rendering moves off the UI
            // thread.
            this.hideColorPicker();
            this.activity.showLoading(true);
            BackgroundExecutor.getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final int size = AppSettings.getInstance()
                            .getOutputWidth();
                        // The scale maps fitView's on-screen width to the output width. For
                        // example, an output width of 1080 with fitView at 540x720 gives scale 2.0
                        // and a 1080x1440 bitmap.
                        float scale = ((float) size) / fitView.getWidth();
                        final Bitmap bitmap = fitView
                            .createBitmap(scale, size, (int) (fitView.getHeight() * scale));
                        // View and activity updates must run on the UI thread, so the result is
                        // posted back before loading is hidden and the fragment closes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.updateBitmap(bitmap);
                                close();
                            }
                        });
                    }
                });
        }
    }

    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent backgroundUpdateEvent) {
        // The frame panel is reset only if it has already been created.
        if (null != framePanel) {
            framePanel.reset();
        }
    }

    public void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        // The picker samples a snapshot of fitView as it looks now, so later edits are not seen
        // until it is shown again.
        colorPicker.setSourceBitmap(ViewCapture.capture(fitView));
        colorPicker.resetPicker();
    }

    @Override
    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
        // Dropping the snapshot lets the captured bitmap be released while the picker is hidden.
        colorPicker.setSourceBitmap(null);
    }

    @Override
    public void onNavigationSelected(int index) {
        // Reselecting the current tab does nothing, so panels are not rebuilt or re-shown.
        if (navigationLayout.getSelectedIndex() != index) {
            navigationLayout.setSelectedIndex(index);
            int tag = (Integer) navigationLayout.getChildAt(index)
                .getTag();
            if (tag == 0) {
                showTextPanel();
            } else if (tag == 1) {
                showFramePanel();
            } else if (tag == 2) {
                showAdjustPanel();
            } else if (tag == 3) {
                showFilterPanel();
            } else if (tag == 4) {
                showBlurPanel();
            }
            // Any tab change hides the picker and calls framePanel.updateSubPanel(false), if the
            // frame panel exists.
            hideColorPicker();
            if (null != framePanel) {
                framePanel.updateSubPanel(false);
            }
        }
    }

    public void applyRatio(RatioEntity ratioEntity) {
        ratio = ratioEntity;
        float aspectRatio = ratioEntity.getWidth() / ratioEntity.getHeight();
        float containerRatio = ((float) canvasContainer.getWidth()) / canvasContainer.getHeight();
        // If fitView already has this exact float ratio, no layout change is made.
        if (aspectRatio == ((float) fitView.getWidth()) / fitView.getHeight()) {
            return;
        }
        int containerHeight;
        int containerWidth;
        // The view fills the container on the side that limits it. For example, a 1080x1500
        // container (0.72) with ratio 1 gives 1 > 0.72, so the size is 1080x1080. Ratio 0.5625
        // instead gives a height of 1500 and a width of (int)(843.75 + 0.5) = 844.
        if (aspectRatio > containerRatio) {
            containerWidth = canvasContainer.getWidth();
            containerHeight = (int) ((((float) canvasContainer.getWidth()) / aspectRatio) + 0.5f);
        } else {
            containerHeight = canvasContainer.getHeight();
            containerWidth = (int) ((((float) canvasContainer.getHeight()) * aspectRatio) + 0.5f);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fitView.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;
        fitView.setLayoutParams(layoutParams);
        // The picker gets the same size as fitView so that it overlays the canvas exactly.
        layoutParams = (FrameLayout.LayoutParams) colorPicker.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;
        colorPicker.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onBackPressed() {

        // The background panel gets the back press first, then the ratio panel; returning false
        // lets the caller handle it.
        if (backgroundPanel.handleBack()) {
            return true;
        } else if (ratioPanel.handleBack()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For these two codes the frame panel is reset whatever the result code. A "key_use_group"
        // extra then selects that group.
        if (requestCode == 34 || requestCode == 39) {
            if (null != framePanel) {
                framePanel.reset();
                if (null != data) {
                    String groupKey = data.getStringExtra("key_use_group");
                    if (null != groupKey) {
                        framePanel.selectGroupByName(groupKey);
                    }
                }
            }
        } else if (requestCode == 51 && Activity.RESULT_OK == resultCode) {
            if (null != data) {
                final ImageEntity photo = data.getParcelableExtra("key_selected_photo");
                if (null != photo) {
                    // Keeps paths unique; the newest pick goes to the front.
                    if (!selectedPaths.contains(photo.getPath())) {
                        selectedPaths.add(0, photo.getPath());
                    }
                    framePanel.updateSelection(photo.getPath());
                }
            }
        } else {
            if (requestCode == 52 && Activity.RESULT_OK == resultCode) {
                if (null != data) {
                    final ImageEntity photo = data.getParcelableExtra("key_selected_photo");
                    if (null != photo) {
                        if (!selectedPaths.contains(photo.getPath())) {
                            selectedPaths.add(0, photo.getPath());
                        }
                        framePanel.loadBackground(photo.getPath());
                    }
                }
            }
        }

    }

    /** Takes off any sub panel shown over the tool's panels (a background choice, the blend adjuster). */
    public void closeSubPanel() {
        // Both panels are closed unconditionally, in this order.
        ratioPanel.close();
        backgroundPanel.close();
    }
}
