package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

/**
 * Condition for checking if the current request is for the open inline comments. It's
 * just opposite to APCInlineCommentReopenCondition
 */
public class APCInlineCommentResolveCondition extends BaseConfluenceCondition {

    @Override
    public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
        Comment comment = webInterfaceContext.getComment();
        // Covers top-level inline and attachment comments only. Replies of either kind end up
        // false.
        if (comment != null && (comment.isInlineComment()
                || comment.getContainer() instanceof Attachment)) {
            if (comment.getParent() == null) {
                CommentStatus status = comment.getStatus();
                // Both open and reopened threads can be resolved. A resolved one shows the reopen
                // link of APCInlineCommentReopenCondition instead.
                return status.isOpen() || status.isReopened();
            } else {
                //in case the visible comment is a reply we need to return false.
                return false;
            }
        }
        return false;
    }
}
