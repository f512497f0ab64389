/*
 * Lists glitch textures for the freestyle editor, applies the tapped one to the FreeStyleView and
 * offers a seek bar for texture strength. Only textures that implement AdjustableItem have a
 * level. onSelect resets any entry after the first to its default level and syncs the seek bar and
 * label. Progress changes write the level into the selected texture, and the texture is applied
 * again when the drag ends. refresh loads the current texture from the selected item or the view,
 * falling back to the first list entry.
 */
package app.freestyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.List;

import adapter.GlitchAdapter;
import effect.AdjustableItem;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import decoration.GridSpaceDecoration;
import item.ItemSelection;
import editor.ActivityNavigator;
import filter.Filter;
import panel.BasePanel2;
import util.DensityUtils;
import listener.SeekBarListener;

public class FreestyleTexturePanel extends BasePanel2 {
    private FreeStyleView freeStyleView;
    private FreestyleActivity activity;
    private RecyclerView recycler;
    /**
     * Textures from the filter manager. Entry 0 is the fallback when nothing is set, and it is the
     * entry onSelect skips when resetting the level.
     */
    private List dataSource;
    private Filter selected;
    private GlitchAdapter adapter;

    private LinearLayout seekBarContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;

    public FreestyleTexturePanel(FreestyleActivity activity,FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.dataSource = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        initViews();
        refresh();
    }

    private void initViews() {
        this.contentView= activity.getLayoutInflater().inflate(ResourceIdsGroupOne.freestyle_texture_panel, null);
        // The seek bar row comes from the activity's layout. Its child order puts the seek bar at
        // index 0 and the value label at index 1.
        this.seekBarContainer = (LinearLayout) activity.findViewById(ResourceIds.texture_seek_bar_layout);
        this.valueText = (TextView) this.seekBarContainer.getChildAt(1);
        this.filterSeekBar = (FilterSeekBar) this.seekBarContainer.getChildAt(0);
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the same texture object again once the drag ends, since its level was
                // already changed in onProgressChanged.
                FreestyleTexturePanel.this.freeStyleView.setTexture(FreestyleTexturePanel.this.selected);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For a texture without a level, seek bar movement changes nothing and the label
                // is left as it was.
                if (FreestyleTexturePanel.this.selected instanceof AdjustableItem) {
                    ((AdjustableItem) FreestyleTexturePanel.this.selected).setLevel(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });
        int textuerSpace = DensityUtils.dp2px(activity, 2.0F);
        this.recycler = (RecyclerView) contentView.findViewById(ResourceIds.texture_recycler);
        this.recycler.addItemDecoration(new GridSpaceDecoration(textuerSpace, true, false, textuerSpace, textuerSpace));
        this.recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new GlitchAdapter(this.activity, this.dataSource, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return FreestyleTexturePanel.this.selected;
            }

            @Override
            public void onSelect(int index, Filter filter) {
                FreestyleTexturePanel.this.selected = filter;
                // Entry 0 skips the level reset. Every other entry is cast to AdjustableItem, so
                // those entries must implement it. For example, a texture with default level 50 is
                // set to 50, and the seek bar and label show 50 before it is applied.
                if (index != 0) {
                    ((AdjustableItem) FreestyleTexturePanel.this.selected).setLevel(((AdjustableItem) FreestyleTexturePanel.this.selected).getDefaultLevel());
                    FreestyleTexturePanel.this.filterSeekBar.setProgress(((AdjustableItem) FreestyleTexturePanel.this.selected).getDefaultLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) FreestyleTexturePanel.this.selected).getDefaultLevel()));
                }
                FreestyleTexturePanel.this.freeStyleView.setTexture(FreestyleTexturePanel.this.selected);
                // Runs after setTexture, so the seek bar appears only once the texture is applied,
                // and only when it has a level.
                updateVisibility(true);
            }
        });
        this.recycler.setAdapter(this.adapter);
    }

    @Override
    public void refresh() {
        ItemSelection selection = this.freeStyleView.getSelection();
        if (selection == null) {
            // The selected item's texture takes precedence over the view-wide one, and a null
            // texture on either side becomes entry 0.
            this.selected = this.freeStyleView.getTexture()== null ? (Filter) this.dataSource.get(0) : this.freeStyleView.getTexture();
        } else {
            this.selected = selection.getTexture() == null ? (Filter) this.dataSource.get(0) : selection.getTexture();
        }
        this.adapter.refreshAll();
        // The seek bar and label show the stored level, so a texture that is opened again shows
        // the level it was left at.
        if (this.selected instanceof AdjustableItem) {
            valueText.setText(String.valueOf(((AdjustableItem) this.selected).getLevel()));
            this.filterSeekBar.setProgress(((AdjustableItem) this.selected).getLevel());
        }
    }

    public void updateVisibility(boolean show) {
        // show false always hides the row. show true still hides it for textures without a level.
        if (!show || !(this.selected instanceof AdjustableItem)) {
            this.seekBarContainer.setVisibility(View.GONE);
        } else {
            this.seekBarContainer.setVisibility(View.VISIBLE);
        }
    }
}
