/*
 * Lets the user choose a count of 3, 5, 8, 10 or 15, or type a custom value, and saves it to one
 * of two settings depending on isPrimary. createView reads the current value from AppConfig into
 * count and sets the custom field's hint and length limit. It then calls selectPreset, so a value
 * that matches no preset selects the custom option and is pre-filled in the field. Preset taps set
 * count and reselect, while typing or tapping the custom row selects the custom option. OK runs
 * confirm, which parses the field when custom is selected, stores the value in AppConfig and
 * GallerySettings, notifies the listener and dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import theme.ThemeManager;

import com.prisario.gallery.module.theme.view.ColorImageView;

import util.ToastUtils;

import app.common.AppConfig;
import app.common.GallerySettings;

import app.ids.ColorRes;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.base.BaseDialog;

public class CountPickerDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    /**
     * True targets autoSlideTime with a three-character limit; false targets slidePlaySecond with
     * a two-character limit.
     */
    private final boolean isPrimary;
    private final OnCountSelectedListener listener;
    private EditText customEdit;
    private ColorImageView icon15;
    private ColorImageView icon10;
    private ColorImageView icon8;
    /**
     * Holds the preset value; for the custom option it is overwritten only in confirm, after a
     * non-zero parse.
     */
    private int count;
    private ColorImageView icon3;
    private ColorImageView icon5;
    private ColorImageView customIcon;

    public interface OnCountSelectedListener {
        void onCountSelected(int value);
    }

    public CountPickerDialog(Context context, boolean isPrimary, OnCountSelectedListener listener) {
        super(context);
        this.isPrimary = isPrimary;
        this.listener = listener;
    }

    /**
     * Does not change count; the typed value is read only when OK is pressed.
     */
    private void selectCustom() {
        clearOptions();
        customIcon.setSelected(true);
        customIcon.setHighlighted(true);
    }

    /**
     * Any count that is not one of the five presets falls through to the custom option; for
     * example, a stored 7 selects custom.
     */
    private void selectPreset() {
        clearOptions();
        switch (count) {
            case 3:
                icon3.setSelected(true);
                icon3.setHighlighted(true);
                return;
            case 5:
                icon5.setSelected(true);
                icon5.setHighlighted(true);
                return;
            case 8:
                icon8.setSelected(true);
                icon8.setHighlighted(true);
                return;
            case 10:
                icon10.setSelected(true);
                icon10.setHighlighted(true);
                return;
            case 15:
                icon15.setSelected(true);
                icon15.setHighlighted(true);
                return;
            default:
                customIcon.setSelected(true);
                customIcon.setHighlighted(true);
        }
    }

    /**
     * Selected and highlighted states are cleared together, so only the option set next shows
     * either state.
     */
    private void clearOptions() {
        icon3.setSelected(false);
        icon5.setSelected(false);
        icon8.setSelected(false);
        icon10.setSelected(false);
        icon15.setSelected(false);
        customIcon.setSelected(false);
        icon3.setHighlighted(false);
        icon5.setHighlighted(false);
        icon8.setHighlighted(false);
        icon10.setHighlighted(false);
        icon15.setHighlighted(false);
        customIcon.setHighlighted(false);
    }

    /**
     * A blank or non-numeric field makes parseInt throw and leaves value at 0. That value, like an
     * entered 0, is rejected with a toast and the dialog stays open. With a preset selected,
     * parsing is skipped and count is saved directly.
     */
    private void confirm() {
        if (customIcon.isSelected()) {
            int value = 0;
            try {
                value = Integer.parseInt(customEdit.getText().toString());
            } catch (Exception ignored) {
            }
            if (value == 0) {
                ToastUtils.show(context, StringRes.invalid_count);
                return;
            }
            count = value;
        }
        if (isPrimary) {
            AppConfig.autoSlideTime = count;
            GallerySettings.getInstance().setAutoSlideTime(AppConfig.autoSlideTime);
        } else {
            AppConfig.slidePlaySecond = count;
            GallerySettings.getInstance().setSlidePlaySecond(AppConfig.slidePlaySecond);
        }
        if (listener != null) {
            listener.onCountSelected(count);
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit switches to the custom option.
     */
    @Override
    public void afterTextChanged(Editable s) {
        selectCustom();
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.dialog_slide_count, null);
        TextView title = inflate.findViewById(ResourceIds.main_dialog_rename_title);
        title.setText(isPrimary ? StringRes.count_title_primary : StringRes.count_title_secondary);

        inflate.findViewById(ResourceIds.count_3_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.count_5_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.count_8_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.count_10_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.count_15_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.count_custom_layout).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_cancel).setOnClickListener(this);

        icon3 = inflate.findViewById(ResourceIds.count_3_icon);
        icon5 = inflate.findViewById(ResourceIds.count_5_icon);
        icon8 = inflate.findViewById(ResourceIds.count_8_icon);
        icon10 = inflate.findViewById(ResourceIds.count_10_icon);
        icon15 = inflate.findViewById(ResourceIds.count_15_icon);
        customIcon = inflate.findViewById(ResourceIds.count_custom_icon);
        customEdit = inflate.findViewById(ResourceIds.count_custom_edit);

        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            customEdit.setHighlightColor(customIcon.getResources().getColor(ColorRes.text_highlight_dark));
        } else {
            customEdit.setHighlightColor(customIcon.getResources().getColor(ColorRes.text_highlight_light));
        }

        // The watcher is added before the pre-fill below, so that setText call also runs
        // afterTextChanged, which keeps the custom option selected.
        customEdit.addTextChangedListener(this);

        int maxLength;
        if (isPrimary) {
            count = AppConfig.autoSlideTime;
            customEdit.setHint("1-999");
            maxLength = 3;
        } else {
            count = AppConfig.slidePlaySecond;
            customEdit.setHint("1-99");
            maxLength = 2;
        }

        // The field is limited to three or two characters, matching the hints 1-999 and 1-99.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        customEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        customEdit.setFilters(filters);

        // This must run after the icons are looked up and count is loaded, because it reads count
        // and touches every icon.
        selectPreset();

        // Only a stored value that matches no preset is shown in the field; select-all on focus
        // lets typing replace it at once.
        if (customIcon.isSelected()) {
            customEdit.setText(String.valueOf(count));
            customEdit.setSelectAllOnFocus(true);
        }
        return inflate;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.count_3_layout) {
            count = 3;
            selectPreset();
            return;
        }
        if (id == ResourceIds.count_5_layout) {
            count = 5;
            selectPreset();
            return;
        }
        if (id == ResourceIds.count_8_layout) {
            count = 8;
            selectPreset();
            return;
        }
        if (id == ResourceIds.count_10_layout) {
            count = 10;
            selectPreset();
            return;
        }
        if (id == ResourceIds.count_15_layout) {
            count = 15;
            selectPreset();
            return;
        }
        if (id == ResourceIds.count_custom_layout) {
            selectCustom();
            return;
        }
        if (id == ResourceIds.dialog_button_ok) {
            confirm();
            return;
        }
        if (id == ResourceIds.dialog_button_cancel) {
            dismiss();
        }
    }
}
