/*
 * Names shared by the macro classes: Velocity template placeholders, macro parameter names, widget
 * parameter keys, string separators and fixed paths. The macro reads the additionalParameters
 * string in the form "key1=value1;key2=value2", splitting on the separator and equals constants
 * below.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient;

/**
 * Contains all constants used in this project.
 * 
 */
public class Constants {

    public final static String PLACEHOLDER_JS_PARAMETER = "jsParameterHtml";
    public final static String PLACEHOLDER_PROXY_PATH = "proxyPath";
    public final static String PLACEHOLDER_WIDGET_ID = "widgetId";
    /**
     * This is the name of a system property, not the line separator itself; the macro looks it up
     * with System.getProperty.
     */
    public final static String LINE_SEPARATOR = "line.separator";
    
    /**
     * This is a JavaScript expression, not a literal URL: it is copied as is into the widget's
     * cssFiles array, so confluenceURL and proxyPath must be variables in the page script.
     */
    public final static String HTML_CLIENT_STYLES_CSS = "confluenceURL + proxyPath + '/resources/styles/htmlClient-styles.css'";

    public final static String STRING_EQUALS = "=";
    public final static String STRING_COLON = ":";
    public final static String STRING_COMMA = ",";

    public final static String STRING_SLASH = "/";
    public final static String ENCODING_UTF_8 = "UTF-8";

    /**
     * This is passed to String.split, so it acts as a regular expression; ";" has no special
     * meaning there.
     */
    public final static String MACRO_PARAM_SEPARATOR = ";";
    public final static String MACRO_PARAM_ADDITIONAL_PARAMETERS = "additionalParameters";
    public final static String MACRO_PARAM_ADDITIONAL_CSS_URL = "additionalCSSUrl";

    public final static String TEMPLATE_FILE = "de/calbezo/confluence/plugins/evnetra_htmlclient/htmlclient_macro/htmlclient.html.vm";
    public final static String STRING_DOUBLE_QUOTES = "\"";
    public final static String STRING_SINGLE_QUOTE = "'";
    public final static String PARAM_TIMEZONE_OFFSET = "utcTimeZoneOffset";

    public final static String PARAM_LANG = "lang";
    public final static String PROXY_PATH_PLUGINS_SERVLET = "plugins/servlet";
    public final static String BASE_URL_PARAM = "baseUrl";
    public final static String CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF_8 = "application/json;charset=UTF-8";
    public final static String PROXY_SERVLET_NAME = "evnetra-proxy";
    public final static String WIDGET_ID_PARAM = "widgetId";
    /**
     * Hides constructor of the utility class <code>Constants</code>.
     */
    private Constants() {
    }
}
