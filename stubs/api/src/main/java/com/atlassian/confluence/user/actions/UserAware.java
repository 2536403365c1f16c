// Stand-in for the host's API (Confluence is not available here): an action that works on one user. Only the members this project calls.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.user.ConfluenceUser;

public interface UserAware {

    ConfluenceUser getUser();

    boolean isUserRequired();

    boolean isViewPermissionRequired();
}
