// Stand-in for the host application's API (the host is not available here): the kind of access a permission check asks about. Only the members this project calls.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW,
    EDIT
}
