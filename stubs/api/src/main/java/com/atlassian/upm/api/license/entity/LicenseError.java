// Stand-in for the host application's API (the host is not available here): why an installed plug-in licence is not valid. Only the members this project uses.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED,
    TYPE_MISMATCH,
    USER_MISMATCH,
    EDITION_MISMATCH,
    VERSION_MISMATCH
}
