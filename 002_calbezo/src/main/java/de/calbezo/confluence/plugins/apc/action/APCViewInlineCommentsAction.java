/*
 * Extends the standard page view for inline-comment display. On first call it renders every
 * comment on the page, plus every comment on each of the page's attachments, to XHTML and caches
 * the results in a map keyed by comment. Helpers also give a comment's stored inline selection,
 * whether the user may edit it, and whether the site is read-only.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.actions.ViewPageAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AnonymousSiteAccess
public class APCViewInlineCommentsAction extends ViewPageAction {

    private Map<Comment, String> xHtmlComments;

    @HtmlSafe
    public Map<Comment, String> getXHtmlComments() {
        // Filled once per action; later calls return the same map.
        if (xHtmlComments == null) {
            xHtmlComments = new HashMap<>();
            // collect all comments (including attachment comments)
            List<Comment> commentList = new ArrayList<>(getPage().getComments());
            for (Attachment attachment : getPage().getAttachments()) {
                commentList.addAll(attachment.getComments());
            }
            // for every comment find its XHTML version and put it to the Map
            for (Comment comment : commentList) {
                // Each comment is run through the view renderer; the map value is the rendered
                // markup.
                xHtmlComments.put(comment, viewRenderer.render(comment));
            }
        }
        return xHtmlComments;
    }

    public boolean isReadOnlyModeEnabled() {
        AccessMode accessMode = accessModeService.getAccessMode();
        return accessMode.equals(AccessMode.READ_ONLY);
    }

    public String getInlineSelection(Comment comment) {
        // The selected text stored on the comment under the inline-original-selection property.
        return comment.getProperties().getStringProperty("inline-original-selection");
    }

    public boolean hasEditCommentPermission(Comment comment) {
        // Checked against the authenticated user, who may be null for an anonymous visitor.
        return permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, comment);
    }

}
