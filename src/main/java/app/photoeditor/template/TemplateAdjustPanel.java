/*
 * Adjust menu for the selected template photo: a cursor seek bar sets a free rotation angle, and
 * buttons reset it, rotate by 90 degrees, flip either way or go back. Showing the panel puts
 * templateView in edit mode, starts the adjust session and sets the slider to zero; hiding it
 * leaves edit mode and sets the slider to the selected photo's saved angle.
 */
package app.photoeditor.template;

import android.view.View;
import android.widget.LinearLayout;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import util.DensityUtils;

import menu.BaseMenuPanel;

import helper.NavigationBinder;

public class TemplateAdjustPanel extends BaseMenuPanel implements View.OnClickListener, CursorSeekBar.OnProgressChangeListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private CursorSeekBar cursorSeekBar;

    public TemplateAdjustPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        // initViews reads rootView, so it must run after super(activity).
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // 180 dp converted to pixels for the screen density.
        return DensityUtils.dp2px(activity, 180);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.templateAdjustLayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.adjustReset) {
            templateView.resetRotateDegree();
            // Reset clears the angle on the view first, then animates the slider back to 0.
            cursorSeekBar.setProgressAnimated(0, true);
        } else if (id == ResourceIds.adjustBack) {
            activity.hideMenu();
        } else if (id == ResourceIds.adjustRotate) {
            templateView.rotate90();
        } else if (id == ResourceIds.adjustFlipHorizontal) {
            templateView.flipHorizontal();
        } else if (id == ResourceIds.adjustFlipVertical) {
            templateView.flipVertical();
        }
    }

    @Override
    public void onStartTracking(CursorSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Only drags made by the user rotate the photo, so a programmatic progress change that
        // reports fromUser as false does not rotate it again.
        if (fromUser) {
            templateView.setRotateDegree(progress);
        }
    }

    @Override
    public void onStopTracking(CursorSeekBar seekBar) {

    }

    @Override
    public void onShow() {
        templateView.setEditMode(true);
        templateView.startAdjust();
        cursorSeekBar.setProgressAnimated(0, false);
    }

    @Override
    public void onHide() {
        templateView.setEditMode(false);
        // Expects a selected photo state to exist when the panel hides.
        cursorSeekBar.setProgressAnimated(templateView.getSelectedPhotoState().getRotateDegree(), false);
    }

    public void initViews() {
        rootView.findViewById(ResourceIds.adjustReset).setOnClickListener(this);
        rootView.findViewById(ResourceIds.adjustBack).setOnClickListener(this);
        cursorSeekBar = rootView.findViewById(ResourceIds.adjustSeekBar);
        cursorSeekBar.setOnProgressChangeListener(this);
        // Rotate and flip are LinearLayout buttons given an icon and label, with clicks routed to
        // onClick.
        NavigationBinder.bindButton((LinearLayout) rootView.findViewById(ResourceIds.adjustRotate), DrawableIds.iconRotate, StringRes.rotate, this);
        NavigationBinder.bindButton((LinearLayout) rootView.findViewById(ResourceIds.adjustFlipHorizontal), DrawableIds.iconFlipHorizontal, StringRes.flipHorizontal, this);
        NavigationBinder.bindButton((LinearLayout) rootView.findViewById(ResourceIds.adjustFlipVertical), DrawableIds.iconFlipVertical, StringRes.flipVertical, this);
    }

}
