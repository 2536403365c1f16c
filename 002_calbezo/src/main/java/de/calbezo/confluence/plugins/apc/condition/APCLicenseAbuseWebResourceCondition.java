/*
 * Decides from the license abuse state whether a web resource is served. addToUrl writes that
 * state into the resource URL under a fixed key, and shouldDisplay reads it back from the URL's
 * query parameters.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.webresource.QueryParams;
import com.atlassian.plugin.webresource.condition.UrlReadingCondition;
import com.atlassian.plugin.webresource.url.UrlBuilder;

import de.calbezo.shared.LicenseAbuseDetectionService;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class APCLicenseAbuseWebResourceCondition implements UrlReadingCondition {
  private final LicenseAbuseDetectionService licenseAbuseDetectionService;
  private String hash;

  public APCLicenseAbuseWebResourceCondition(LicenseAbuseDetectionService licenseAbuseDetectionService) {
    this.licenseAbuseDetectionService = licenseAbuseDetectionService;
  }

  @Override
  public void init(Map<String, String> map) throws PluginParseException {
    // The key is the last six hex digits of the MD5 digest of a fixed string, so it is the same on
    // every init; init must run before the other two methods, or the key is null.
    hash = StringUtils.right(DigestUtils.md5Hex("apcLicenseAbuse"), 6);
  }

  @Override
  public void addToUrl(UrlBuilder urlBuilder) {
    urlBuilder.addToQueryString(hash, String.valueOf(licenseAbuseDetectionService.isAbuseDetected()));
  }

  @Override
  public boolean shouldDisplay(QueryParams queryParams) {
    // A missing parameter parses as false, so the resource is shown only when the URL carries
    // true.
    return Boolean.parseBoolean(queryParams.get(hash));
  }
}
