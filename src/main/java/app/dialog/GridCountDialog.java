/*
 * A dialog that picks a grid size from the options 2 to 5 and applies it only on OK. In mode 0 it
 * edits ViewConfig's view mode, hides option 5, persists the value with setAlbumViewSize and posts
 * ColumnsChangeEvent. Any other mode edits the column count, persists it with setViewSize and
 * posts ColumnsChangeEvent2. Option taps only change selectedOption and the icon states, so cancel
 * discards them.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.ViewConfig;
import app.common.GallerySettings;
import app.event.ColumnsChangeEvent;
import app.event.ColumnsChangeEvent2;
import app.event.MainThreadEventBus;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.base.BaseDialog;

public class GridCountDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The pending choice. It is seeded from ViewConfig in createView and written back only on OK.
     */
    private int selectedOption;
    /**
     * 0 selects the view-mode setting, and any other value selects the column-count setting.
     */
    private final int mode;
    private ImageView option2Icon;
    private ImageView option3Icon;
    private ImageView option4Icon;
    private ImageView option5Icon;

    public GridCountDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Clears all four icons, then marks one. If selectedOption is outside 2 to 5, for example a
     * stored value of 1, no icon is marked.
     */
    private void updateSelection() {
        option2Icon.setSelected(false);
        option3Icon.setSelected(false);
        option4Icon.setSelected(false);
        option5Icon.setSelected(false);
        switch (selectedOption) {
            case 2 -> option2Icon.setSelected(true);
            case 3 -> option3Icon.setSelected(true);
            case 4 -> option4Icon.setSelected(true);
            case 5 -> option5Icon.setSelected(true);
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogColumnCount, null);
        // In mode 0 the current view mode seeds the selection. A stored 5 would still select the
        // hidden fifth icon.
        if (mode == 0) {
            selectedOption = ViewConfig.getInstance().getViewMode();
            // The fifth option is not offered in this mode
            view.findViewById(ResourceIds.columnOption5).setVisibility(View.GONE);
        } else {
            selectedOption = ViewConfig.getInstance().getColumnCount();
        }

        view.findViewById(ResourceIds.columnOption2).setOnClickListener(this);
        view.findViewById(ResourceIds.columnOption3).setOnClickListener(this);
        view.findViewById(ResourceIds.columnOption4).setOnClickListener(this);
        // The listener is attached even when option 5 is hidden in mode 0. A GONE view cannot be
        // tapped, so this is harmless.
        view.findViewById(ResourceIds.columnOption5).setOnClickListener(this);
        view.findViewById(ResourceIds.okButton).setOnClickListener(this);
        view.findViewById(ResourceIds.cancelButton).setOnClickListener(this);

        option2Icon = view.findViewById(ResourceIds.columnOption2Icon);
        option3Icon = view.findViewById(ResourceIds.columnOption3Icon);
        option4Icon = view.findViewById(ResourceIds.columnOption4Icon);
        option5Icon = view.findViewById(ResourceIds.columnOption5Icon);

        ((TextView) view.findViewById(ResourceIds.columnOption2Text)).setText(context.getString(StringRes.columnCountFormat, String.valueOf(2)));
        ((TextView) view.findViewById(ResourceIds.columnOption3Text)).setText(context.getString(StringRes.columnCountFormat, String.valueOf(3)));
        ((TextView) view.findViewById(ResourceIds.columnOption4Text)).setText(context.getString(StringRes.columnCountFormat, String.valueOf(4)));
        ((TextView) view.findViewById(ResourceIds.columnOption5Text)).setText(context.getString(StringRes.columnCountFormat, String.valueOf(5)));

        // Must run after the four icon fields are assigned, because it calls setSelected on each
        // one.
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The branch checks the clicked view's id, so each row container maps to a fixed value.
        if (id == ResourceIds.columnOption2) {
            selectedOption = 2;
            updateSelection();
        } else if (id == ResourceIds.columnOption3) {
            selectedOption = 3;
            updateSelection();
        } else if (id == ResourceIds.columnOption4) {
            selectedOption = 4;
            updateSelection();
        } else if (id == ResourceIds.columnOption5) {
            selectedOption = 5;
            updateSelection();
        } else if (id == ResourceIds.okButton) {
            if (mode == 0) {
                // Nothing is saved or posted when the choice equals the current value. For
                // example, picking 3 when the value is already 3 only dismisses.
                if (selectedOption != ViewConfig.getInstance().getViewMode()) {
                    ViewConfig.getInstance().setViewMode(selectedOption);
                    GallerySettings.getInstance().setAlbumViewSize(selectedOption);
                    MainThreadEventBus.getInstance().post(new ColumnsChangeEvent());
                }
            } else if (selectedOption != ViewConfig.getInstance().getColumnCount()) {
                ViewConfig.getInstance().setColumnCount(selectedOption);
                GallerySettings.getInstance().setViewSize(selectedOption);
                MainThreadEventBus.getInstance().post(new ColumnsChangeEvent2());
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
}
