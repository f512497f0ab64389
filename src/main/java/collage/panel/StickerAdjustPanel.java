/*
 * Lets the user choose a glitch effect for the selected sticker and tune its level with a slider.
 * The options come from the shared filter manager's glitch filters, and currentOption holds the
 * chosen one; tapping an option or releasing the slider passes currentOption to
 * stickerView.applyGlitch for the current sticker. The slider row lives in the activity's layout,
 * not in this panel's view, and is shown only for options that are AdjustableItem. loadFromSticker
 * restores currentOption and the slider from the current sticker's stored parameters.
 */
package collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.GlitchAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import panel.BasePanel2;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import decoration.GridSpaceDecoration;
import editor.view.DoodleLayer;
import effect.AdjustableItem;
import listener.SeekBarListener;
import editor.ActivityNavigator;
import filter.Filter;
import util.DensityUtils;

import java.util.List;

public class StickerAdjustPanel extends BasePanel2 {
    private CollageActivity activity;
    private StickerView stickerView;

    private RecyclerView optionList;
    private GlitchAdapter optionAdapter;

    private LinearLayout seekBarContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;

    private Filter currentOption;
    /**
     * Glitch filters held as a raw list; element 0 serves as the default option whenever a sticker
     * has no stored effect.
     */
    private List options;

    public StickerAdjustPanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.stickerView = stickerView;
        options = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        // Starts on the first glitch filter, so getSelected has a value before any sticker is
        // loaded.
        currentOption = (Filter) options.get(0);

        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.stickerEffectPanel, null);

        // Looked up on the activity, not on rootView, and read by child position: child 0 must be
        // the seek bar and child 1 the value label.
        seekBarContainer = activity.findViewById(ResourceIds.effectSeekBarLayout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        filterSeekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int mProgress, boolean fromUser) {
                // The level and label change on every progress update, but the effect is only
                // applied when tracking stops, so dragging does not re-render the sticker at each
                // step. Options that are not AdjustableItem ignore the slider.
                if (currentOption instanceof AdjustableItem) {
                    ((AdjustableItem) currentOption).setLevel(mProgress);
                    valueText.setText(String.valueOf(mProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.applyGlitch(activity, stickerView.getCurrentSticker(),
                        currentOption);
            }
        });

        // 2 dp converted to pixels, used as the spacing around effect thumbnails.
        int size = DensityUtils.dp2px(activity, 2);
        optionList = rootView.findViewById(ResourceIds.effectList);
        optionList.addItemDecoration(new GridSpaceDecoration(size, true, false, size, size));
        optionList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        optionAdapter = new GlitchAdapter(activity, this.options, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return currentOption;
            }

            @Override
            public void onSelect(int position, Filter option) {
                currentOption = option;
                // Position 0 is applied as it is; any other option is first reset to its default
                // level, with the slider and label moved to match, and then applied.
                if (position == 0) {
                    stickerView.applyGlitch(activity, stickerView.getCurrentSticker(), currentOption);
                } else {
                    ((AdjustableItem) currentOption).setLevel(((AdjustableItem) currentOption).getDefaultLevel());
                    filterSeekBar.setProgress(((AdjustableItem) currentOption).getDefaultLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) currentOption).getDefaultLevel()));

                    stickerView.applyGlitch(activity, stickerView.getCurrentSticker(), currentOption);
                }
                // Shows the slider only if the new option is an AdjustableItem, otherwise hides
                // it.
                StickerAdjustPanel.this.updateVisibility(true);
            }
        });
        optionList.setAdapter(optionAdapter);
    }

    @Override
    public void loadFromSticker() {
        // Expects a selected sticker; its tertiary parameters hold the effect it carries, and null
        // falls back to the first option.
        DoodleLayer currentLayer = stickerView.getCurrentSticker();
        currentOption = currentLayer.getTertiaryParams() == null ? (Filter) this.options.get(0) :
                        currentLayer.getTertiaryParams();
        optionAdapter.refreshAll();
        // The slider and label are synced only for adjustable effects; for others they keep their
        // previous values.
        if (currentOption instanceof AdjustableItem) {
            valueText.setText(String.valueOf(((AdjustableItem) currentOption).getLevel()));
            filterSeekBar.setProgress(((AdjustableItem) currentOption).getLevel());
        }
    }

    public void updateVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space, so the layout around it does not shift
        // when it toggles.
        if (visible && currentOption instanceof AdjustableItem) {
            seekBarContainer.setVisibility(View.VISIBLE);
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }
}
