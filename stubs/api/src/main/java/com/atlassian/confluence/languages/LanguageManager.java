// Stand-in for the host application's API (the host is not available here): the installed languages, looked up by locale string such as "en_GB". English (en_GB) is installed from the start, as in the host. Only the members this project calls.
package com.atlassian.confluence.languages;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageManager {

    private final Map<String, Language> languages = new ConcurrentHashMap<>();

    public LanguageManager() {
        addLanguage(new Language(Locale.UK));
    }

    public void addLanguage(Language language) {
        languages.put(language.getLocale().toString(), language);
    }

    public Language getLanguage(String locale) {
        return locale == null ? null : languages.get(locale);
    }
}
