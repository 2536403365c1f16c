// Stand-in for the host application's API (the host is not available here): looks up the text of an i18n key. Only the members this project calls.
package com.atlassian.confluence.util.i18n;

public interface I18NBean {

    String getText(String key);
}
