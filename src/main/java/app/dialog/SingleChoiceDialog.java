/*
 * Lets the user pick one of three player options, stored as an index in PlayerSettings. The index
 * is read at construction, shown as a check on one of three icons and changed by taps on the rows.
 * It is saved only on OK, which also reports the chosen option's label string to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.player.PlayerOptionLabels;
import app.player.PlayerSettings;

import app.base.BaseDialog;

public class SingleChoiceDialog extends BaseDialog implements View.OnClickListener {

    public interface SelectionListener {
        void onSelected(String label);
    }

    private final SelectionListener listener;
    /**
     * Holds 0, 1 or 2 for the three rows. It is loaded before the view exists and also serves as
     * the index into PlayerOptionLabels.LABELS.
     */
    private int selectedIndex;
    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;

    public SingleChoiceDialog(Context context, SelectionListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = PlayerSettings.getInstance().getOptionIndex();
    }

    /**
     * Clears all three marks first, so only the icon for the current index stays selected. A value
     * outside 0–2 leaves none selected.
     */
    private void updateSelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0:
                firstOption.setSelected(true);
                break;
            case 1:
                secondOption.setSelected(true);
                break;
            case 2:
                thirdOption.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        firstOption.setSelected(false);
        secondOption.setSelected(false);
        thirdOption.setSelected(false);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogSingleChoice, null);
        root.findViewById(ResourceIds.optionFirstItem).setOnClickListener(this);
        root.findViewById(ResourceIds.optionSecondItem).setOnClickListener(this);
        root.findViewById(ResourceIds.optionThirdItem).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogOk).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(this);

        firstOption = (ColorImageView) root.findViewById(ResourceIds.optionFirstCheck);
        secondOption = (ColorImageView) root.findViewById(ResourceIds.optionSecondCheck);
        thirdOption = (ColorImageView) root.findViewById(ResourceIds.optionThirdCheck);

        // This runs after the three icons are found, since updateSelection dereferences them.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.optionFirstItem) {
            selectedIndex = 0;
            updateSelection();
        } else if (id == ResourceIds.optionSecondItem) {
            selectedIndex = 1;
            updateSelection();
        } else if (id == ResourceIds.optionThirdItem) {
            selectedIndex = 2;
            updateSelection();
        } else if (id == ResourceIds.dialogOk) {
            // The index is saved even when no listener is set. The listener receives the resolved
            // label string, not the index.
            PlayerSettings.getInstance().setOptionIndex(selectedIndex);
            if (listener != null) {
                listener.onSelected(context.getString(PlayerOptionLabels.LABELS[selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds.dialogCancel) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
