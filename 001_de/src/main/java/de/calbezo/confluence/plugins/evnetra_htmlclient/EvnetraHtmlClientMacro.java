package de.calbezo.confluence.plugins.evnetra_htmlclient;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.languages.Language;
import com.atlassian.confluence.languages.LanguageManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.renderer.v2.macro.WysiwygBodyType;
import com.atlassian.user.User;
import com.opensymphony.util.TextUtils;

import de.calbezo.confluence.plugins.evnetra_htmlclient.config.ConfigurationService;
import de.calbezo.kenmei.integration.widget.config.WidgetConfigData;
import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * {@link EvnetraHtmlClientMacro} provides the macro for the Confluence
 * plugin.
 */
public class EvnetraHtmlClientMacro extends BaseMacro {

    /**
     * Log4j Logger.
     */
    private static final Logger LOG = Logger.getLogger(EvnetraHtmlClientMacro.class);
    
    private static final String URI_CUSTOM_CSS = "/useractions/customCssAction.action?decorator=none";

    /**
     * Configuration service that holds the configuration parameters.
     */
    private ConfigurationService configurationService;

    private SettingsManager settingsManager;

    private LanguageManager languageManager;
    private LocaleManager localeManager;
    private UserAccessor userAccessor;

    /**
     * Parse a query string with semicolon separators and put the parameters in
     * a map.
     * 
     * @param parametersAsQueryString
     *            parameters as query string
     * @return map of the parsed parameters.
     * @throws UnsupportedEncodingException
     */
    public static Map<String, String> parseAdditionalParameters(String parametersAsQueryString)
            throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (parametersAsQueryString != null) {
            parametersAsQueryString = parametersAsQueryString.trim();
            for (String param : parametersAsQueryString.split(Constants.MACRO_PARAM_SEPARATOR)) {
                String[] pair = param.split(Constants.STRING_EQUALS, 2);
                String key = URLDecoder.decode(pair[0], Constants.ENCODING_UTF_8);
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], Constants.ENCODING_UTF_8);
                    value = value.trim();
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    private void addLanguageParameterIfEmpty(Map<String, String> jsParameterMap) {
        if (jsParameterMap.get(Constants.PARAM_LANG) == null) {
            jsParameterMap.put(Constants.PARAM_LANG, Constants.STRING_DOUBLE_QUOTES + getLocale().toString()
                    + Constants.STRING_DOUBLE_QUOTES);
        }
    }

    private void addTimezoneOffsetParameterIfEmpty(Map<String, String> jsParameterMap) {
        if (!jsParameterMap.containsKey(Constants.PARAM_TIMEZONE_OFFSET)) {
            User currentUser = AuthenticatedUserThreadLocal.getUser();
            if (currentUser != null) {
                ConfluenceUserPreferences userPreferences = userAccessor.getConfluenceUserPreferences(currentUser);
                TimeZone userTimezone = userPreferences.getTimeZone();
                int offset = userTimezone.getWrappedTimeZone().getOffset(System.currentTimeMillis());
                offset = offset / (1000 * 60);
                jsParameterMap.put(Constants.PARAM_TIMEZONE_OFFSET, String.valueOf(offset));
            }
        }
    }

    // Implementation of com.atlassian.renderer.v2.macro.Macro
    // ----------------------------------------------------------------------------------------------------

    /**
     * Render the Evnetra HTML clients for Confluence.
     * 
     * @see com.atlassian.renderer.v2.macro.Macro#execute(java.util.Map,
     *      java.lang.String, com.atlassian.renderer.RenderContext)
     */
    @SuppressWarnings("rawtypes")
    public String execute(Map params, String body, RenderContext renderContext) throws MacroException {

        StringBuilder htmlClient = new StringBuilder();

        try {
            htmlClient.append(getHtml(params));
        } catch (EvnetraHttpRequestException e) {
            throw new MacroException(e);
        }

        return htmlClient.toString();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.atlassian.renderer.v2.macro.BaseMacro#getBodyRenderMode()
     */
    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.allow(0L);
    }

    /**
     * Get the configuration service.
     * 
     * @return Returns the configuration service.
     */
    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    private Language getGlobalDefaultLanguage() {
        String defaultLocale = settingsManager.getGlobalSettings().getGlobalDefaultLocale();
        if (TextUtils.stringSet(defaultLocale) && languageManager.getLanguage(defaultLocale) != null) {
            return languageManager.getLanguage(defaultLocale);
        } else {
            return languageManager.getLanguage("en_GB");
        }
    }

