/*
 * Reads the plugin license from the plugin license manager and reports on it in two ways:
 * isValidLicense gives the yes/no answer the filters check, and getLicenseError gives a readable
 * message. Both read the license afresh on each call and agree with each other: getLicenseError is
 * empty exactly when isValidLicense is true.
 */
package de.calbezo.confluence.plugins.apc.license;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APCLicenseService {
    private static final Logger LOG = LoggerFactory.getLogger(APCLicenseService.class);

    private final PluginLicenseManager pluginLicenseManager;

    public APCLicenseService(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean isValidLicense() {
        // Valid means a license is installed and carries no error; either failure is logged at
        // debug level and yields false.
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense pluginLicense = pluginLicenseManager.getLicense().get();
            if (!pluginLicense.getError().isDefined()) {
                return true;
            } else {
                LOG.debug("License found but invalid.");
            }
        } else {
            LOG.debug("No installed license found.");
        }
        return false;
    }

    public String getLicenseError() {
        String returnMessage = "";

        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense pluginLicense = pluginLicenseManager.getLicense().get();
            Option<LicenseError> error = pluginLicense.getError();
            if (!error.isDefined()) {
                return "";
            } else {
                // The Option is iterated to unwrap its error; a defined Option holds one value, so
                // the loop sets one message.
                for (LicenseError licenseError : error) {
                    switch (licenseError) {
                        case USER_MISMATCH:
                            returnMessage = "Invalid license: The current installed license supports fewer users than the application.";
                            break;
                        case EDITION_MISMATCH:
                            returnMessage = "Invalid license: The current installed license is of a lesser edition than the application license.";
                            break;
                        case EXPIRED:
                            returnMessage = "Invalid license: The current installed license is time-limited and its expiration date has passed.";
                            break;
                        case TYPE_MISMATCH:
                            returnMessage = "Invalid license: The type of the current installed plugin license is incompatible with the license type of the application.";
                            break;
                        case VERSION_MISMATCH:
                            returnMessage = "Invalid license: The current installed license is not valid for the current version of the plugin.";
                            break;
                        // Any other LicenseError value falls here and gets a generic
                        // invalid-license message.
                        default:
                            returnMessage = "Invalid license: License found but invalid.";
                    }
                }
            }
        } else {
            // With no license installed, the message has no "Invalid license" prefix.
            returnMessage = "No installed license found.";
        }

        return returnMessage;
    }
}
