/*
 * Drives the toolbar shown for a selected sticker: an opacity slider plus buttons that open crop,
 * the blend panel or the adjust panel. It switches the opacity row, toolbar and panel container
 * between visible and gone as panels open and close, and creates BlendPanel and AdjustPanel on
 * first use. handleBack closes one layer per press, checking the blend panel, then the adjust
 * panel, then the toolbar, and reports whether it consumed the press. The slider maps 0 to 100
 * onto the sticker's 0 to 255 alpha in both directions.
 */
package collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.ResourceIds;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import editor.view.DoodleLayer;
import helper.ImageActions;
import listener.SeekBarListener;

public class StickerToolbarController implements View.OnClickListener, SeekBarListener {
    private CollageActivity activity;
    private StickerView stickerView;

    private LinearLayout panelContainer;
    private View opacityView;
    private View toolbarView;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;

    private BlendPanel blendPanel;
    private AdjustPanel adjustPanel;

    public StickerToolbarController(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;

        panelContainer = activity.findViewById(ResourceIds.panelContainer);
        opacityView = activity.findViewById(ResourceIds.opacityLayout);
        toolbarView = activity.findViewById(ResourceIds.stickerToolbar);
        // Consume touches so they do not reach the views below the toolbar
        toolbarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        opacitySeekBar = opacityView.findViewById(ResourceIds.opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        opacityText = opacityView.findViewById(ResourceIds.opacityText);

        toolbarView.findViewById(ResourceIds.stickerCrop).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.stickerBlend).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.stickerAdjust).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int mProgress, boolean fromUser) {
        opacityText.setText(String.valueOf(mProgress));
        if (fromUser && stickerView.getCurrentSticker() != null) {
            // Percent to alpha: 50 gives 50 * 255 / 100 = 127.5, truncated to 127. Only user drags
            // with a sticker selected change alpha, and invalidate redraws it.
            stickerView.getCurrentSticker().setAlpha((int) (mProgress * 255 / 100.0f));
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public boolean isToolbarShown() {
        // isShown is false when any ancestor is hidden or the view is detached, not only when this
        // view is.
        return toolbarView != null && toolbarView.isShown();
    }

    public boolean handleBack() {
        if(blendPanel != null && blendPanel.isVisible()) {
            setPanelVisible(false);
            return true;

        } else if(adjustPanel != null && adjustPanel.isVisible()){
            // The adjust panel gets the first chance to handle back itself; only if it declines is
            // it closed, and either way the press counts as handled.
            if (adjustPanel.onBackPressed()) {
                return true;
            } else {
                showAdjustPanel(false, 0);
                return true;
            }
        } else if(isToolbarShown()) {
            // Closing the toolbar also deselects the sticker.
            setToolbarVisible(false);
            stickerView.setSelectedSticker(null);
            return true;
        } else {
            return false;
        }
    }

    public void setToolbarVisible(boolean visible) {
        int visibility;
        if (visible) {
            DoodleLayer currentLayer = stickerView.getCurrentSticker();
            if (currentLayer != null) {
                // Alpha to percent for the slider: 127 / 255 * 100 = 49.8, truncated to 49. Set
                // before showing so the slider matches the current sticker.
                opacitySeekBar.setProgress((int) (currentLayer.getAlpha() / 255.0f * 100));
            }
            // If the adjust panel is open it is closed instead, and showAdjustPanel(false, 0)
            // itself shows the opacity row and toolbar, so both branches end with them visible.
            if (adjustPanel != null && adjustPanel.isVisible()) {
                showAdjustPanel(false, 0);

            } else {
                visibility = View.VISIBLE;
                opacityView.setVisibility(visibility);
                toolbarView.setVisibility(visibility);
            }
        } else {
            // The adjust panel is closed first because closing it shows the opacity row and
            // toolbar; hiding them afterwards leaves them gone.
            if (adjustPanel != null && adjustPanel.isVisible()) {
                showAdjustPanel(false, 0);
            }
            visibility = View.GONE;
            opacityView.setVisibility(visibility);
            toolbarView.setVisibility(visibility);
        }
    }

    public void setPanelVisible(boolean visible) {
        if (visible) {
            // The flag is inverted for the surrounding views: opening the blend panel hides the
            // panel container, opacity row and toolbar, and closing it shows them again.
            panelContainer.setVisibility(View.GONE);
            opacityView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
        } else {
            panelContainer.setVisibility(View.VISIBLE);
            opacityView.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
        }
        if (blendPanel == null) {
            blendPanel = new BlendPanel(activity, stickerView, this);
        }
        blendPanel.setVisible(visible);
        // The sticker view's edit mode follows the blend panel's visibility.
        stickerView.setEditMode(visible);
    }

    public void showAdjustPanel(boolean visible, int index) {
        if (adjustPanel == null) {
            adjustPanel = new AdjustPanel(activity, stickerView);
        }
        if (visible) {
            opacityView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);

        } else {
            opacityView.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
        }

        // The tab is chosen before the panel is shown; onClick passes 101 through as this index.
        if (visible) {
            adjustPanel.selectTab(index);
        }
        adjustPanel.setVisible(visible);
    }

    @Override
    public void onClick(View view) {
        DoodleLayer currentLayer = stickerView.getCurrentSticker();
        // The buttons do nothing while no sticker is selected.
        if (currentLayer != null) {
            int id = view.getId();
            if (id == ResourceIds.stickerCrop) {
                // Opens crop on the sticker's original image path with its stored crop config.
                ImageActions.openCrop(activity, 97, currentLayer.getOriginalPath(), currentLayer.getCropConfig());

            } else if (id == ResourceIds.stickerBlend) {
                setPanelVisible(true);

            } else if (id == ResourceIds.stickerAdjust) {
                showAdjustPanel(true, 101);
            }
        }
    }
}
