/*
 * Extends the standard page view with three checks for its templates: whether the site is
 * read-only, whether the current user may create comments on the page, and whether they may edit a
 * given comment. Each check queries the service again on every call.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.actions.ViewPageAction;
import com.atlassian.confluence.security.Permission;

@AnonymousSiteAccess
public class APCViewPageAction extends ViewPageAction {

    public boolean isReadOnlyModeEnabled() {
        AccessMode accessMode = accessModeService.getAccessMode();
        return accessMode.equals(AccessMode.READ_ONLY);
    }

    public boolean hasCreateCommentPermission() {
        return permissionManager.hasCreatePermission(getAuthenticatedUser(), getPage(), Comment.class);
    }

    public boolean hasEditCommentPermission(Comment comment) {
        return permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, comment);
    }
}
