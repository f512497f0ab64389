/*
 * Edits the reverse-order flag through two rows plus OK and Cancel buttons. The pending choice is
 * loaded from AppConfig in createView and changed by row taps. OK persists it through
 * GallerySettings, updates AppConfig and posts a SlideModeChangeEvent, while Cancel just closes
 * the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.common.AppConfig;
import app.common.GallerySettings;

import app.event.SlideModeChangeEvent;
import app.event.MainThreadEventBus;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.base.BaseDialog;

/**
 * Off/on picker for AppConfig.reverseOrder. Nothing is stored until OK.
 */
public class ToggleOptionDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Pending value, reread from AppConfig.reverseOrder each time createView runs, so a canceled
     * edit does not carry into a newly built view.
     */
    private boolean enabled;
    private ImageView offIcon;
    private ImageView onIcon;

    public ToggleOptionDialog(Context context) {
        super(context);
    }

    /**
     * The off and on icons are always selected opposite to each other.
     */
    private void updateSelection() {
        offIcon.setSelected(!enabled);
        onIcon.setSelected(enabled);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogToggleOption, null);
        root.findViewById(ResourceIds.toggleOffItem).setOnClickListener(this);
        root.findViewById(ResourceIds.toggleOnItem).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogOk).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(this);

        offIcon = (ImageView) root.findViewById(ResourceIds.toggleOffCheck);
        onIcon = (ImageView) root.findViewById(ResourceIds.toggleOnCheck);

        enabled = AppConfig.reverseOrder;
        // This must follow the findViewById calls, since updateSelection uses both icons.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.toggleOffItem) {
            enabled = false;
            updateSelection();
        } else if (id == ResourceIds.toggleOnItem) {
            enabled = true;
            updateSelection();
        } else if (id == ResourceIds.dialogOk) {
            // Only a real change is persisted and announced. The in-memory flag is updated before
            // the event is posted, so receivers reading AppConfig.reverseOrder see the new value.
            if (enabled != AppConfig.reverseOrder) {
                GallerySettings.getInstance().setPicReverse(enabled);
                AppConfig.setPicReverse(enabled);
                MainThreadEventBus.getInstance().post(new SlideModeChangeEvent());
            }
            dismiss();
        } else if (id == ResourceIds.dialogCancel) {
            // Cancel leaves both AppConfig and the stored settings untouched.
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
