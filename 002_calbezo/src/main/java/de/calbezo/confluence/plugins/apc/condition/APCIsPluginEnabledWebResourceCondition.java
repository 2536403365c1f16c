/*
 * Web resource condition that includes resources only while a given plugin is enabled. init reads
 * the plugin key and derives a short query parameter name from it. addToUrl writes the enabled
 * state into the resource URL under that name, and shouldDisplay(QueryParams) reads it back, so
 * init must run first.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class APCIsPluginEnabledWebResourceCondition implements UrlReadingCondition {
	
	private final PluginAccessor pluginAccessor;
	private String requiredPlugin;
	private String hash;
	
	public APCIsPluginEnabledWebResourceCondition(PluginAccessor pluginAccessor) {
		this.pluginAccessor = pluginAccessor;
	}
	
	@Override
  public void init(Map<String, String> params) throws PluginParseException
  {
    requiredPlugin = params.get("plugin-key");
    // The name is the last six of the 32 hex characters of the key's MD5 digest, which keeps the
    // URL short.
    this.hash = StringUtils.right(DigestUtils.md5Hex(requiredPlugin), 6);
  }
  
  @Override
  public void addToUrl(UrlBuilder urlBuilder)
  {
    urlBuilder.addToQueryString(hash, Boolean.toString(shouldDisplay()));
  }
	
  @Override
  public boolean shouldDisplay(QueryParams params)
  {
    return Boolean.parseBoolean(params.get(hash));
  }

  public boolean shouldDisplay()
  {
    return pluginAccessor.isPluginEnabled(requiredPlugin);
  }

}
