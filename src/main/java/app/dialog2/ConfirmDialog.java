/*
 * Shows a yes/no confirmation on a white rounded card. Pressing OK calls the listener's
 * onConfirmed. Every button press closes the dialog, whether OK or cancel. The listener is set
 * separately from construction, so it must be set before the user taps OK.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.base.BaseActivity;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import util.DensityUtils;
import app.util.DrawableUtils;

public class ConfirmDialog extends BaseDialog<BaseActivity> implements View.OnClickListener {
    private ConfirmListener listener;

    @Override
    protected Drawable getBackgroundDrawable() {
        // -1 as an ARGB int is opaque white, and the corner radius is 14 dp converted to pixels
        // for the current screen density.
        return DrawableUtils.roundedBackground(DensityUtils.dp2px(activity, 14.0f), -1);
    }

    @Override
    protected void setupWindowAttributes(WindowManager.LayoutParams layoutParams) {
        super.setupWindowAttributes(layoutParams);
        // This runs after the base class fills the parameters, so this offset of minus 32 dp in
        // pixels replaces any y the base class chose.
        layoutParams.y = -DensityUtils.dp2px(activity, 32.0f);
    }

    public void setListener(ConfirmListener selectListener) {
        this.listener = selectListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btnOk) {
            ConfirmListener confirmListener = this.listener;
            if (confirmListener != null) {
                confirmListener.onConfirmed();
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogConfirmDraft, null);
        inflate.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnOk).setOnClickListener(this);
        return inflate;
    }

    public interface ConfirmListener {
        void onConfirmed();
    }


}
