package helper;

import android.content.Context;

import media.album.photo.gallery.R;

/** Display names of resource groups and types: known ones translated, others made readable. */
public final class NameFormatter {
    private NameFormatter() {
    }

    public static String format(Context context, String name) {
        if (name == null) {
            return "";
        }
        if ("Hot".equalsIgnoreCase(name)) {
            return context.getString(R.string.e1_type_hot);
        } else if ("All".equalsIgnoreCase(name)) {
            return context.getString(R.string.e1_type_all);
        }
        return name.replace('_', ' ');
    }
}