    /**
     * Render the HTML code of the client.
     * 
     * @param params
     *            macro parameters
     * @return HTML Code.
     * @throws MacroException
     * @throws EvnetraHttpRequestException
     */
    @HtmlSafe
    @com.atlassian.velocity.htmlsafe.HtmlSafe
    private String getHtml(@SuppressWarnings("rawtypes") Map params) throws MacroException, EvnetraHttpRequestException {
        return VelocityUtils.getRenderedTemplate(getTemplateFile(), getVelocityContext(params));
    }

    /**
     * Get the Locale for the current user. If this is not possible, the global
     * Locale set for the confluence instance is taken. Fallback is the British,
     * English Locale.
     * 
     * @return The Locale for this user session.
     */
    public Locale getLocale() {
        Locale locale = null;
        User currentUser = AuthenticatedUserThreadLocal.getUser();

        if (currentUser != null) {
            locale = localeManager.getLocale(currentUser);
        } else {
            locale = getGlobalDefaultLanguage().getLocale();
        }

        return locale;
    }

    /**
     * Get the file name of the Velocity template.
     * 
     * @return file name
     */
    private String getTemplateFile() {
        return Constants.TEMPLATE_FILE;
    }

    private String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Get the Velocity context.
     * 
     * @param macroParams
     *            configuration data of this instance of the macro.
     * @return The Velocity context as a map.
     * @throws MacroException
     * @throws EvnetraHttpRequestException
     */
    @SuppressWarnings({ "rawtypes" })
    @HtmlSafe
    @com.atlassian.velocity.htmlsafe.HtmlSafe
    private Map<String, Object> getVelocityContext(Map macroParams) throws MacroException, EvnetraHttpRequestException {
        Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
        String widgetId = (String) macroParams.get(Constants.PLACEHOLDER_WIDGET_ID);
        if(StringUtils.isBlank(widgetId)){
        	widgetId = getUniqueId();
        }
        String proxyPath = configurationService.getProxyBasePath();
        ctx.put(Constants.PLACEHOLDER_WIDGET_ID, widgetId);
        ctx.put(Constants.PLACEHOLDER_PROXY_PATH, proxyPath);

        // manage JS parameters
        Map<String, String> jsParameterMap = getWidgetParameters(macroParams);
        addLanguageParameterIfEmpty(jsParameterMap);
        addTimezoneOffsetParameterIfEmpty(jsParameterMap);
        StringBuffer jsParameterAsString = new StringBuffer();
        String lineEnding = "";
        for (Map.Entry<String, String> entry : jsParameterMap.entrySet()) {
            jsParameterAsString.append(lineEnding);
            jsParameterAsString.append(Constants.STRING_DOUBLE_QUOTES);
            jsParameterAsString.append(StringEscapeUtils.escapeJavaScript(entry.getKey()));
            jsParameterAsString.append(Constants.STRING_DOUBLE_QUOTES);
            jsParameterAsString.append(Constants.STRING_COLON);
            jsParameterAsString.append(entry.getValue());
            lineEnding = Constants.STRING_COMMA + System.getProperty(Constants.LINE_SEPARATOR);
        }
        ctx.put(Constants.PLACEHOLDER_JS_PARAMETER, jsParameterAsString);
        return ctx;
    }

