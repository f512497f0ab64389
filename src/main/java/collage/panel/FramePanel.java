package collage.panel;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

import adapter.OptionAdapter;
import adjust.AdjustFilter;
import base.BasePagePanel;
import filter.Filter;
import listener.SeekBarListener;
import media.album.photo.gallery.R;
import values.FilterValues;

/**
 * The effect page of the grid collage's filter menu: the adjustments (brightness, contrast, ...)
 * of every photo, one at a time on a slider (two-sided ones from -100 to 100); a drag's end
 * redraws the collage through them.
 */
public class FramePanel extends BasePagePanel {
    private final CollageView collageView;
    private final CustomSeekBar seekBar;
    private final TextView valueText;
    private final OptionAdapter adapter;
    private int selected;

    public FramePanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.collageView = collageView;
        rootView = activity.getLayoutInflater().inflate(R.layout.e2b_multifit_effect, null);
        seekBar = rootView.findViewById(R.id.e2bEffectSeekBar);
        valueText = rootView.findViewById(R.id.e2bEffectValue);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                AdjustFilter effect = current();
                int value = effect.isBidirectional() ? progress * 2 - 100 : progress;
                valueText.setText(FilterValues.formatValue(value, effect.isBidirectional()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                AdjustFilter effect = current();
                effect.setLevel(effect.isBidirectional() ? bar.getProgress() * 2 - 100 : bar.getProgress());
                adapter.notifyItemChanged(selected);
                FramePanel.this.collageView.refreshEffects();
            }
        });
        RecyclerView list = rootView.findViewById(R.id.e2bEffectList);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new OptionAdapter(activity, new OptionAdapter.Listener() {
            @Override
            public void onItemSelected(int position, Filter option) {
                selected = position;
                refresh();
            }

            @Override
            public int getSelectedPosition() {
                return selected;
            }
        });
        adapter.setItems(collageView.getEffects());
        list.setAdapter(adapter);
        refresh();
    }

    private AdjustFilter current() {
        return (AdjustFilter) collageView.getEffects().get(selected);
    }

    @Override
    public void refresh() {
        AdjustFilter effect = current();
        seekBar.setProgress(effect.isBidirectional() ? (effect.getLevel() + 100) / 2 : effect.getLevel());
        valueText.setText(FilterValues.formatValue(effect.getLevel(), effect.isBidirectional()));
    }

    public void setSeekBarVisible(boolean visible) {
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        valueText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
