// Stand-in for the host application's API (the host is not available here): small helpers (site i18n text, page URLs, e-mail masking, dates). Only the members this project calls.
package com.atlassian.confluence.util;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.util.i18n.I18NBean;

import java.util.Calendar;

public final class GeneralUtil {

    // Answers the key itself until the host sets the site's i18n text.
    private static volatile I18NBean i18n = key -> key;

    private GeneralUtil() {
    }

    public static I18NBean getI18n() {
        return i18n;
    }

    public static void setI18n(I18NBean bean) {
        i18n = bean != null ? bean : key -> key;
    }

    public static String customGetPageUrl(AbstractPage page) {
        return page == null ? null : page.getUrlPath();
    }

    // "jane.doe@example.com" -> "jane dot doe at example dot com"
    public static String alwaysMaskEmail(String email) {
        if (email == null) {
            return null;
        }
        return email.replace(".", " dot ").replace("@", " at ");
    }

    // Copies year, month and day of month from one calendar into the other.
    public static void copyDate(Calendar from, Calendar to) {
        to.set(Calendar.YEAR, from.get(Calendar.YEAR));
        to.set(Calendar.MONTH, from.get(Calendar.MONTH));
        to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
    }
}
