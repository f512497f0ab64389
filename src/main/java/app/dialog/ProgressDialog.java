/*
 * Shows a progress bar and a percent label driven by the ProgressListener callbacks, and closes
 * itself when the work finishes. createView must run before onProgress, because the bar and label
 * are assigned there.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ViewUtils;

import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.media.ProgressListener;

import app.base.BaseDialog;

public class ProgressDialog extends BaseDialog implements ProgressListener {
    private ProgressBar progressBar;
    private TextView percentText;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    @Override
    public void onProgress(int percent) {
        // Example: 42 formats the percent string with 42 and sets the bar to 42.
        percentText.setText(context.getString(StringRes.progress_percent, percent));
        progressBar.setProgress(percent);
        // Reaching 100 closes the dialog even if onComplete is never called; any exception from
        // dismiss is swallowed.
        if (percent == 100) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_progress, null);
        progressBar = view.findViewById(ResourceIds.main_dialog_loading_progressbar);
        progressBar.setProgressDrawable(ViewUtils.createDefaultProgressDrawable(context));
        percentText = view.findViewById(ResourceIds.main_dialog_loading_percent);
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
