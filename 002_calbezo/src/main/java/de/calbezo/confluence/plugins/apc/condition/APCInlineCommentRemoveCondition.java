/*
 * Counterpart of the standard remove condition for inline comments, comments on attachments and
 * replies to inline comments. The link is shown for these kinds of comment. The exception is a
 * notConfirmed request whose focusedCommentId names this comment, because that comment's delete
 * form is then open.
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
 * Condition for checking if the current request is for removing an inline
 * comment. Is used to hide the remove link that opens a delete form.
 */
public class APCInlineCommentRemoveCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_NOT_CONFIRMED = "notConfirmed";
  private static final String PARAM_FOCUSED_COMMENT_ID = "focusedCommentId";

  public APCInlineCommentRemoveCondition(StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final HttpServletRequest request = strutsWrapper.getRequest();
    final Comment comment = webInterfaceContext.getComment();

    final String notConfirmed = request.getParameter(PARAM_NOT_CONFIRMED);
    if (Boolean.parseBoolean(notConfirmed)) {
      final String commentIdParam = request.getParameter(PARAM_FOCUSED_COMMENT_ID);
      // A blank id is not parsed, so notConfirmed alone never hides the link.
      if (StringUtils.isNotBlank(commentIdParam) && comment != null && comment
          .getId() == Long.parseLong(commentIdParam)) {
        return false;
      }
    }

    // For a non-null comment, exactly one of the two remove conditions accepts its kind. A null
    // comment yields false here but true in the standard one, so only the standard link shows.
    return comment != null && (comment.isInlineComment()
        || comment.getContainer() instanceof Attachment
        || comment.getParent() != null && comment.getParent().isInlineComment());
  }

}