    /**
     * Get the parameters of this widget as JS-parameters and return in a map.
     * 
     * @param macroParams
     *            macro parameters
     * @return parameters as map
     */
    @HtmlSafe
    @com.atlassian.velocity.htmlsafe.HtmlSafe
    private Map<String, String> getWidgetParameters(@SuppressWarnings("rawtypes") Map macroParams) {
        Map<String, String> jsParameterMap = new HashMap<String, String>();

        // load the plugin configuration
        WidgetConfigData configuration = configurationService.getConfiguration();

        // set the optional plugin configuration parameter from admin settings
        String additionalPluginConfigParameters = configuration.getOptionalParams();
        setToJsParameterMap(jsParameterMap, additionalPluginConfigParameters);

        // set the optional macro parameter
        String additionalMacroParameters = (String) macroParams.get(Constants.MACRO_PARAM_ADDITIONAL_PARAMETERS);
        setToJsParameterMap(jsParameterMap, additionalMacroParameters);

        // set additional CSS url
        String additionalCSSUrl = (String) macroParams.get(Constants.MACRO_PARAM_ADDITIONAL_CSS_URL);
        StringBuffer cssFilesArray = new StringBuffer("[");
        cssFilesArray.append(Constants.HTML_CLIENT_STYLES_CSS);
        if(StringUtils.isNotBlank(configuration.getSpecificCss())){
            cssFilesArray.append(Constants.STRING_COMMA);
            cssFilesArray.append("confluenceURL+");
            cssFilesArray.append(Constants.STRING_SINGLE_QUOTE);
            cssFilesArray.append(configurationService.getWebAppContextPath());
            cssFilesArray.append(URI_CUSTOM_CSS);
            cssFilesArray.append(Constants.STRING_SINGLE_QUOTE);
        }
        if (StringUtils.isNotBlank(additionalCSSUrl)) {
            cssFilesArray.append(Constants.STRING_COMMA);
            cssFilesArray.append(Constants.STRING_SINGLE_QUOTE);
            cssFilesArray.append(StringEscapeUtils.escapeJavaScript(additionalCSSUrl));
            cssFilesArray.append(Constants.STRING_SINGLE_QUOTE);
        }
        cssFilesArray.append("]");
        jsParameterMap.put("cssFiles", cssFilesArray.toString());
        jsParameterMap.put("msgHomeUrl",
                Constants.STRING_SINGLE_QUOTE + configuration.getEvnetraURL() + Constants.STRING_SINGLE_QUOTE);

        return jsParameterMap;
    }

    @Override
    public WysiwygBodyType getWysiwygBodyType() {
        return WysiwygBodyType.PREFORMAT;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.atlassian.renderer.v2.macro.BaseMacro#hasBody()
     */
    @Override
    public boolean hasBody() {
        return false;
    }

    private boolean isBoolean(String aStringValue) {
        String trimmedValue = aStringValue.trim();
        return (trimmedValue.equals(Boolean.TRUE.toString()) || trimmedValue.equals(Boolean.FALSE.toString()));
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.atlassian.renderer.v2.macro.BaseMacro#isInline()
     */
    @Override
    public boolean isInline() {
        return false;
    }

    private boolean isNumeric(String aStringValue) {
        try {
            Integer.parseInt(aStringValue);
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * Set the configuration service.
     * 
     * @param configurationService
     *            Configuration service to set.
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Inject the language manager used in this macro.
     * 
     * @param languageManager
     *            The language manager used in this macro.
     */
    public void setLanguageManager(LanguageManager languageManager) {
        this.languageManager = languageManager;
    }

    /**
     * Inject the user locale manager.
     * 
     * @param localeManager
     *            The user locale manager to use.
     */
    public void setLocaleManager(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public void setSettingsManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    /**
     * Stores the parameters from a String into a parameter map. If the value
     * contains only a number, the number is used as it is. If the value
     * is either "true" or "false", the value is used as it is. If the
     * param is of different type, the value is JavaScript-escaped and
     * encapsulated by double quotes (").
     * 
     * @param jsParameterMap
     *            JS parameters as map
     * @param additionalParameters
     *            additional parameter entries (example:
     *            "key1=value1;key2=value2")
     */
    public void setToJsParameterMap(Map<String, String> jsParameterMap, String additionalParameters) {
        if (StringUtils.isNotBlank(additionalParameters)) {
            try {
                Map<String, String> originalParameterMap = EvnetraHtmlClientMacro
                        .parseAdditionalParameters(additionalParameters);
                for (Map.Entry<String, String> parameter : originalParameterMap.entrySet()) {
                    String key = parameter.getKey();
                    String parameterAsString = originalParameterMap.get(key);
                    if (!(isBoolean(parameterAsString) || isNumeric(parameterAsString))) {
                        parameterAsString = Constants.STRING_DOUBLE_QUOTES
                                + StringEscapeUtils.escapeJavaScript(parameterAsString) + Constants.STRING_DOUBLE_QUOTES;
                    }
                    jsParameterMap.put(key, parameterAsString);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                LOG.error(e);
            }
        }
    }

    /**
     * Inject the UserAccessor used in this macro.
     * 
     * @param userAccessor
     *            The UserAccessor used in this macro.
     */
    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }
}
