/*
 * A confirmation dialog that states how many items are selected, choosing a singular or plural
 * string from one of two message sets. The set is picked by computeFullAccess, and confirm
 * dismisses the dialog and then calls the optional listener.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.common.AppConfig;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.storage.StorageAccess;

import app.base.BaseDialog;

public class SelectionCountDialog extends BaseDialog {
    private final View.OnClickListener listener;
    /**
     * Computed once at construction, so later changes to permission or settings do not update the
     * message.
     */
    private final boolean fullAccess;
    private final int count;

    public SelectionCountDialog(Context context, List list, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // The count is also fixed at construction. A null list throws here.
        this.count = list.size();
        this.fullAccess = computeFullAccess(list);
    }

    /**
     * True if any one holds: API 30+ without all-files access, trashKeepDays 0, or the first item is
     * private or hidden. Only the first item is checked.
     */
    public boolean computeFullAccess(List list) {
        // For example, on API 29 with trashKeepDays 30 and a first item that is neither private
        // nor hidden, this returns false.
        return (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess())
                || AppConfig.trashKeepDays == 0
                || ((list != null && !list.isEmpty()) && (((ImageEntity) list.get(0)).isPrivate() || ((ImageEntity) list.get(0)).isHidden()));
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogSelectionCount, null);
        TextView textView = view.findViewById(ResourceIds.messageText);
        // Counts of 0 and 1 both take the singular string.
        boolean plural = count > 1;
        if (fullAccess) {
            textView.setText(context.getString(plural ? StringRes.selectedCountFullPlural : StringRes.selectedCountFullSingular, count));
        } else {
            textView.setText(context.getString(plural ? StringRes.selectedCountPlural : StringRes.selectedCountSingular, count));
        }
        // The dismiss call comes first, and a null listener makes confirm just close.
        view.findViewById(ResourceIds.positiveButton).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        view.findViewById(ResourceIds.negativeButton).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
