package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Condition for checking if the current request is for replying to an inline
 * comment. Is used to hide the reply link that opens a reply form.
 */
public class APCInlineCommentReplyCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_REPLY_TO_COMMENT = "replyToComment";

  public APCInlineCommentReplyCondition(final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {

    final Comment comment = webInterfaceContext.getComment();

    if (comment == null) {
      return false;
    }

    // Attachment comments and replies to inline comments count as inline here, the complement of
    // APCCommentReplyCondition's test.
    if (!comment.isInlineComment() && !(comment.getContainer() instanceof Attachment) && !(
        comment.getParent() != null && comment.getParent().isInlineComment())) {
      // this is not inline comment
      return false;
    }

    // Only the top-level comment of an inline thread carries the link. Replies never get it,
    // whatever the request holds.
    if (comment.getParent() != null) {
      // this is a reply comment, we don't control those directly
      return false;
    }

    final HttpServletRequest request = strutsWrapper.getRequest();

    final String replyToComment = request.getParameter(PARAM_REPLY_TO_COMMENT);

    // Hidden only on the comment whose reply form is opened by replyToComment. With no such
    // parameter the link shows.
    return replyToComment == null || Long.parseLong(replyToComment) != comment.getId();
  }

}
