/*
 * Holds the Bandana key under which the proxy configuration map is stored and the names of that
 * map's entries.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.config;

/**
 * Config Key Constants.
 *
 */
public class ConfigurationKeys {
	public static final String PROXY_CONFIG_KEY = "evnetra.htmlclient.proxy.servlet.config.key";
	public static final String EVNETRA_URL = "EVNETRA_URL";
	public static final String SPECIFIC_CSS = "SPECIFIC_CSS";
	public static final String OPTIONAL_PARAMS = "OPTIONAL_PARAMS";
	public static final String ALWAYS_DISABLE_BLOG_SELECTION = "ALWAYS_DISABLE_BLOG_SELECTION";
}
