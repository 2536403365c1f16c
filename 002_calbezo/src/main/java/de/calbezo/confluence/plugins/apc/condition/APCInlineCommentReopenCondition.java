package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

/**
 * Condition for checking if the current request is for the resolved inline comments. It's
 * just opposite to APCInlineCommentResolveCondition
 */
public class APCInlineCommentReopenCondition extends BaseConfluenceCondition {

    @Override
    public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
        Comment comment = webInterfaceContext.getComment();
        // This test ignores replies to inline comments. Those are still rejected below, because
        // they have a parent.
        if (comment != null && (comment.isInlineComment()
                || comment.getContainer() instanceof Attachment)) {
            if (comment.getParent() == null) {
                CommentStatus status = comment.getStatus();
                // Reopen is offered only on resolved top-level threads. Open and reopened ones get
                // the resolve link from APCInlineCommentResolveCondition instead.
                return status.isResolved();
            } else {
                //in case the visible comment is a reply we need to return false.
                return false;
            }
        }
        return false;
    }
}
