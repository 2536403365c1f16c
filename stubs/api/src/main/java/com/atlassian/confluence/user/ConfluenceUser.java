// Stand-in for the host's API (Confluence is not available here): a user of the host with its stable key. Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

public interface ConfluenceUser extends User {

    UserKey getKey();

    String getLowerName();
}
