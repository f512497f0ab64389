/*
 * Lets the user pick one of six fixed interval values and writes it to VideoSettings only on
 * confirm. Three id arrays run in parallel with intervalValues. createView wires the clicks, fills
 * each label from its value and marks the current choice. Each tap changes selectedInterval in
 * memory and re-marks the icons. Confirm saves, notifies the listener and dismisses; cancel
 * dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.base.BaseDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import app.video.VideoSettings;

public class IntervalPickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Index i of each id array must line up with index i of intervalValues. Adding a value means
     * adding it at the same position in all four arrays and adding a branch in onClick.
     */
    private static final int[] intervalButtonIds = new int[] {
            ResourceIds.interval5Button, ResourceIds.interval10Button, ResourceIds.interval15Button,
            ResourceIds.interval20Button, ResourceIds.interval30Button, ResourceIds.interval60Button
    };
    private static final int[] intervalLabelIds = new int[] {
            ResourceIds.interval5Label, ResourceIds.interval10Label, ResourceIds.interval15Label,
            ResourceIds.interval20Label, ResourceIds.interval30Label, ResourceIds.interval60Label
    };
    private static final int[] intervalIconIds = new int[] {
            ResourceIds.interval5Icon, ResourceIds.interval10Icon, ResourceIds.interval15Icon,
            ResourceIds.interval20Icon, ResourceIds.interval30Icon, ResourceIds.interval60Icon
    };
    private static final int[] intervalValues = new int[] {5, 10, 15, 20, 30, 60};
    private final IntervalListener listener;
    /**
     * Starts as the stored interval and changes only in memory until confirm.
     */
    private int selectedInterval;

    public IntervalPickerDialog(Context context, IntervalListener listener) {
        super(context);
        this.listener = listener;
        this.selectedInterval = VideoSettings.getInstance().getInterval();
    }

    private void updateSelection(View root) {
        // Selects exactly the icon whose value equals selectedInterval. If the stored interval is
        // none of the six, for example 25, no icon is marked.
        for (int i = 0; i < intervalValues.length; i++) {
            ColorImageView icon = root.findViewById(intervalIconIds[i]);
            icon.setSelected(selectedInterval == intervalValues[i]);
        }
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.intervalPickerDialog, null);
        for (int buttonId : intervalButtonIds) {
            ((View) root.findViewById(buttonId)).setOnClickListener(this);
        }
        for (int i = 0; i < intervalLabelIds.length; i++) {
            TextView label = (TextView) root.findViewById(intervalLabelIds[i]);
            // For example, index 4 formats intervalFormat with 30.
            label.setText(context.getString(StringRes.intervalFormat, intervalValues[i]));
        }
        root.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
        root.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        updateSelection(root);
        return root;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Button ids are mapped to values here, repeating intervalValues, so the two must be kept
        // in step. Tapping interval15Button sets 15 and re-marks the icons found under rootView.
        if (id == ResourceIds.interval5Button) {
            selectedInterval = 5;
            updateSelection(rootView);
        } else if (id == ResourceIds.interval10Button) {
            selectedInterval = 10;
            updateSelection(rootView);
        } else if (id == ResourceIds.interval15Button) {
            selectedInterval = 15;
            updateSelection(rootView);
        } else if (id == ResourceIds.interval20Button) {
            selectedInterval = 20;
            updateSelection(rootView);
        } else if (id == ResourceIds.interval30Button) {
            selectedInterval = 30;
            updateSelection(rootView);
        } else if (id == ResourceIds.interval60Button) {
            selectedInterval = 60;
            updateSelection(rootView);
        } else if (id == ResourceIds.confirmButton) {
            applyInterval();
        } else if (id == ResourceIds.cancelButton) {
            dismiss();
        }
    }

    /**
     * Saves first, then reports the same value to the listener, skipping a null listener, and
     * dismisses last.
     */
    private void applyInterval() {
        VideoSettings.getInstance().setInterval(selectedInterval);
        if (listener != null) {
            listener.onIntervalChanged(selectedInterval);
        }
        dismiss();
    }

    public interface IntervalListener {
        void onIntervalChanged(int interval);
    }
}
