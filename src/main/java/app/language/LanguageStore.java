package app.language;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.preference.PreferenceStore;

/**
 * The languages subtitles are searched in. The choice is kept as comma-separated codes; before
 * any choice it is the device's language.
 */
public final class LanguageStore {
    private static final String KEY_SELECTED = "selected_languages";
    private static final PreferenceStore store = new PreferenceStore("subtitle_languages");

    private LanguageStore() {
    }

    /** Every ISO 639 language, ordered by its name in the user's language. */
    public static List getAllLanguages() {
        List<Language> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            languages.add(new Language(code));
        }
        Collections.sort(languages, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        return languages;
    }

    public static List getSelectedLanguages() {
        String codes = store.getString(KEY_SELECTED, Locale.getDefault().getLanguage());
        List<Language> languages = new ArrayList<>();
        for (String code : codes.split(",")) {
            if (!code.isEmpty()) {
                languages.add(new Language(code));
            }
        }
        return languages;
    }

    public static void saveSelectedLanguages(List languages) {
        List<String> codes = new ArrayList<>();
        for (Object language : languages) {
            codes.add(((Language) language).getCode());
        }
        store.putString(KEY_SELECTED, TextUtils.join(",", codes));
    }
}
