/*
 * Shows a dialog fragment with an icon that matches the theme. Its OK button asks PermissionHelper
 * for a permission and records an event when the request succeeds, or shows a toast when it fails.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import media.album.photo.gallery.R;
import com.prisario.base.activity.BaseDialogFragment;
import app.permission.PermissionHelper;
import app.permission.PermissionInfo;
import app.registry.EventRegistry;
import theme.ThemeManager;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;

public class FeatureDialog extends BaseDialogFragment {

    public static FeatureDialog newInstance(BaseActivity activity) {
        FeatureDialog dialog = new FeatureDialog();
        return dialog;
    }

    @Override
    protected Drawable getIconDrawable() {
        // Picks the dark or light icon from the theme that is current when the dialog asks for its
        // icon.
        boolean isDarkTheme = ThemeManager.getInstance().getCurrentTheme().isDark();
        Drawable d2 = isDarkTheme ? activity.getResources().getDrawable(R.drawable.ic_dialog_icon_dark) :
                activity.getResources().getDrawable(R.drawable.ic_dialog_icon);
        return d2;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feature_dialog, null);

        view.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            // OK does not close the dialog: a true result runs EventRegistry.record, otherwise a
            // toast says settings could not be opened; only cancel dismisses.
            if (PermissionHelper.getInstance().request(activity, PermissionInfo.create(32))) {
                EventRegistry.record();
            } else {
                ToastUtils.show(activity, R.string.open_settings_failed);
            }
        });

        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
