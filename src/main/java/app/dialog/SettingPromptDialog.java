/*
 * Abstract base for prompts that offer to open the settings screen: the start button closes the
 * dialog and calls SettingActivity.start, and the end button only closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.SettingActivity;

import app.base.BaseDialog;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public abstract class SettingPromptDialog extends BaseDialog {

    protected SettingPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogSettingPrompt, null);
        // Dismisses before starting the settings screen, using the dialog's context.
        view.findViewById(ResourceIds.dialogButtonStart).setOnClickListener(v -> {
            dismiss();
            SettingActivity.start(context);
        });
        view.findViewById(ResourceIds.dialogButtonEnd).setOnClickListener(v -> dismiss());
        return view;
    }
}
