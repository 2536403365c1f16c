// Stand-in for the host application's API (the host is not available here): answers permission checks from the users' administrator flag, the content's view restrictions and one site rule the host sets (may anonymous users view the site). Only the members this project calls.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    // The target of site-wide checks.
    public static final Object TARGET_APPLICATION = new Object() {
        @Override
        public String toString() {
            return "TARGET_APPLICATION";
        }
    };

    private volatile boolean anonymousViewAllowed;
    private UserAccessor userAccessor;

    public void setAnonymousViewAllowed(boolean anonymousViewAllowed) {
        this.anonymousViewAllowed = anonymousViewAllowed;
    }

    // Used to find the stored user when a check is given another object for the same user.
    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public boolean isConfluenceAdministrator(User user) {
        if (user == null) {
            return false;
        }
        if (user instanceof ConfluenceUserImpl) {
            return ((ConfluenceUserImpl) user).isAdministrator();
        }
        ConfluenceUser stored = userAccessor != null ? userAccessor.getUserByName(user.getName()) : null;
        return stored instanceof ConfluenceUserImpl && ((ConfluenceUserImpl) stored).isAdministrator();
    }

    /**
     * In this stub, edit rights come only from the administrator flag, view restrictions, comment
     * authorship and personal-information ownership, and space permissions are never consulted,
     * unlike Confluence, where space permissions decide who may view and edit.
     */
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (permission == null || target == null) {
            return false;
        }
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        if (!canView(user, target)) {
            return false;
        }
        if (permission == Permission.VIEW) {
            return true;
        }
        // EDIT: never for anonymous users; site and space settings are for administrators only.
        if (user == null || target == TARGET_APPLICATION || target instanceof Space) {
            return false;
        }
        if (target instanceof Comment) {
            return isSameUser(((Comment) target).getCreator(), user);
        }
        if (target instanceof PersonalInformation) {
            return ((PersonalInformation) target).belongsTo(user);
        }
        return true;
    }

    // Logged-in users may add content to anything they can view.
    public boolean hasCreatePermission(User user, Object container, Class<?> typeToCreate) {
        // In this stub, any logged-in user who can view the container may create any type in it,
        // unlike Confluence, which checks the matching space permission.
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        return user != null && typeToCreate != null && container != null && canView(user, container);
    }

    public <T> List<T> getPermittedEntities(User user, Permission permission, List<? extends T> entities) {
        List<T> permitted = new ArrayList<>();
        if (entities != null) {
            for (T entity : entities) {
                if (hasPermission(user, permission, entity)) {
                    permitted.add(entity);
                }
            }
        }
        return permitted;
    }

    private boolean canView(User user, Object target) {
        if (user == null && !anonymousViewAllowed) {
            return false;
        }
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        if (target instanceof ContentEntityObject && ((ContentEntityObject) target).isDeleted()) {
            return false;
        }
        if (target instanceof Comment && ((Comment) target).getContainer() != null) {
            return canView(user, ((Comment) target).getContainer());
        }
        if (target instanceof Attachment && ((Attachment) target).getContainer() != null) {
            return canView(user, ((Attachment) target).getContainer());
        }
        if (target instanceof AbstractPage && ((AbstractPage) target).hasContentPermissions()) {
            if (user == null) {
                return false;
            }
            for (String name : ((AbstractPage) target).getViewRestrictedToUserNames()) {
                if (name.equalsIgnoreCase(user.getName())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static boolean isSameUser(User a, User b) {
        return a != null && b != null && a.getName().equalsIgnoreCase(b.getName());
    }
}
