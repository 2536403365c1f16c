// Stand-in for the host application's API (the host is not available here): the licence server of this stand-in host. It holds no licence and never hands one out: getLicense() always answers "no licence".
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class PluginLicenseManager {

    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
