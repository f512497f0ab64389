package com.lb.country;

import java.util.Locale;

/**
 * A language, named by its ISO 639 code; two languages with the same code are equal.
 */
public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The name in the user's language, e.g. "German". */
    public String getDisplayName() {
        return new Locale(code).getDisplayLanguage();
    }

    /** The name in the language itself, e.g. "Deutsch". */
    public String getName() {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
