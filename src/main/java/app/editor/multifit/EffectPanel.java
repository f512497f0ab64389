package app.editor.multifit;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import adapter.OptionAdapter;
import adjust.AdjustFilter;
import base.BasePagePanel;
import filter.Filter;
import java.util.List;
import java.util.function.Supplier;
import listener.SeekBarListener;
import media.album.photo.gallery.R;
import values.FilterValues;

/**
 * The effect page of the multi-fit filter menu: the adjustments (brightness, contrast, ...) of
 * every photo, listed by OptionAdapter (in kind order, the order of its icons and labels), one at a
 * time on a slider (two-sided ones from -100 to 100). Like the filter page it
 * commits to configure when a drag ends. The collage's effect page (collage.panel.FramePanel) is
 * the same page over another list and redraw.
 */
public class EffectPanel extends BasePagePanel {
    private final Supplier<List<Filter>> effects;
    private final Runnable onChanged;
    private final CustomSeekBar seekBar;
    private final TextView valueText;
    private final OptionAdapter adapter;
    private int selected;

    public EffectPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this(activity, configure::getEffects, activity::onFilterChanged);
    }

    /** The page over the given effects list; onChanged runs when a drag ends. */
    protected EffectPanel(AppCompatActivity activity, Supplier<List<Filter>> effects, Runnable onChanged) {
        super(activity);
        this.effects = effects;
        this.onChanged = onChanged;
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
                onChanged.run();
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
        adapter.setItems(effects.get());
        list.setAdapter(adapter);
        refresh();
    }

    private AdjustFilter current() {
        return (AdjustFilter) effects.get().get(selected);
    }

    @Override
    public void refresh() {
        AdjustFilter effect = current();
        seekBar.setProgress(effect.isBidirectional() ? (effect.getLevel() + 100) / 2 : effect.getLevel());
        valueText.setText(FilterValues.formatValue(effect.getLevel(), effect.isBidirectional()));
    }

    public void updateVisibility(boolean show) {
        seekBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        valueText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
