// Stand-in for the host's API (Confluence is not available here): a user's profile step of the trail (below the people directory). Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.user.User;

import java.nio.charset.StandardCharsets;

public class UserBreadcrumb extends AbstractBreadcrumb {

    public UserBreadcrumb(User user) {
        super(user.getFullName() != null ? user.getFullName() : user.getName(),
                "/users/viewuserprofile.action?username=" + HtmlUtil.urlEncode(user.getName(), StandardCharsets.UTF_8));
    }

    @Override
    protected Breadcrumb getParent() {
        return PeopleBreadcrumb.getInstance();
    }
}
