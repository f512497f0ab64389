/*
 * Drives the adjustment panel: a horizontal list of the host's adjustment filters, a shared slider
 * row that edits the selected filter, and a curve editor inflated on first use that row 0 opens
 * instead of selecting. Tapping a row stores its index, repaints every row with a payload and
 * loads the filter's value into the slider. Slider moves write back into the filter, refresh that
 * row and ask the host to render. Curve edits are copied into the first filter, and back closes
 * the curve editor first. The item list, icons and labels share positions.
 */
package app.panel;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import app.crop.rotate.EditorHost;
import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import app.util.DisplayUtils;

import values.FilterValues;
import curve.CurveChannel;
import adjust.CurveFilter;
import adjust.ChannelCurveFilter;
import adjust.RgbCurveFilter;
import filter.Filter;
import helper.RatioProvider;

import listener.SeekBarListener;

import panel.BasePanel2;

import java.util.List;

public class ColorAdjustPanel extends BasePanel2
    implements ViewStub.OnInflateListener, View.OnClickListener, SeekBarListener {
    private RecyclerView recyclerView;
    private FilterSeekBar seekBar;
    private CenterLayoutManager layoutManager;
    private ColorTypeAdapter adapter;
    private LinearLayout toolsLayout;
    private ViewGroup curveContainer;
    /**
     * -1 means no slider filter has been chosen yet. 0 is never stored here, because row 0 opens
     * the curve editor, so setToolsVisible shows the slider only for indices above 0.
     */
    private int selectedIndex = -1;
    private TextView valueText;

    private EditorHost host;
    private View contentView;
    private ViewStub curveStub;

    private CurveView curveView;
    private ColorAdjustButton rgbButton;
    private ColorAdjustButton redButton;
    private ColorAdjustButton greenButton;
    private ColorAdjustButton blueButton;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;

    /**
     * Adjustment filters from the host; index i holds the filter shown in adapter row i.
     */
    private List items;
    /**
     * Index 0 must be a CurveFilter: both this cast and the curve editor's change listener depend
     * on it.
     */
    private CurveFilter curveItem;

    public ColorAdjustPanel(AppCompatActivity activity, EditorHost host) {
        super(activity);
        this.host = host;
        items = host.getAdjustFilters();
        curveItem = (CurveFilter) items.get(0);
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.adjustPanel, null);
        recyclerView = rootView.findViewById(ResourceIds.adjustRecycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorTypeAdapter();
        recyclerView.setAdapter(adapter);

        // The slider row lives in the host's root layout, not in this panel's view, and its
        // children are read by position: 0 resets, 1 is the slider, 2 shows the value.
        toolsLayout = host.getRootLayout().findViewById(ResourceIds.adjustSeekBarLayout);
        toolsLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = (Filter) items.get(selectedIndex);
                // The slider is touched only when its value differs from the filter's default, so
                // resetting a filter that is already at its default changes nothing.
                if (seekBar.getProgress() != FilterValues.getDefaultValue(filter)) {
                    seekBar.setProgress(FilterValues.getDefaultValue(filter));
                }
            }
        });
        seekBar = (FilterSeekBar) toolsLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = (TextView) toolsLayout.getChildAt(2);

        contentView = host.getRootLayout().findViewById(ResourceIds.adjustContent);
        curveStub = (ViewStub) host.getRootLayout().findViewById(ResourceIds.curveStub);
        curveStub.setOnInflateListener(this);
    }

    public void setToolsVisible(boolean z) {
        // Needs both the request and a selected slider filter. With selectedIndex at -1 or 0 the
        // row becomes INVISIBLE, which keeps its space in the layout.
        if (z && selectedIndex > 0) {
            toolsLayout.setVisibility(View.VISIBLE);
        } else {
            toolsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        // Ignores slider events until a row has been chosen, since there is no filter to write to
        // yet.
        if (selectedIndex < 0) {
            return;
        }
        // Under the panel's lock, writes the value into the filter, refreshes its row without a
        // payload so the full bind redraws the value text, then requests a render.
        synchronized (this) {
            Filter filter = (Filter) items.get(selectedIndex);
            FilterValues.setValue(filter, progress);
            adapter.notifyItemChanged(selectedIndex);
            // Despite the variable name, this is the filter's two-sided flag, and it decides how
            // the number is formatted.
            boolean isPositiveValue = FilterValues.isBidirectional(filter);
            valueText.setText(FilterValues.formatValue(progress, isPositiveValue));
            host.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        curveContainer = (ViewGroup) inflated;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curveContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is three quarters of the screen width. For example, a width of 1080 px gives
        // 1080 / 4 * 3 = 810 px.
        layoutParams.height = (int) (DisplayUtils.getScreenWidth(activity) / 4f * 3f);
        curveContainer.setLayoutParams(layoutParams);
        // 拦截曲线区域的触摸事件
        inflated
            .findViewById(ResourceIds.curveTouchArea)
            .setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes every touch on this area, so touches do not fall through
                // to the views below the curve editor.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        rgbButton = inflated.findViewById(ResourceIds.curveRgb);
        redButton = inflated.findViewById(ResourceIds.curveRed);
        greenButton = inflated.findViewById(ResourceIds.curveGreen);
        blueButton = inflated.findViewById(ResourceIds.curveBlue);
        rgbButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);

        undoLayout = inflated.findViewById(ResourceIds.curveUndo);
        undoLayout.setOnClickListener(this);
        redoLayout = inflated.findViewById(ResourceIds.curveRedo);
        redoLayout.setOnClickListener(this);
        curveView = inflated.findViewById(ResourceIds.curveView);
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] floats, float[] floats1, float[] floats2, float[] floats3) {
                // Only even indices of each incoming array are copied, so filter point i comes
                // from element 2*i. With 5 points, elements 0, 2, 4, 6 and 8 are read. The loop
                // length comes from the RGB array, so all four filter arrays must be at least that
                // long.
                float[] rgbArray = curveItem.getRgbPoints();
                float[] redArray = curveItem.getRedPoints();
                float[] greenArray = curveItem.getGreenPoints();
                float[] blueArray = curveItem.getBluePoints();
                for (int i = 0; i < rgbArray.length; i++) {
                    rgbArray[i] = floats[i * 2];
                    redArray[i] = floats1[i * 2];
                    greenArray[i] = floats2[i * 2];
                    blueArray[i] = floats3[i * 2];
                }
                // Rebuilds the filter's curves from the new points before the render request, so
                // the next frame uses them.
                curveItem.updateCurves();
                host.requestRender();

                // Undo and redo stay tappable only while the curve view has a step to take. An
                // unavailable button is dimmed to 40% alpha.
                undoLayout.setEnabled(curveView.canUndo());
                undoLayout.setAlpha(curveView.canUndo() ? 1f : 0.4f);
                redoLayout.setEnabled(!curveView.isRedoEmpty());
                redoLayout.setAlpha(!curveView.isRedoEmpty() ? 1f : 0.4f);
            }
        });

        // Sets the initial undo and redo state right after inflation, before any curve change has
        // fired.
        undoLayout.setEnabled(curveView.canUndo());
        undoLayout.setAlpha(curveView.canUndo() ? 1f : 0.4f);
        redoLayout.setEnabled(!curveView.isRedoEmpty());
        redoLayout.setAlpha(!curveView.isRedoEmpty() ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        // The channel buttons behave like a radio group. Tapping the button that is already
        // checked does nothing; otherwise that button becomes the only checked one and the curve
        // view switches channel.
        int id = v.getId();
        if (id == ResourceIds.curveRgb) {
            if (!rgbButton.isChecked()) {
                rgbButton.setChecked(true);
                redButton.setChecked(false);
                greenButton.setChecked(false);
                blueButton.setChecked(false);
                curveView.setChannel(CurveChannel.RGB);
            }
            // Each channel branch returns here, so a channel tap never reaches the undo and redo
            // handling below.
            return;
        } else if (id == ResourceIds.curveRed) {
            if (!redButton.isChecked()) {
                rgbButton.setChecked(false);
                redButton.setChecked(true);
                greenButton.setChecked(false);
                blueButton.setChecked(false);
                curveView.setChannel(CurveChannel.R);
            }
            return;
        } else if (id == ResourceIds.curveGreen) {
            if (!greenButton.isChecked()) {
                rgbButton.setChecked(false);
                redButton.setChecked(false);
                greenButton.setChecked(true);
                blueButton.setChecked(false);
                curveView.setChannel(CurveChannel.G);
            }
            return;
        } else if (id == ResourceIds.curveBlue) {
            if (!blueButton.isChecked()) {
                rgbButton.setChecked(false);
                redButton.setChecked(false);
                greenButton.setChecked(false);
                blueButton.setChecked(true);
                curveView.setChannel(CurveChannel.B);
            }
            return;
        }

        if (id == ResourceIds.curveUndo) {
            curveView.undo();
        } else if (id == ResourceIds.curveRedo) {
            curveView.redo();

            // After a redo, the enabled state and alpha of both buttons are read back from the
            // curve view.
            undoLayout.setEnabled(curveView.canUndo());
            undoLayout.setAlpha(curveView.canUndo() ? 1f : 0.4f);
            redoLayout.setEnabled(!curveView.isRedoEmpty());
            redoLayout.setAlpha(!curveView.isRedoEmpty() ? 1f : 0.4f);
        }
    }

    @Override
    public boolean onBackPressedInPanel() {
        // Consumes back only while the curve editor is on screen, closing it and returning to the
        // list; otherwise it returns false so the caller handles back.
        if (curveContainer != null && curveContainer.isShown()) {
            updatePanelVisibility(false);
            return true;
        }
        return false;
    }

    /**
     * true swaps the list for the curve editor and false swaps back. The first show inflates the
     * stub, whose onInflate sets curveContainer; later shows only toggle visibility.
     */
    private void updatePanelVisibility(boolean visible) {
        if (visible) {
            contentView.setVisibility(View.GONE);
            if (curveContainer == null) {
                curveStub.inflate();
            } else {
                curveContainer.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (curveContainer != null) {
                curveContainer.setVisibility(View.GONE);
            }
        }
        // The slider row is hidden while the curve editor shows. When the editor closes, the row
        // reappears only if a slider filter is selected.
        setToolsVisible(!visible);
    }

    class ColorTypeAdapter extends RecyclerView.Adapter<ColorTypeHolder> {
        /**
         * The size of the icon list sets the row count, so the icons and labels must line up
         * position for position with the panel's item list.
         */
        private List icons = RatioProvider.getIcons(true);
        private List labels = RatioProvider.getLabels(true);
        /**
         * Both tint colors are resolved once, when the adapter is created.
         */
        private int selectedColor = ContextCompat.getColor(activity, ColorRes.colorSelected);
        private int normalColor = ContextCompat.getColor(activity, ColorRes.colorNormal);

        @NonNull
        @Override
        public ColorTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorTypeHolder(LayoutInflater.from(activity)
                .inflate(ResourceIdsGroupOne.adjustItem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorTypeHolder holder, int position) {
            holder.bindContent(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorTypeHolder holder, int position, @NonNull List payloads) {
            // An empty payload list means a full bind of icon, label and selection. Any payload,
            // such as the one refreshItems sends, repaints only the selection tint and the value.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        private void refreshItems() {
            // Marks every row as changed with a payload, so only selection colors and values are
            // redrawn and icons and labels are left alone.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class ColorTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView labelView;
        private TextView valueView;

        public ColorTypeHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceIds.itemIcon);
            labelView = itemView.findViewById(ResourceIds.itemLabel);
            valueView = itemView.findViewById(ResourceIds.itemValue);
            itemView.setOnClickListener(this);
        }

        public void bindContent(int pos) {
            iconView.setImageResource((Integer) adapter.icons.get(pos));
            labelView.setText((Integer) adapter.labels.get(pos));
            updateSelection(pos);
        }

        public void updateSelection(int pos) {
            // The selected row gets the selected tint on its icon, label and value; every other
            // row gets the normal tint.
            if (selectedIndex == pos) {
                iconView.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                labelView.setTextColor(adapter.selectedColor);
                valueView.setTextColor(adapter.selectedColor);
            } else {
                iconView.setColorFilter(adapter.normalColor, PorterDuff.Mode.SRC_IN);
                labelView.setTextColor(adapter.normalColor);
                valueView.setTextColor(adapter.normalColor);
            }

            Filter filter = (Filter) items.get(pos);
            // After the next line the flag is true only when the row is unselected and at its
            // default value, and true hides the number. For example, a selected row at its default
            // value still shows its number.
            boolean visible = FilterValues.isDefault(filter);
            // 未选中且为默认值时隐藏数值
            visible = selectedIndex != (pos) && visible;
            valueView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            if (!visible) {
                int value = FilterValues.getValue(filter);
                boolean isPositiveValue = FilterValues.isBidirectional(filter);
                valueView.setText(FilterValues.formatValue(value, isPositiveValue));
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Row 0 opens the curve editor and leaves selectedIndex and the slider untouched.
            if (pos == 0) {
                updatePanelVisibility(true);
                return;
            }
            // The selection is stored before the refresh, because the payload bind reads
            // selectedIndex to pick the colors.
            selectedIndex = pos;
            adapter.refreshItems();
            Filter filter = (Filter) items.get(selectedIndex);
            int value = FilterValues.getValue(filter);
            boolean isPositiveValue = FilterValues.isBidirectional(filter);
            valueView.setText(FilterValues.formatValue(value, isPositiveValue));
            // Sets the slider up for the new filter: two-sided mode follows the filter's flag,
            // then the filter's stored value is loaded.
            seekBar.setDoubleSided(isPositiveValue);
            seekBar.setProgress(value);
            // RGB and per-channel curve filters get colored tracks in style 1; every other filter
            // uses the plain style 0.
            if (filter instanceof RgbCurveFilter) {
                seekBar.setTrackColors(seekBar.getRgbTrackColors());
                seekBar.setTrackStyle(1);
            } else if (filter instanceof ChannelCurveFilter) {
                seekBar.setTrackColors(seekBar.getChannelTrackColors());
                seekBar.setTrackStyle(1);
            } else {
                seekBar.setTrackStyle(0);
            }
            setToolsVisible(true);

            // Posted so that the centering scroll runs after this click handler returns.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            });
        }
    }
}
