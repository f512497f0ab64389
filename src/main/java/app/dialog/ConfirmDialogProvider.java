/*
 * Shows a confirmation alert built on DialogHelper.createInflatedAlert, with a confirm title and
 * its own inflated content view in place of the one that helper set. Confirming dismisses the
 * alert and then runs the given runnable. The negative button only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.alert.AlertHelper;
import app.confirm.ConfirmManager;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class ConfirmDialogProvider implements ConfirmManager.DialogProvider {
    @Override
    public void show(Activity activity, Runnable runnable) {
        AlertHelper.Builder builder = DialogHelper.createInflatedAlert(activity);
        builder.title = activity.getString(StringRes.confirmTitle);
        builder.contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.confirmProviderContent, null);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            runnable.run();
        };
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        AlertHelper.show(activity, builder);
    }
}
