/*
 * Dialog with five radio options for an integer value, seeded from AppConfig.trashKeepDays and
 * returned through OnTimeSelectedListener when OK is pressed. Option clicks set minutes and call
 * refreshSelection, which clears every radio and selects the one matching the value. The custom
 * option instead takes its number from the text field when OK is pressed, and typing in that field
 * selects the custom radio through afterTextChanged.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import theme.ThemeManager;

import com.prisario.gallery.module.theme.view.ColorImageView;

import util.ToastUtils;

import app.common.AppConfig;
import media.album.photo.gallery.R;

import app.base.BaseDialog;

/**
 * Picker for the recycle bin's keep days (Settings; AppConfig.trashKeepDays). The minutes value
 * uses -1 for the cancel item, 0 for the disable item, and 30 or 60 for the fixed options. Any
 * other value means the custom field.
 */
public class SleepTimerDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

  private final OnTimeSelectedListener listener;
  private ColorImageView optionOffView;
  private ColorImageView option0View;
  private ColorImageView option30View;
  private ColorImageView option60View;
  private ColorImageView optionCustomView;
  private EditText customInput;

  /**
   * Current choice; it changes on option clicks and, for the custom option, only when OK parses
   * the field.
   */
  private int minutes;

  public SleepTimerDialog(Context context, OnTimeSelectedListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected int getGravity() {
    return 88;
  }

  @Override
  protected View createView() {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_sleep_timer, null);
    view.findViewById(R.id.timer_disable).setOnClickListener(this);
    view.findViewById(R.id.timer_30).setOnClickListener(this);
    view.findViewById(R.id.timer_60).setOnClickListener(this);
    view.findViewById(R.id.cancel_item).setOnClickListener(this);
    view.findViewById(R.id.timer_custom).setOnClickListener(this);
    view.findViewById(R.id.ok_btn).setOnClickListener(this);
    view.findViewById(R.id.cancel_btn).setOnClickListener(this);
    option0View = view.findViewById(R.id.radio_disable);
    option30View = view.findViewById(R.id.radio_30);
    option60View = view.findViewById(R.id.radio_60);
    optionOffView = view.findViewById(R.id.radio_cancel);
    optionCustomView = view.findViewById(R.id.radio_custom);
    customInput = view.findViewById(R.id.custom_input_et);
    // The custom field's highlight color follows the theme, with one color resource for dark
    // themes and another for light ones.
    if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
      customInput.setHighlightColor(customInput.getResources().getColor(R.color.edit_highlight));
    } else {
      customInput.setHighlightColor(customInput.getResources().getColor(R.color.teal_highlight));
    }
    customInput.addTextChangedListener(this);
    // A stored value such as 7 matches no fixed option, so the custom radio is selected and the
    // field is prefilled with "7", selecting all its text on focus.
    minutes = AppConfig.trashKeepDays;
    refreshSelection();
    if (optionCustomView.isSelected()) {
      customInput.setText(String.valueOf(minutes));
      customInput.setSelectAllOnFocus(true);
    }
    return view;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.timer_disable) {
      minutes = 0;
      refreshSelection();
    } else if (view.getId() == R.id.timer_30) {
      minutes = 30;
      refreshSelection();
    } else if (view.getId() == R.id.timer_60) {
      minutes = 60;
      refreshSelection();
    } else if (view.getId() == R.id.cancel_item) {
      minutes = -1;
      refreshSelection();
    } else if (view.getId() == R.id.timer_custom) {
      // Selecting custom leaves minutes unchanged; the field is read on OK.
      selectCustom();
    } else if (view.getId() == R.id.ok_btn) {
      // An empty or non-numeric field, or a value of 0, leaves min at 0, shows a toast and keeps
      // the dialog open. Example: "45" gives 45, while "abc" gives the toast.
      if (optionCustomView.isSelected()) {
        int min = 0;
        try {
          min = Integer.parseInt(customInput.getText().toString());
        } catch (Exception ignored) {
        }
        if (min == 0) {
          ToastUtils.show(context, R.string.input_hint);
          return;
        }
        minutes = min;
      }
      // The dialog is dismissed before the listener runs, and Cancel dismisses without calling it.
      dismiss();
      if (listener != null) {
        listener.onTimeSelected(minutes);
      }
    } else if (view.getId() == R.id.cancel_btn) {
      dismiss();
    }
  }

  private void selectCustom() {
    clearSelection();
    optionCustomView.setSelected(true);
  }

  private void refreshSelection() {
    clearSelection();
    switch (minutes) {
      case -1:
        optionOffView.setSelected(true);
        break;
      case 0:
        option0View.setSelected(true);
        break;
      case 30:
        option30View.setSelected(true);
        break;
      case 60:
        option60View.setSelected(true);
        break;
      default:
        optionCustomView.setSelected(true);
        break;
    }
  }

  private void clearSelection() {
    option0View.setSelected(false);
    option30View.setSelected(false);
    option60View.setSelected(false);
    optionCustomView.setSelected(false);
    optionOffView.setSelected(false);
  }

  public interface OnTimeSelectedListener {
    void onTimeSelected(int minutes);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any text change, including the prefill in createView, selects custom, so OK then reads the
    // field even if a fixed option was picked before typing.
    selectCustom();
  }
}
