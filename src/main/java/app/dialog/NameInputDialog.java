/*
 * Collects an album name for creating or renaming an album, capped at 15 characters. A length
 * filter, a text watcher and the confirm check work together: the filter lets one extra character
 * through so the watcher can notice it, warn and remove it. The confirm button rejects
 * whitespace-only names before handing the text and the dialog to the callback, which decides
 * whether to dismiss.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.AlbumNameInputCallback;

import util.ToastUtils;
import util.KeyboardUtils;

import theme.ThemeManager;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;

import app.base.BaseDialog;

public class NameInputDialog extends BaseDialog {
    private final AlbumNameInputCallback callback;
    private EditText input;
    private final int titleVariant;
    private final int maxLength = 15;

    public NameInputDialog(Context context, boolean create, AlbumNameInputCallback callback) {
        super(context);
        this.callback = callback;
        // A create dialog gets variant 0 (new album title); any other gets 1 (rename title).
        this.titleVariant = create ? 0 : 1;
    }

    @Override
    protected boolean needsKeyboard() {
        return true;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_name_input, null);
        TextView title = view.findViewById(Ids.input_title);
        if (titleVariant == 1) {
            title.setText(Strings.title_rename);
        } else if (titleVariant == 0) {
            title.setText(Strings.title_new_album);
        }
        input = view.findViewById(Ids.input_edit);
        if (ThemeManager.getInstance().getTheme().isDark())
            input.setHighlightColor(input.getResources().getColor(Colors.highlight_dark));
        else
            input.setHighlightColor(input.getResources().getColor(Colors.highlight_light));
        input.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = input.getSelectionStart();
                int selectionEnd = input.getSelectionEnd();
                // drop the character that went past the limit
                if (text.length() > maxLength && selectionStart != 0) {
                    ToastUtils.show(context, context.getString(Strings.name_too_long, maxLength));
                    // Removes the range from one before the cursor up to the selection end. Typing
                    // a 16th character at the end puts the cursor at 16, so characters 15 to 16 go
                    // and 15 remain. Resetting the text re-enters the watcher, but the length is
                    // then 15, so it stops there.
                    s.delete(selectionStart - 1, selectionEnd);
                    input.setText(s);
                    input.setSelection(s.length());
                }
            }
        });
        // Allowing maxLength + 1 rather than maxLength is what lets the watcher see an overflow
        // and show its warning; longer pasted text is first cut to 16 characters by the filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1)});
        callback.onBindEditText(input);
        view.findViewById(Ids.dialog_ok).setOnClickListener(v -> {
            String albumName = input.getText().toString();
            // An empty name passes this check and reaches the callback; only non-empty text that
            // trims to nothing is refused, keeping the dialog open.
            if (!albumName.isEmpty() && TextUtils.isEmpty(albumName.trim())) {
                ToastUtils.show(context, Strings.name_blank);
                return;
            }
            callback.onConfirm(this, albumName);
        });
        view.findViewById(Ids.dialog_cancel).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> KeyboardUtils.hideKeyboard(input, context));
        return view;
    }

    @Override
    public void show() {
        super.show();
        if (input != null) {
            // input is only set once createView has run, and the keyboard request is posted 150 ms
            // after showing rather than made at once.
            input.postDelayed(() -> KeyboardUtils.showKeyboard(input, context), 150);
        }
    }
}
