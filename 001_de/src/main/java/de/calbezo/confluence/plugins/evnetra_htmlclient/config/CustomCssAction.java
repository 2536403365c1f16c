/*
 * Serves the administrator-configured CSS as a stylesheet. showCss sets the response type to
 * text/css and returns the success result, and the view reads getCss, which takes the specific CSS
 * from the cached configuration.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.config;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.opensymphony.webwork.ServletActionContext;

import de.calbezo.kenmei.integration.widget.config.WidgetConfigData;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CustomCssAction extends ConfluenceActionSupport {

    private static final long serialVersionUID = 5656155440517976036L;
    private ConfigurationService configurationService;

    public CustomCssAction() {
    }

    public boolean isPermitted() {
	return true;
    }

    public String showCss() {
	HttpServletResponse response = ServletActionContext.getResponse();
	response.setContentType("text/css");
	return "success";
    }

    @HtmlSafe
    @com.atlassian.velocity.htmlsafe.HtmlSafe
    public String getCss() {
	final WidgetConfigData configData = configurationService
		.getConfiguration();
	String customCss = "";
	// An absent configuration or a blank CSS value yields an empty string.
	String customCssFromConfig = configData == null ? null : configData.getSpecificCss();
	if (StringUtils.isNotBlank(customCssFromConfig)) {
	    // Turns escaped angle brackets back into characters so that selectors such as "a > b"
	    // work; the method is marked HtmlSafe so the template does not escape the value again.
	    customCssFromConfig = customCssFromConfig.replaceAll("&gt;", ">");
	    customCssFromConfig = customCssFromConfig.replaceAll("&lt;", "<");
	    customCss = customCssFromConfig;
	}
	return customCss;
    }

    /**
     * @param configurationService
     *            the configurationService to set
     */
    public void setConfigurationService(
	    ConfigurationService configurationService) {
	this.configurationService = configurationService;
    }
}
