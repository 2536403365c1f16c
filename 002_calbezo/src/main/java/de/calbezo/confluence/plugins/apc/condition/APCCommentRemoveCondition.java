/*
 * Decides whether the remove link is shown for a standard page comment. A request flagged
 * notConfirmed whose focusedCommentId names this comment hides the link, since the delete form for
 * that comment is already open. Otherwise the link shows for a comment that is not inline, not on
 * an attachment and not a reply to an inline comment.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Condition for checking if the current request is for removing a comment. Is
 * used to hide the remove link that opens a delete form.
 */
public class APCCommentRemoveCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_NOT_CONFIRMED = "notConfirmed";
  private static final String PARAM_FOCUSED_COMMENT_ID = "focusedCommentId";

  public APCCommentRemoveCondition(StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final HttpServletRequest request = strutsWrapper.getRequest();
    final Comment comment = webInterfaceContext.getComment();

    final String notConfirmed = request.getParameter(PARAM_NOT_CONFIRMED);
    // Boolean.parseBoolean is true only for "true", ignoring case, so a missing or other value
    // skips this check.
    if (Boolean.parseBoolean(notConfirmed)) {
      final String commentIdParam = request.getParameter(PARAM_FOCUSED_COMMENT_ID);
      // A blank id is skipped before it is parsed, and the id must equal this comment's id, so
      // other comments on the page keep their link.
      if (StringUtils.isNotBlank(commentIdParam) 
          && comment != null
          && comment.getId() == Long.parseLong(commentIdParam)) {
        return false;
      }
    }

    // && binds tighter than ||, so a null comment alone makes this true. This differs from the
    // other comment conditions, which return false for null.
    return comment == null
        || !comment.isInlineComment()
        && !(comment.getContainer() instanceof Attachment)
        && (comment.getParent() == null || !comment.getParent().isInlineComment());
  }
}
