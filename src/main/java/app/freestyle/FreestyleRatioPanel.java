/*
 * Lists the available aspect ratios for the freestyle editor and applies the tapped one to the
 * activity. Preset entries are applied directly, and the list is refreshed so the highlight moves.
 * The entry at position 0 is a custom ratio whose width and height come from a RatioDialog before
 * it is applied. No selection is stored here: isSelected compares each entry with
 * activity.getRatio().
 */
package app.freestyle;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import adapter.RatioListAdapter;
import app.dialog2.RatioDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import helper.RatioProvider;
import menu.BaseMenuPanel;
import util.DensityUtils;
import util.DeviceUtils2;

public class FreestyleRatioPanel extends BaseMenuPanel {
    private FreestyleActivity activity;
    private RatioListAdapter ratioAdapter;

    public FreestyleRatioPanel(FreestyleActivity activity) {
        super(activity);
        this.activity = activity;
        setupRatioList();
    }

    public void setupRatioList() {
        ((ImageView) this.rootView.findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showMainMenu();
            }
        });
        RecyclerView rv_ratio_list = (RecyclerView) rootView.findViewById(ResourceIds.ratio_recycler);
        rv_ratio_list.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.ratioAdapter = new RatioListAdapter(this.activity, RatioProvider.getRatioList(this.activity), new RatioListAdapter.RatioCallback() {
            @Override
            public boolean isSelected(RatioEntity ratioEntity) {
                return FreestyleRatioPanel.this.activity.getRatio().equals(ratioEntity);
            }

            @Override
            public void onRatioClick(RatioEntity ratioEntity) {
                // The first entry is the custom ratio, which is edited in a dialog.
                if (ratioEntity.getPosition() == 0) {
                    // If the custom entry is not the current ratio, it is reset to 1:1 before the
                    // dialog is built from it. Tapping it again while it is current keeps the last
                    // custom values.
                    if (!FreestyleRatioPanel.this.activity.getRatio().equals(ratioEntity)) {
                        ratioEntity.setWidth(1.0F);
                        ratioEntity.setHeight(1.0F);
                    }
                    FreestyleRatioPanel.this.applyRatio(ratioEntity);
                } else if (!FreestyleRatioPanel.this.activity.getRatio().equals(ratioEntity)) {
                    FreestyleRatioPanel.this.activity.setRatio(ratioEntity);
                    FreestyleRatioPanel.this.ratioAdapter.refresh();
                }
            }
        });
        rv_ratio_list.setAdapter(this.ratioAdapter);
    }

    private void applyRatio(final RatioEntity entity) {
        // When isClickAllowed returns false the tap opens no dialog and the ratio stays unchanged.
        if (DeviceUtils2.isClickAllowed()) {
            RatioDialog dialog = RatioDialog.newInstance(entity);
            dialog.setListener(new  RatioDialog.RatioListener() {
                @Override
                public void onRatioConfirmed(float width, float height) {
                    // The entity changes only on confirmation. If the dialog is dismissed without
                    // confirming, setRatio is never called.
                    entity.setWidth(width);
                    entity.setHeight(height);
                    FreestyleRatioPanel.this.activity.setRatio(entity);
                    FreestyleRatioPanel.this.ratioAdapter.refresh();
                }
            });
            dialog.show(this.activity.getSupportFragmentManager(),RatioDialog.class.getSimpleName());
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.freestyle_ratio_panel;
    }

    @Override
    public int getPanelHeight() {
        // 152 dp converted to pixels.
        return DensityUtils.dp2px(this.activity, 152.0F);
    }

    @Override
    public boolean isSecondaryMenu() {
        return true;
    }
}
