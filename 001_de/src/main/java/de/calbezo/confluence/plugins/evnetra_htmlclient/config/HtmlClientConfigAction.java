/*
 * Backs the admin page for the widget configuration. doDefault fills the form fields from
 * ConfigurationService, and doConfig writes the fields back as a new WidgetConfigData and adds a
 * success message. validate checks the URL field, and isPermitted limits access to Confluence
 * administrators.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.config;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import de.calbezo.kenmei.integration.widget.config.WidgetConfigData;

public class HtmlClientConfigAction extends ConfluenceActionSupport {
    private static final long serialVersionUID = 8420874614043354015L;
    private final static String URL_PATTERN = "https?://\\S+";
    private String evnetraURL;
    private String specificCss;
    private String optionalParameters;

    private ConfigurationService configurationService;

    public HtmlClientConfigAction() {
    }

    /**
     * @return the configurationService
     */
    public ConfigurationService getConfigurationService() {
	return configurationService;
    }

    /**
     * @param configurationService
     *            the configurationService to set
     */
    public void setConfigurationService(
	    ConfigurationService configurationService) {
	this.configurationService = configurationService;
    }

    /**
     * @return the optionalParameters
     */
    public String getOptionalParameters() {
	return optionalParameters;
    }

    /**
     * @param optionalParameters
     *            the optionalParameters to set
     */
    public void setOptionalParameters(String optionalParameters) {
	this.optionalParameters = optionalParameters;
    }

    public String doConfig() {
	storeConfiguration();
	addActionMessage(getText("htmlclient.config.save-success"));
	return "success";
    }

    @Override
    public String doDefault() throws Exception {
	loadConfiguration();
	return super.doDefault();
    }

    public String getEvnetraURL() {
	return evnetraURL;
    }

    public String getSpecificCss() {
	return specificCss;
    }

    @Override
    public boolean isPermitted() {
	boolean perm = false;
	// Both the base permission check and the administrator check must pass.
	if (super.isPermitted()) {
	    perm = permissionManager
		    .isConfluenceAdministrator(getRemoteUser());
	}
	return perm; // only admin
    }

    protected void loadConfiguration() {
	final WidgetConfigData confData = configurationService
		.getConfiguration();

	// Fields start empty so the form shows blanks when nothing is stored; stored values may still
	// be null if their map entries were absent.
	evnetraURL = "";
	specificCss = "";
	optionalParameters = "";

	if (confData != null) {
	    evnetraURL = confData.getEvnetraURL();
	    specificCss = confData.getSpecificCss();
	    optionalParameters = confData.getOptionalParams();
	}
    }

    public void setEvnetraURL(String url) {
	evnetraURL = url.trim();
    }

    public void setSpecificCss(String specificCss) {
	this.specificCss = specificCss;
    }

    protected void storeConfiguration() {
	// Every field is written, so a save replaces the whole stored map rather than only the changed
	// entries.
	final WidgetConfigData confData = new WidgetConfigData();
	confData.setEvnetraURL(evnetraURL);
	confData.setSpecificCss(specificCss);
	confData.setOptionalParams(optionalParameters);

	configurationService.storeConfiguration(confData);
    }

    @Override
    public void validate() {
	super.validate();
	if (!evnetraURL.matches(URL_PATTERN)) {
	    addFieldError("evnetraURL", getText("htmlclient.config.error.url"));
	}
    }
}
