/*
 * Loads and stores the widget configuration as a string map under one Bandana key through the
 * helper, and keeps the last loaded WidgetConfigData in memory. getConfiguration reads from
 * storage only when a reload is forced or nothing is cached. storeConfiguration writes the map and
 * then forces a reload so the cache matches storage. The path methods build URLs from the
 * bootstrap manager's web-app context path.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.config;

import com.atlassian.confluence.setup.BootstrapManager;

import de.calbezo.confluence.plugins.evnetra_htmlclient.Constants;
import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientBandanaHelper;
import de.calbezo.kenmei.integration.widget.config.WidgetConfigData;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Service to save and load configuration.
 * 
 */
public class ConfigurationService {
    Logger LOG = Logger.getLogger(ConfigurationService.class);
    private BootstrapManager bootstrapManager;
    /**
     * Null until the first load, and also after a load that finds no stored map, in which case
     * every later call reads storage again.
     */
    private WidgetConfigData cachedConfiguration;

    public void setBootstrapManager(BootstrapManager bootstrapManager) {
	this.bootstrapManager = bootstrapManager;
    }

    public WidgetConfigData getConfiguration() {
	return getConfiguration(false);
    }

    public WidgetConfigData getConfiguration(boolean forceReload) {
	if (forceReload || cachedConfiguration == null) {
	    WidgetConfigData configData = null;
	    // use bandana helper to load data
	    Object confData = EvnetraHtmlClientBandanaHelper.getInstance()
		    .loadViaBandana(ConfigurationKeys.PROXY_CONFIG_KEY);
	    // Only the URL, CSS and optional-parameter entries are copied into the object; any other
	    // entry in the map is ignored.
	    if (confData != null) {
		@SuppressWarnings("unchecked")
		Map<String, String> tmp = (Map<String, String>) confData;
		// construct data to object
		configData = new WidgetConfigData();
		String url = tmp.get(ConfigurationKeys.EVNETRA_URL);
		String specificCss = tmp
			.get(ConfigurationKeys.SPECIFIC_CSS);

		String optionalParams = tmp.get(ConfigurationKeys.OPTIONAL_PARAMS);

		configData.setEvnetraURL(url);
		configData.setSpecificCss(specificCss);
		configData.setOptionalParams(optionalParams);
	    } else {
		LOG.warn("Evnetra proxy is not configured.");
	    }
	    cachedConfiguration = configData;
	}
	// the cached configuration is returned unless a reload is forced
	return cachedConfiguration;
    }

    public void storeConfiguration(WidgetConfigData configData) {
	// map data to simple map for bandana
	Map<String, String> tmp = new HashMap<String, String>();
	tmp.put(ConfigurationKeys.EVNETRA_URL, configData.getEvnetraURL());
	tmp.put(ConfigurationKeys.SPECIFIC_CSS, configData.getSpecificCss());
	tmp.put(ConfigurationKeys.OPTIONAL_PARAMS,
		configData.getOptionalParams());
	// store via bandana helper
	EvnetraHtmlClientBandanaHelper.getInstance().storeViaBandana(
		ConfigurationKeys.PROXY_CONFIG_KEY, tmp);

	// refresh cache
	cachedConfiguration = getConfiguration(true);
    }

    /**
     * Joins the context path, the plugins servlet path and the proxy servlet name with slashes.
     */
    public String getProxyBasePath() {
	StringBuffer path = getWebAppContextPath();
	path.append(Constants.STRING_SLASH);
	path.append(Constants.PROXY_PATH_PLUGINS_SERVLET);
	path.append(Constants.STRING_SLASH);
	path.append(Constants.PROXY_SERVLET_NAME);
	return path.toString();
    }

    /**
     * Returns a new buffer on each call, so callers such as getProxyBasePath can append to it.
     */
    public StringBuffer getWebAppContextPath() {
	return new StringBuffer(
		bootstrapManager.getWebAppContextPath());
    }
}
