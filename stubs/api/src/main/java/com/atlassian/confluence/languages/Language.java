// Stand-in for the host application's API (the host is not available here): an installed user-interface language. Only the members this project calls.
package com.atlassian.confluence.languages;

import java.util.Locale;

public class Language {

    private final Locale locale;

    public Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
