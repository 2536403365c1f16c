// Stand-in for the host application's API (the host is not available here): a user of the host. Only the members this project calls.
package com.atlassian.user;

public interface User {

    String getName();

    String getFullName();

    String getEmail();
}
