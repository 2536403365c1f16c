/*
 * Mutable bean holding a server URL, a flag with a CSS string and an optional-parameters string,
 * read and written only through plain getters and setters; WidgetConfigDataDao loads and stores
 * whole instances of it.
 */
package de.calbezo.kenmei.integration.widget.config;

/**
 * Data object to hold the whole configuration data of the application.
 *
 */
public class WidgetConfigData {

	private String evnetraURL;
	/**
	 * Nothing here ties this flag to specificCss, so a CSS value can be stored while the flag is
	 * false.
	 */
	private boolean enableSpecificCss;
	private String specificCss;
	private String optionalParams;
	
	public WidgetConfigData() {
		
	}

	public String getEvnetraURL() {
		return this.evnetraURL;
	}

	public String getSpecificCss() {
		return this.specificCss;
	}

	public boolean isEnableSpecificCss() {
		return this.enableSpecificCss;
	}
	
	

	public void setEvnetraURL(String url) {
		this.evnetraURL = url;
	}
	
	public void setEnableSpecificCss(boolean enableSpecificCss) {
		this.enableSpecificCss = enableSpecificCss;
	}
	
	public void setSpecificCss(String specificCss) {
		this.specificCss = specificCss;
	}

	public String getOptionalParams() {
		return optionalParams;
	}

	public void setOptionalParams(String optionalParams) {
		this.optionalParams = optionalParams;
	}
	
}
