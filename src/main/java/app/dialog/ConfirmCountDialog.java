/*
 * Asks the user to confirm an action on a number of items and runs the given listener only on
 * confirmation. The constructor stores the list size and a flag from computePlural, which chooses
 * between two message families. createView formats the chosen string with the count. The positive
 * button dismisses first and then calls the listener; the negative button only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.storage.StorageAccess;

import app.common.AppConfig;

import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.base.BaseDialog;

public class ConfirmCountDialog extends BaseDialog {
    private final android.view.View.OnClickListener confirmListener;
    private final int itemCount;
    private final boolean plural;

    /**
     * items must not be null here, because size() is called on it before computePlural checks for
     * null.
     */
    public ConfirmCountDialog(Context context, List items, android.view.View.OnClickListener listener) {
        super(context);
        confirmListener = listener;
        itemCount = items.size();
        plural = computePlural(items);
    }

    public boolean computePlural(List items) {
        // True on API 30+ without storage access, and also when trashKeepDays is 0. Otherwise
        // only the first item decides; an empty or null list gives false.
        if (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess()) {
            return true;
        }
        if (AppConfig.trashKeepDays == 0) {
            return true;
        }
        if (items != null && !items.isEmpty()) {
            return ((ImageEntity) items.get(0)).isPrivate() || ((ImageEntity) items.get(0)).isInRecycleBin();
        }
        return false;
    }

    @Override
    protected View createView() {
        final ConfirmCountDialog dialog = this;
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_confirm_count, null);
        TextView contentView = view.findViewById(ResourceIds.main_dialog_textview_content);
        // Example: three items with plural true give confirm_count_multiple formatted with 3,
        // while one item gives the single variant.
        boolean multiple = itemCount > 1;
        if (plural) {
            contentView.setText(context.getString(multiple ? StringRes.confirm_count_multiple : StringRes.confirm_count_single, itemCount));
        } else {
            contentView.setText(context.getString(multiple ? StringRes.confirm_count_multiple_other : StringRes.confirm_count_single_other, itemCount));
        }
        // The listener receives the positive button's view as its argument.
        view.findViewById(ResourceIds.dialog_button_positive).setOnClickListener(v -> {
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        view.findViewById(ResourceIds.dialog_button_negative).setOnClickListener(v -> dialog.dismiss());
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
