// Stand-in for the host application's API (the host is not available here): content-level view restrictions: a page restricted to a set of user names (on itself or an ancestor) is visible only to those users. Only the members this project calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContentPermissionManager {

    // The view restrictions set on the ancestors of the page, one set of user names per restricted ancestor.
    public List<Set<String>> getInheritedContentPermissionSets(AbstractPage page) {
        List<Set<String>> sets = new ArrayList<>();
        if (page instanceof Page) {
            for (Page ancestor : ((Page) page).getAncestors()) {
                if (ancestor.hasContentPermissions()) {
                    sets.add(new LinkedHashSet<>(ancestor.getViewRestrictedToUserNames()));
                }
            }
        }
        return sets;
    }

    // True when neither the page nor an ancestor restricts viewing, or every restriction names the user.
    public boolean hasContentLevelPermission(User user, AbstractPage page) {
        if (page == null) {
            return false;
        }
        if (!allows(page, user)) {
            return false;
        }
        for (Set<String> names : getInheritedContentPermissionSets(page)) {
            if (!names(names, user)) {
                return false;
            }
        }
        return true;
    }

    // The current children of the page the user may view, in the page's order.
    public List<Page> getPermittedChildren(Page page, User user) {
        List<Page> permitted = new ArrayList<>();
        for (Page child : page.getChildren()) {
            if (!child.isDeleted() && hasContentLevelPermission(user, child)) {
                permitted.add(child);
            }
        }
        return permitted;
    }

    private static boolean allows(AbstractPage page, User user) {
        return !page.hasContentPermissions() || names(page.getViewRestrictedToUserNames(), user);
    }

    // User names compare ignoring case.
    private static boolean names(Set<String> names, User user) {
        if (user == null) {
            return false;
        }
        for (String name : names) {
            if (name.equalsIgnoreCase(user.getName())) {
                return true;
            }
        }
        return false;
    }
}
