package util;

import android.text.InputFilter;
import android.widget.EditText;

/** Small helpers for text fields. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** The field's text, trimmed when trim is true. */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }
}
