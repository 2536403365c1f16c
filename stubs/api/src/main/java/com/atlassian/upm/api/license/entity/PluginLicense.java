// Stand-in for the host application's API (the host is not available here): an installed plug-in licence. Only the members this project calls.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {

    Option<LicenseError> getError();
}
