/*
 * A dialog for choosing one of three themes. The index starts from AppSettings, changes with each
 * option tap and is saved only on OK. On OK the listener gets the string resource at
 * PathOptions.NAMES[index], while cancel discards the choice.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import helper.AppSettings;
import app.storage.PathOptions;

import app.base.BaseDialog;

public class ThemeSelectDialog extends BaseDialog implements View.OnClickListener {
    private final OnThemeSelectedListener listener;
    /**
     * Expected range is 0 to 2, matching the three option views.
     */
    private int selectedIndex;
    private ColorImageView option1View;
    private ColorImageView option2View;
    private ColorImageView option3View;

    public ThemeSelectDialog(Context context, OnThemeSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Read at construction, not when the view is built.
        this.selectedIndex = AppSettings.getInstance().getSelectedTheme();
    }

    /**
     * Clears all three, then marks one. An index outside 0 to 2 marks none.
     */
    private void updateSelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0 -> option1View.setSelected(true);
            case 1 -> option2View.setSelected(true);
            case 2 -> option3View.setSelected(true);
        }
    }

    private void clearSelection() {
        option1View.setSelected(false);
        option2View.setSelected(false);
        option3View.setSelected(false);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogThemeSelect, null);
        view.findViewById(ResourceIds.themeOption1).setOnClickListener(this);
        view.findViewById(ResourceIds.themeOption2).setOnClickListener(this);
        view.findViewById(ResourceIds.themeOption3).setOnClickListener(this);
        view.findViewById(ResourceIds.okButton).setOnClickListener(this);
        view.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        option1View = view.findViewById(ResourceIds.themeOption1Icon);
        option2View = view.findViewById(ResourceIds.themeOption2Icon);
        option3View = view.findViewById(ResourceIds.themeOption3Icon);
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each tap replaces the pending index and redraws the marks without saving.
        if (id == ResourceIds.themeOption1) {
            selectedIndex = 0;
            updateSelection();
        } else if (id == ResourceIds.themeOption2) {
            selectedIndex = 1;
            updateSelection();
        } else if (id == ResourceIds.themeOption3) {
            selectedIndex = 2;
            updateSelection();
        } else if (id == ResourceIds.okButton) {
            // selectedIndex also indexes PathOptions.NAMES. A stored value outside that array throws
            // here unless an option was tapped first.
            AppSettings.getInstance().setSelectedTheme(selectedIndex);
            if (listener != null) {
                // Saving happens before the listener call, so the listener already sees the new
                // setting.
                listener.onSelected(context.getString(PathOptions.NAMES[selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds.cancelButton) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    public interface OnThemeSelectedListener {
        void onSelected(String selectedString);
    }
}
