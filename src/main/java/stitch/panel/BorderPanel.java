/*
 * Builds the border menu, where a horizontal color list and a ratio slider both write straight
 * into the StitchView. Choosing a color pushes it to the view. The first list entry sets color 0,
 * which means no border, and disables the slider. Every slider change is forwarded as the border
 * ratio. The adapter reads the current color back from the view through its callback, so the view
 * holds the selection state. The back control closes the menu through the activity.
 */
package stitch.panel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import swatch.ColorAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import listener.SeekBarListener;
import menu.BaseMenuPanel;

/**
 * 边框色菜单面板
 */
public class BorderPanel extends BaseMenuPanel implements View.OnClickListener, SeekBarListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private CenterLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CustomSeekBar seekBar;
    private ColorAdapter adapter;

    /**
     * initViews reads rootView, so it can only run after the base constructor has finished.
     */
    public BorderPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.stitchBorderMenu;
    }

    @Override
    public int getPanelHeight() {
        // 152 dp is converted to pixels for the device, so the panel keeps the same physical
        // height on every screen density.
        return DensityUtils.dp2px(activity, 152);
    }

    @Override
    public void onClick(View v) {
        activity.dismissOperation();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed on unchanged as the ratio, whether or not the user caused the change.
        stitchView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void initViews() {
        View backView = rootView.findViewById(ResourceIds.borderBack);
        backView.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.borderColorList);
        int padding = DensityUtils.dp2px(activity, 16);
        recyclerView.setHasFixedSize(true);
        // A 16 dp gap is placed between color items.
        recyclerView.addItemDecoration(new GridSpaceDecoration(0, true, false, padding, padding));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorAdapter(activity, new ColorAdapter.Callback() {
            @Override
            public void onSelect(int position, int selectColor) {
                // Position 0 is the "none" entry. It stores color 0, which isNone and the enable
                // check at the end of initViews both read as "no border".
                if (position == 0) {
                    stitchView.setBorderColor(0);
                    seekBar.setEnabled(false);
                } else {
                    stitchView.setBorderColor(selectColor);
                    seekBar.setEnabled(true);
                }
                // Selection is redrawn only after the view has been updated, so getColor and
                // isNone already return the new value.
                adapter.notifySelectionChanged();
            }

            @Override
            public int getColor() {
                return stitchView.getBorderColor();
            }

            @Override
            public boolean isNone() {
                return stitchView.getBorderColor() == 0;
            }
        });
        recyclerView.setAdapter(adapter);
        // The color callback reads this field when it is called, not when it is created, so
        // assigning it after the adapter works for selections made by the user later.
        seekBar = (CustomSeekBar) rootView.findViewById(ResourceIds.borderSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(stitchView.getBorderRatio());
        // The slider starts at the view's current ratio and is enabled only while the view
        // already has a real border color.
        seekBar.setEnabled(stitchView.getBorderColor() != 0);

    }
}
