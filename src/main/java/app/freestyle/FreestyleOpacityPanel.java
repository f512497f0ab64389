/*
 * Runs the freestyle editor's opacity menu, where a seek bar and a centered horizontal swatch list
 * both edit a FreeStyleView's style color and progress. The adapter reads state from the view's
 * current style when one exists and from the view itself otherwise, while swatch clicks and drags
 * are written to the view. refreshState captures that current style, syncs the seek bar and
 * scrolls the list to the matching swatch.
 */
package app.freestyle;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.OpacityAdapter;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import decoration.GridSpaceDecoration;
import listener.SeekBarListener;
import item.EditHistory;
import menu.BaseMenuPanel;
import res.Ids;
import res.Layouts;
import util.DensityUtils;

public class  FreestyleOpacityPanel extends BaseMenuPanel implements SeekBarListener
{

    /**
     * Enabled only while the style color is nonzero; every path here that changes the color
     * updates it.
     */
    private CustomSeekBar opacitySeekBar;
    private CenterLayoutManager layoutManager;
    private RecyclerView swatchList;
    private OpacityAdapter swatchAdapter;
    /**
     * Captured in refreshState; while null, the adapter's queries fall back to styleView.
     */
    private EditHistory currentStyle;
    private FreestyleActivity activity;
    private FreeStyleView styleView;

    /**
     * Fields are set before initViews, which reads activity for sizes and the listener.
     */
    public FreestyleOpacityPanel(FreestyleActivity freestyleActivity, FreeStyleView freestyleView)
    {
        super(freestyleActivity);
        activity = freestyleActivity;
        styleView = freestyleView;
        initViews();
    }

    /**
     * Static accessors taking the panel explicitly; the Runnable posted in refreshState uses them.
     */
    static FreestyleActivity getActivity(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.activity;
    }

    static RecyclerView getSwatchList(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.swatchList;
    }

    static CustomSeekBar getOpacitySeekBar(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.opacitySeekBar;
    }

    static CenterLayoutManager getLayoutManager(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.layoutManager;
    }

    static OpacityAdapter getSwatchAdapter(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.swatchAdapter;
    }

    static EditHistory getCurrentStyle(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.currentStyle;
    }

    static FreeStyleView getStyleView(FreestyleOpacityPanel freestyleopacitypanel)
    {
        return freestyleopacitypanel.styleView;
    }

    public void initViews()
    {
        ((ImageView)rootView.findViewById(Ids.btn_close)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                getActivity(FreestyleOpacityPanel.this).hideColorPicker();
                getActivity(FreestyleOpacityPanel.this).closeCurrentMenu();
            }
        });
        opacitySeekBar = (CustomSeekBar)rootView.findViewById(Ids.opacity_seek_bar);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        swatchList = (RecyclerView)rootView.findViewById(Ids.opacity_list);
        // 16 dp converted to pixels for the spacing between swatches.
        int i = DensityUtils.dp2px(activity, 16F);
        swatchList.setHasFixedSize(true);
        swatchList.addItemDecoration(new GridSpaceDecoration(0, true, false, i, i));
        // Orientation 0 is horizontal, not reversed; this manager also performs the smooth scroll
        // in refreshState.
        layoutManager = new CenterLayoutManager(activity, 0, false);
        swatchList.setLayoutManager(layoutManager);
        swatchAdapter = new OpacityAdapter(activity, new OpacityAdapter.OpacityListener() {

            @Override
            public int getOpacity()
            {
                if (currentStyle != null)
                {
                    return currentStyle.getStyleColor();
                } else
                {
                    return styleView.getStyleColor();
                }
            }

            @Override
            public boolean isAdjustable()
            {
                if (currentStyle != null)
                {
                    return currentStyle.isStyleColorCustom();
                } else
                {
                    return styleView.isStyleColorCustom();
                }
            }

            @Override
            public boolean isZeroOpacity()
            {
                // A zero color counts as zero opacity, the state swatch 0 sets.
                if (currentStyle != null)
                {
                    return currentStyle.getStyleColor() == 0;
                } else
                {
                    return styleView.getStyleColor() == 0;
                }
            }

            // Item 0 clears the value, item 1 opens the color picker, the rest apply their value.
            @Override
            public void onItemClick(int i, int j)
            {
                if (i == 0)
                {
                    getActivity(FreestyleOpacityPanel.this).hideColorPicker();
                    styleView.setStyleColor(0, false);
                    opacitySeekBar.setEnabled(false);
                    swatchAdapter.refreshSelection();
                    return;
                }
                if (i == 1)
                {
                    getActivity(FreestyleOpacityPanel.this).showColorPicker();
                    return;
                } else
                {
                    getActivity(FreestyleOpacityPanel.this).hideColorPicker();
                    styleView.setStyleColor(j, false);
                    opacitySeekBar.setEnabled(true);
                    swatchAdapter.refreshSelection();
                    return;
                }
            }
        });
        swatchList.setAdapter(swatchAdapter);
    }

    /**
     * Applies a value from outside the list, passing true to setStyleColor where swatch clicks
     * pass false; a zero value disables the seek bar just as swatch 0 does.
     */
    public void setOpacity(int i)
    {
        opacitySeekBar.setEnabled(i != 0);
        styleView.setStyleColor(i, true);
        swatchAdapter.refreshSelection();
    }

    @Override
    public void onProgressChanged(com.lfj.common.view.seekbar.SeekBar seekbar, int i, boolean flag)
    {
        // Progress reaches the view only when flag is true.
        if (flag)
        {
            styleView.setStyleProgress(i);
        }
    }

    @Override
    public void onStartTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekbar)
    {
    }

    @Override
    public int getPanelHeight()
    {
        return DensityUtils.dp2px(activity, 168F);
    }

    @Override
    protected int getLayoutId()
    {
        return Layouts.menu_opacity;
    }

    @Override
    public void onStopTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekbar)
    {
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }

    /**
     * The seek bar's progress and enabled state and the swatch position all come from the current
     * style if one exists, else from the view's own values.
     */
    @Override
    public void refreshState()
    {
        // Assigned exactly once in either branch, so it is effectively final and the posted
        // Runnable can read it.
        int position;
        currentStyle = styleView.getCurrentStyle();
        if (currentStyle == null)
        {
            opacitySeekBar.setProgress(styleView.getStyleProgress());
            opacitySeekBar.setEnabled(styleView.getStyleColor() != 0);
            position = swatchAdapter.findPosition(styleView.getStyleColor(), styleView.isStyleColorCustom());
        } else
        {
            opacitySeekBar.setProgress(currentStyle.getStyleProgress());
            opacitySeekBar.setEnabled(currentStyle.getStyleColor() != 0);
            position = swatchAdapter.findPosition(currentStyle.getStyleColor(), currentStyle.isStyleColorCustom());
        }
        // Posting defers the scroll to the list's message queue, after the current UI-thread work,
        // and then refreshes the selection.
        swatchList.post(new Runnable() {

            @Override
            public void run()
            {
                getLayoutManager(FreestyleOpacityPanel.this).smoothScrollToPosition(getSwatchList(FreestyleOpacityPanel.this), new RecyclerView.State(), position);
                getSwatchAdapter(FreestyleOpacityPanel.this).refreshSelection();
            }
        });
    }

}
