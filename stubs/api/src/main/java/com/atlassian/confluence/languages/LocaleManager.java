// Stand-in for the host application's API (the host is not available here): each user's locale, kept in memory, with a default for users who set none. Only the members this project calls.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleManager {

    private final Map<String, Locale> userLocales = new ConcurrentHashMap<>();
    private volatile Locale defaultLocale = Locale.UK;

    public Locale getLocale(User user) {
        Locale locale = user == null ? null : userLocales.get(user.getName().toLowerCase(Locale.ROOT));
        return locale != null ? locale : defaultLocale;
    }

    public void setLocale(User user, Locale locale) {
        String name = user.getName().toLowerCase(Locale.ROOT);
        if (locale == null) {
            userLocales.remove(name);
        } else {
            userLocales.put(name, locale);
        }
    }

    public void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale == null ? Locale.UK : defaultLocale;
    }
}
