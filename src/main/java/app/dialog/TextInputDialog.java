/*
 * Collects text such as a name in an edit box and hands it to an AlbumNameInputCallback on OK.
 * mode picks the title, with 2 and 4 having their own strings. For every mode except 3, it also
 * rejects invalid characters and names that start with a dot. A filter that allows 121 characters,
 * plus a watcher that trims the extra one and shows a hint, keeps the input at 120. show opens the
 * soft keyboard shortly after the dialog appears, and dismissing hides it.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.AlbumNameInputCallback;
import app.callback.DialogCallback;

import theme.ThemeManager;

import util.KeyboardUtils;
import util.ToastUtils;

import app.common.CountFormatter;

import app.ids.ColorRes;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.base.BaseDialog;

public class TextInputDialog extends BaseDialog {
    private final AlbumNameInputCallback callback;
    private EditText editText;
    /**
     * 最多只允许输入120个字符
     */
    private final int maxLength = 120;
    /**
     * Set to 1 by the two-argument constructor; values other than 2 and 4 keep the layout's own
     * title.
     */
    private final int mode;

    public TextInputDialog(Context context, AlbumNameInputCallback callback) {
        this(context, 1, callback);
    }


    public TextInputDialog(Context context, int mode, AlbumNameInputCallback callback) {
        super(context);
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * With exactly four callbacks the fourth becomes active; with more than four, or with one to
     * three, the first does. If the active one is checked, the window goes immersive with the
     * navigation bar hidden.
     */
    @Override
    public void setCallbacks(DialogCallback... callbacks) {
        this.callbacks = callbacks;
        if (callbacks != null && callbacks.length >= 4) {
            activeCallback = callbacks.length == 4 ? callbacks[3] : callbacks[0];
        } else if (callbacks != null && callbacks.length >= 1) {
            activeCallback = callbacks[0];
        }
        if (activeCallback != null && activeCallback.isChecked()) {
            Window window = this.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    protected View createView() {
        final TextInputDialog dialog = this;
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_rename, null);
        // 标题
        TextView title = view.findViewById(ResourceIds.main_dialog_rename_title);
        if(mode == 2){
            title.setText(StringRes.input_dialog_title_2);
        }else if(mode == 4){
            title.setText(StringRes.input_dialog_title_4);
        }
        // 输入框
        editText = view.findViewById(ResourceIds.main_dialog_rename_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            editText.setHighlightColor(editText.getResources().getColor(ColorRes.text_highlight_dark));
        } else {
            editText.setHighlightColor(editText.getResources().getColor(ColorRes.text_highlight_light));
        }
        editText.addTextChangedListener(new TextWatcher() {

            private CharSequence lastStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the full text after each change so afterTextChanged can test its length.
                lastStr = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = getEditText(dialog).getSelectionStart();
                int selectionEnd = getEditText(dialog).getSelectionEnd();
                // The filter lets one extra character through; when that happens, the character
                // before the cursor is removed and the text is reset with the cursor at the end.
                // For example, typing a 121st character trims the text back to 120. Nothing is
                // trimmed when the cursor is at 0.
                if (lastStr.length() > maxLength) {
                    if (selectionStart != 0) {
                        ToastUtils.show(context, context.getString(StringRes.input_max_length_hint, maxLength));
                        s.delete(selectionStart - 1, selectionEnd);
                        getEditText(dialog).setText(s);
                        getEditText(dialog).setSelection(s.length());
                    }
                }

            }
        });
        // The second filter returns an empty string, dropping the inserted text, when
        // findInvalidChars reports something, and returns null to accept the text unchanged; mode
        // 3 skips this check.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1), (source, start, end, dest, dstart, dend) -> {
            String curStr = CountFormatter.findInvalidChars(source.toString());
            if (dialog.mode != 3 && curStr != null && !"".equals(curStr)) {
                ToastUtils.show(context, String.format(context.getString(StringRes.input_invalid_chars), curStr));
                return "";
            }
            return null;
        }});
        // The callback receives the edit box after its filters and watcher are attached.
        callback.onBindEditText(editText);
        // 应用
        view.findViewById(ResourceIds.dialog_button_ok).setOnClickListener(v -> {
            String name = dialog.editText.getText().toString();
            if (dialog.mode != 3 && name.startsWith(".")) {
                ToastUtils.show(context, StringRes.input_name_starts_with_dot);
                return;
            }
            // The dialog is not dismissed here; the callback receives the dialog and decides when
            // to close it.
            callback.onConfirm(dialog, name);
        });
        // 取消
        view.findViewById(ResourceIds.dialog_button_cancel).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialogInterface -> KeyboardUtils.hideKeyboard(this.editText, context));
        return view;
    }

    @Override
    public void show() {
        super.show();
        if (editText != null) {
            final TextInputDialog dialog = this;
            // The keyboard is requested 150 ms after showing, and this is skipped while editText
            // is null.
            editText.postDelayed(() -> KeyboardUtils.showKeyboard(dialog.editText, dialog.context), 150);
        }
    }

    @Override
    protected boolean needsKeyboard() {
        return true;
    }

    private static EditText getEditText(TextInputDialog dialog) {
        return dialog.editText;
    }
}
