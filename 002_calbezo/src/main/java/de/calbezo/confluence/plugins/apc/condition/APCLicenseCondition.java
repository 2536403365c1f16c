/*
 * Shows a web item only while APCLicenseService reports a valid license; the web interface context
 * is not used.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;

public class APCLicenseCondition extends BaseConfluenceCondition {
  private APCLicenseService apcLicenseService;

  public APCLicenseCondition(final APCLicenseService apcLicenseService) {
    this.apcLicenseService = apcLicenseService;
  }

  @Override
  protected boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    // The service is asked on each evaluation; this class keeps no cached result.
    return apcLicenseService.isValidLicense();
  }
}
