/*
 * Lets the user pick one of four slide modes and, on confirmation, saves the mode and reports its
 * label to a listener. The constructor reads the stored mode into selectedMode. createView
 * inflates the layout, routes every item and button to this class's onClick, and caches the four
 * icon views. An item click only changes selectedMode and redraws the selection, so nothing is
 * stored until OK. OK writes the mode to GallerySettings, passes the matching SLIDE_MODES string
 * to the listener and dismisses; Cancel dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.common.GallerySettings;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.slide.SlideOptions;

import app.base.BaseDialog;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Optional; when null, OK still saves the mode but reports nothing.
     */
    private final OnColorSelectedListener listener;
    private ColorImageView modeIcon0;
    private ColorImageView modeIcon1;
    private ColorImageView modeIcon2;
    private ColorImageView modeIcon3;
    /**
     * Index 0 to 3 of the highlighted item; it is also used to index SlideOptions.SLIDE_MODES when
     * OK is pressed.
     */
    private int selectedMode;

    public interface OnColorSelectedListener {
        void onColorSelected(String value);
    }

    public ColorPickerDialog(Context context, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        selectedMode = GallerySettings.getInstance().getSlideMode();
    }

    /**
     * All four icons are cleared first, so at most one shows as selected, and a stored mode
     * outside 0 to 3 leaves none selected. This needs createView to have run, because the icon
     * fields are null until then.
     */
    private void updateSelection() {
        clearSelection();
        switch (selectedMode) {
            case 0:
                modeIcon0.setSelected(true);
                break;
            case 1:
                modeIcon1.setSelected(true);
                break;
            case 2:
                modeIcon2.setSelected(true);
                break;
            case 3:
                modeIcon3.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        modeIcon0.setSelected(false);
        modeIcon1.setSelected(false);
        modeIcon2.setSelected(false);
        modeIcon3.setSelected(false);
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.dialog_slide_color, null);
        inflate.findViewById(ResourceIds.slide_mode_item_0).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_1).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_2).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_3).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_cancel).setOnClickListener(this);
        this.modeIcon0 = inflate.findViewById(ResourceIds.slide_mode_icon_0);
        this.modeIcon1 = inflate.findViewById(ResourceIds.slide_mode_icon_1);
        this.modeIcon2 = inflate.findViewById(ResourceIds.slide_mode_icon_2);
        this.modeIcon3 = inflate.findViewById(ResourceIds.slide_mode_icon_3);
        // Shows the mode read in the constructor as soon as the view exists.
        updateSelection();
        return inflate;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.slide_mode_item_0) {
            selectedMode = 0;
            updateSelection();
            return;
        }
        if (id == ResourceIds.slide_mode_item_1) {
            selectedMode = 1;
            updateSelection();
            return;
        }
        if (id == ResourceIds.slide_mode_item_2) {
            selectedMode = 2;
            updateSelection();
            return;
        }
        if (id == ResourceIds.slide_mode_item_3) {
            selectedMode = 3;
            updateSelection();
            return;
        }
        if (id == ResourceIds.dialog_button_ok) {
            // Example: after tapping item 2, OK stores 2 and passes the string for SLIDE_MODES[2]
            // to the listener.
            GallerySettings.getInstance().setSlideMode(selectedMode);
            if (listener != null) {
                listener.onColorSelected(context.getString(SlideOptions.SLIDE_MODES[selectedMode]));
            }
            dismiss();
            return;
        }
        if (id == ResourceIds.dialog_button_cancel) {
            dismiss();
        }
    }
}
