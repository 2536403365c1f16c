/*
 * Web resource condition that includes resources only with a valid license. addToUrl stores the
 * license state in the resource URL. shouldDisplay reads that value back from the query parameters
 * rather than asking the license service again.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class APCLicenseWebResourceCondition implements UrlReadingCondition {

  private final APCLicenseService apcLicenseService;
  private String hash;

  public APCLicenseWebResourceCondition(APCLicenseService apcLicenseService) {
    this.apcLicenseService = apcLicenseService;
  }

  @Override
  public void init(Map<String, String> params) throws PluginParseException {
    // The parameter name is fixed and ignores the init params. It is the last six hex characters
    // of the MD5 digest of the constant "apcLicense".
    this.hash = StringUtils.right(DigestUtils.md5Hex("apcLicense"), 6);
  }

  @Override
  public void addToUrl(UrlBuilder urlBuilder) {
    urlBuilder.addToQueryString(hash, String.valueOf(apcLicenseService.isValidLicense()));
  }

  @Override
  public boolean shouldDisplay(QueryParams params) {
    return Boolean.parseBoolean(params.get(hash));
  }
}
