/*
 * Links two horizontal lists fed by the shared filter manager: an option list, and a style list
 * where option i begins at filterList.getStartPosition(i). A seek bar sets the chosen style's
 * intensity. Picking an option jumps the style list to its first style, and scrolling the style
 * list moves the option selection to match. selectedStyle, strength (the chosen style's adapter
 * position, or -1 for the default item) and selectedPosition (the option index) are shared by the
 * callbacks, the bar and loadFromSticker. Each applied change goes to applyFilter for the first
 * sticker, cast to DoodleLayer.
 */
package editor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import util.DensityUtils;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;

import listener.SeekBarListener;

import panel.BasePanel2;

import editor.ActivityNavigator;

import manager.FilterManager;

import filter.Filter;

import editor.view.DoodleLayer;

import decoration.GridSpaceDecoration;

import media.album.photo.gallery.R;

public class FilterPanel extends BasePanel2 implements View.OnClickListener {
    private RecyclerView listRecycler;
    private DownloadAdapter styleAdapter;
    private OptionAdapter2 listAdapter;
    private LinearLayoutManager styleLayoutManager;
    private CenterLayoutManager listLayoutManager;
    private FilterManager filterList;

    private LinearLayout seekBarContainer;
    private RecyclerView styleRecycler;
    private int strength;
    private PhotoEditorActivity activity;
    private View view;
    private Filter selectedStyle;
    private TextView valueText;
    private StickerView stickerView;
    private FilterSeekBar seekBar;
    private int selectedPosition;

    public FilterPanel(PhotoEditorActivity activity, View view, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.view = view;
        this.stickerView = stickerView;
        this.filterList = ActivityNavigator.getInstance().getFilterManager();
        // Views and adapters must exist before loadFromSticker refreshes styleAdapter.
        setupViews();
        loadFromSticker();
    }

    private void setupViews() {
        this.contentView = activity.getLayoutInflater().inflate(R.layout.view_panel_filter, null);
        this.contentView.findViewById(R.id.iv_select).setOnClickListener(this);
        seekBarContainer = (LinearLayout) view.findViewById(R.id.layout_seekbar);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            // Dragging only updates the label and the style's intensity. The filter is re-applied
            // once, on release, with the stored style position.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                selectedStyle.setIntensity(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.applyFilter(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle, strength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

        listRecycler = contentView.findViewById(R.id.option_recycler);

        // dp4 holds 8 dp here and is reused for 2 dp for the style list below.
        int dp4 = DensityUtils.dp2px(activity, 8);
        GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, true, false, dp4, dp4);
        listRecycler.addItemDecoration(itemDecoration);
        listLayoutManager = new CenterLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        listRecycler.setLayoutManager(listLayoutManager);
        listAdapter = new OptionAdapter2(activity, filterList, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return selectedPosition;
            }

            @Override
            public void onSelect(int position) {
                selectedPosition = position;
                listLayoutManager.smoothScrollToPosition(listRecycler, new RecyclerView.State(), selectedPosition);
                styleLayoutManager.scrollToPositionWithOffset(filterList.getStartPosition(position), 0);
            }
        });
        listRecycler.setAdapter(listAdapter);

        styleRecycler = contentView.findViewById(R.id.style_recycler);
        dp4 = DensityUtils.dp2px(activity, 2);
        GridSpaceDecoration itemDecoration1 = new GridSpaceDecoration(dp4, true, false, dp4, dp4);
        styleRecycler.addItemDecoration(itemDecoration1);
        styleLayoutManager = new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        styleRecycler.setLayoutManager(styleLayoutManager);
        styleAdapter = new DownloadAdapter(activity, filterList, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return selectedStyle;
            }

            @Override
            public void clearSelection() {
                setSeekBarVisible(true);
            }

            @Override
            public void select(Filter item, int position) {
                strength = position;
                selectedStyle = item;
                selectedStyle.setIntensity(100);
                setSeekBarVisible(true);
                stickerView.applyFilter(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle, strength);
            }

            @Override
            public int getSelectedIndex() {
                return strength;
            }
        });
        styleRecycler.setAdapter(styleAdapter);
        styleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = styleLayoutManager.findFirstVisibleItemPosition();
                // Last group whose first filter lies at or before the first visible filter
                int position = 0;
                for (int i = 0; i < listAdapter.getItemCount()
                        && firstVisibleItemPosition >= filterList.getStartPosition(i); ++i) {
                    position = i;
                }
                // Only a real option change refreshes and scrolls the option list, so scroll
                // frames inside one option do no extra work.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    listAdapter.refreshSelection();
                    listLayoutManager.smoothScrollToPosition(listRecycler, new RecyclerView.State(), selectedPosition);

                }
            }
        });
    }

    public void setSeekBarVisible(boolean visible) {
        // The default item never shows the bar, even when visible is true; progress is copied from
        // the style's intensity only when the bar is shown.
        if (visible && !selectedStyle.equals(filterList.getDefaultItem())) {
            seekBarContainer.setVisibility(View.VISIBLE);
            seekBar.setProgress(selectedStyle.getIntensity());
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        setSeekBarVisible(false);
        strength = -1;
        selectedStyle = filterList.getDefaultItem();
        styleAdapter.refreshAll();
        stickerView.applyFilter(activity, (DoodleLayer) stickerView.getStickers().get(0), selectedStyle, strength);
    }

    @Override
    public void loadFromSticker() {
        DoodleLayer doodleLayer = (DoodleLayer) this.stickerView.getStickers().get(0);
        // Restores the style and its position from the first sticker's secondary params and param
        // index, falling back to the default item. The seek bar is left as is until the next
        // setSeekBarVisible(true) copies the intensity in.
        this.selectedStyle = doodleLayer.getSecondaryParams() != null ? doodleLayer.getSecondaryParams() : this.filterList.getDefaultItem();
        this.strength = doodleLayer.getParamIndex();
        this.styleAdapter.refreshAll();
    }
}
