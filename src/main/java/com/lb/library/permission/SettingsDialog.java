package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.alert.AlertHelper;

/**
 * Shown after a permission was refused for good: its positive button opens the app's page in the
 * system settings (the result comes back to the activity under the request code), the negative one
 * closes it.
 */
public class SettingsDialog {
    private final Activity activity;
    private final AlertHelper.Builder params;
    private final int requestCode;

    SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.params != null ? builder.params : AlertHelper.Builder.of(builder.activity, true);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        params.negativeListener = (dialog, which) -> dialog.dismiss();
        AlertHelper.show(activity, params);
    }

    public static class Builder {
        final Activity activity;
        AlertHelper.Builder params;
        int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParams(AlertHelper.Builder params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
