/*
 * Shows the collage aspect ratios as a horizontal list and applies the tapped one to the activity.
 * Preset entries are applied directly, while the entry at position 0 is a custom ratio whose width
 * and height are set in a dialog before it is applied. Selection is not stored here: the adapter
 * asks the callback, which compares each entry with the activity's current ratio, and refresh()
 * follows every change so the highlight tracks it.
 */
package collage.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.RatioListAdapter;
import app.dialog2.RatioDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import panel.BasePanel2;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import helper.RatioProvider;
import util.DeviceUtils2;

public class RatioPanel extends BasePanel2 {
    private RatioListAdapter ratioAdapter;
    private CollageActivity activity;

    public RatioPanel(CollageActivity activity) {
        super(activity);
        this.activity = activity;

        initViews();
    }

    private void initViews() {
        rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.ratioPanel, null);

        RecyclerView recyclerView = rootView.findViewById(ResourceIds.ratioList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Entities handed back through the callback are changed in place, so the custom entry
        // keeps the width and height it was last given.
        ratioAdapter = new RatioListAdapter(activity, RatioProvider.getRatioList(activity),
                new RatioListAdapter.RatioCallback() {
                    @Override
                    public boolean isSelected(RatioEntity item) {
                        return activity.getCurrentRatio().equals(item);
                    }

                    @Override
                    public void onRatioClick(RatioEntity entity) {
                        // The first entry is the custom ratio, edited in a dialog
                        if (entity.getPosition() == 0) {
                            // A custom entry that is not the current ratio is reset to 1:1 before
                            // the dialog opens; if it is already current, its present width and
                            // height are kept for editing.
                            if (!activity.getCurrentRatio().equals(entity)) {
                                entity.setWidth(1.0f);
                                entity.setHeight(1.0f);
                            }
                            showCustomRatioDialog(entity);
                        } else {
                            // Tapping the preset that is already current does nothing, so no
                            // repeated setRatio or refresh happens.
                            if (!activity.getCurrentRatio().equals(entity)) {
                                activity.setRatio(entity);
                                ratioAdapter.refresh();
                            }
                        }
                    }
                });
        recyclerView.setAdapter(ratioAdapter);
    }

    private void showCustomRatioDialog(RatioEntity entity) {
        // When isClickAllowed returns false the tap is ignored and no dialog opens.
        if (DeviceUtils2.isClickAllowed()) {
            RatioDialog dialog = RatioDialog.newInstance(entity);
            dialog.setListener(new RatioDialog.RatioListener() {
                @Override
                public void onRatioConfirmed(float ratioX, float ratioY) {
                    // The confirmed values overwrite the custom entry itself, which is then
                    // applied; only this listener applies a custom ratio.
                    entity.setWidth(ratioX);
                    entity.setHeight(ratioY);
                    activity.setRatio(entity);
                    ratioAdapter.refresh();
                }
            });
            dialog.show(this.activity.getSupportFragmentManager(), RatioDialog.class.getSimpleName());
        }
    }
}
