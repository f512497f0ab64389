/*
 * Shows the glitch filters from the filter manager in a horizontal list and lets a shared seek bar
 * set the chosen filter's level. Each choice goes to the sticker view's applyGlitch for the first
 * sticker, cast to DoodleLayer. The list sits in the inflated contentView, but the seek bar row
 * comes from the outer view passed in. selectedStyle is shared by the list callbacks, the bar
 * listener and loadFromSticker.
 */
package editor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import util.DensityUtils;

import adapter.GlitchAdapter;

import listener.SeekBarListener;

import panel.BasePanel2;

import editor.ActivityNavigator;

import effect.AdjustableItem;

import filter.Filter;

import editor.view.DoodleLayer;

import decoration.GridSpaceDecoration;

import media.album.photo.gallery.R;

import java.util.List;

public class AdjustPanel extends BasePanel2 {
    private RecyclerView listRecycler;
    private PhotoEditorActivity activity;
    private View view;
    private Filter selectedStyle;
    private List filterItems;
    private TextView valueText;
    private StickerView stickerView;
    private FilterSeekBar seekBar;
    private LinearLayout seekBarContainer;
    private GlitchAdapter listAdapter;

    public AdjustPanel(PhotoEditorActivity activity, View view, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.view = view;
        this.stickerView = stickerView;
        this.filterItems = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        // Seeds the selection before the adapter can call getSelected; the glitch list must be
        // non-empty or get(0) throws.
        this.selectedStyle = (Filter) this.filterItems.get(0);
        // setupViews must run first, because loadFromSticker uses listAdapter, valueText and
        // seekBar, which setupViews creates.
        setupViews();
        loadFromSticker();
    }

    private void setupViews() {
        this.contentView = activity.getLayoutInflater().inflate(R.layout.view_panel_glitch, null);
        // The row is looked up in the outer view, not contentView; its child 0 must be the
        // FilterSeekBar and child 1 the value TextView.
        seekBarContainer = (LinearLayout) view.findViewById(R.id.layout_seekbar2);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            // Only adjustable filters take a level, and nothing is re-applied here, so dragging
            // changes only the stored level and the label.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedStyle instanceof AdjustableItem) {
                    ((AdjustableItem) selectedStyle).setLevel(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            // Re-applies the glitch once per drag, using the level left by the last progress
            // change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.applyGlitch(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

        int dp = DensityUtils.dp2px(activity, 2);
        listRecycler = contentView.findViewById(R.id.option_recycler);
        listRecycler.addItemDecoration(new GridSpaceDecoration(dp, true, false, dp, dp));
        listRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        listAdapter = new GlitchAdapter(activity, filterItems, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return selectedStyle;
            }

            // Item 0 is applied as is; any other item is reset to its default level, with bar and
            // label synced, then applied, and that branch casts it to AdjustableItem.
            @Override
            public void onSelect(int position, Filter item) {
                selectedStyle = item;
                if (position == 0) {
                    stickerView.applyGlitch(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle);
                } else {
                    ((AdjustableItem) selectedStyle).setLevel(((AdjustableItem) selectedStyle).getDefaultLevel());
                    seekBar.setProgress(((AdjustableItem) selectedStyle).getDefaultLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) selectedStyle).getDefaultLevel()));
                    stickerView.applyGlitch(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle);
                }
                setSeekBarVisible(true);
            }
        });
        listRecycler.setAdapter(listAdapter);
    }

    /**
     * INVISIBLE keeps the row's space; a non-adjustable selection hides the row even when visible
     * is true.
     */
    public void setSeekBarVisible(boolean visible) {
        if (visible && this.selectedStyle instanceof AdjustableItem) {
            seekBarContainer.setVisibility(View.VISIBLE);
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadFromSticker() {
        DoodleLayer doodleLayer = (DoodleLayer) this.stickerView.getStickers().get(0);
        // Restores the filter kept in the first sticker's tertiary params, or the first list item
        // if none, then redraws the list to mark it.
        this.selectedStyle = doodleLayer.getTertiaryParams() != null ? doodleLayer.getTertiaryParams() : (Filter) this.filterItems.get(0);
        this.listAdapter.refreshAll();
        // Bar and label follow the restored level only for adjustable filters and otherwise keep
        // their old values.
        if (this.selectedStyle instanceof AdjustableItem) {
            this.valueText.setText(String.valueOf(((AdjustableItem) this.selectedStyle).getLevel()));
            this.seekBar.setProgress(((AdjustableItem) this.selectedStyle).getLevel());
        }
    }
}
