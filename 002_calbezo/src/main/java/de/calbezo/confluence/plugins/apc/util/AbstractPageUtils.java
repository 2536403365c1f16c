/*
 * Gives the title part of APC page links: the page's last URL-path segment, or its title when that
 * segment is blank, and null for a null page.
 */
package de.calbezo.confluence.plugins.apc.util;

import com.atlassian.confluence.pages.AbstractPage;

import org.apache.commons.lang3.StringUtils;

public class AbstractPageUtils {
    private AbstractPageUtils() {}

    public static String getTitleForUrl(AbstractPage abstractPage) {
        if (abstractPage == null) {
            return null;
        }
        String[] urlPathParts = abstractPage.getUrlPath().split("/");
        String title = urlPathParts[urlPathParts.length - 1];
        return StringUtils.isNotBlank(title) ? title : abstractPage.getTitle();
    }

}
