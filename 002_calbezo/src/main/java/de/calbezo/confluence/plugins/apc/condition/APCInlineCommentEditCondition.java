/*
 * Decides whether the edit link is shown for an inline comment, a comment on an attachment, or a
 * reply to an inline comment. A missing comment or a standard page comment hides it. So does a
 * request with editComment=true and a commentId equal to this comment's id, because that comment's
 * edit form is already open.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Condition for checking if the current request is for editing a comment. Is
 * used to hide the edit link that opens an edit form.
 */
public class APCInlineCommentEditCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_EDIT_COMMENT = "editComment";
  private static final String PARAM_COMMENT_ID = "commentId";

  public APCInlineCommentEditCondition(final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final HttpServletRequest request = strutsWrapper.getRequest();

    final Comment comment = webInterfaceContext.getComment();

    if (comment == null) {
      return false;
    }

    // All three negated tests must hold to reject, so matching any one inline kind lets the
    // comment through.
    if (!comment.isInlineComment()
        && !(comment.getContainer() instanceof Attachment)
        && !(comment.getParent() != null && comment.getParent().isInlineComment())) {
      // this is not inline comment
      return false;
    }

    final String editComment = request.getParameter(PARAM_EDIT_COMMENT);
    final String commentId = request.getParameter(PARAM_COMMENT_ID);

    // Example: editComment=true and commentId=42 hide the link only for comment 42. Another id, a
    // missing id or a missing flag shows it.
    return !Boolean.parseBoolean(editComment) || commentId == null
        || Long.parseLong(commentId) != comment.getId();
  }
}
