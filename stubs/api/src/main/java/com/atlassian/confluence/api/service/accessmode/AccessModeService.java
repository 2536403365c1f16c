// Stand-in for the host application's API (the host is not available here): holds the site's current access mode (read-write unless the host sets read-only). Only the members this project calls, plus a setter for the host.
package com.atlassian.confluence.api.service.accessmode;

import com.atlassian.confluence.api.model.accessmode.AccessMode;

public class AccessModeService {

    private volatile AccessMode accessMode = AccessMode.READ_WRITE;

    public AccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(AccessMode accessMode) {
        if (accessMode == null) {
            throw new IllegalArgumentException("accessMode must not be null");
        }
        this.accessMode = accessMode;
    }
}
