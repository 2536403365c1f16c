package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Condition for checking if the current request is for replying to a comment. Is
 * used to hide the reply link that opens a reply form.
 */
public class APCCommentReplyCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_REPLY_TO_COMMENT = "replyToComment";

  public APCCommentReplyCondition(final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final Comment comment = webInterfaceContext.getComment();

    // Only standard comments get this reply link. Inline comments, attachment comments and replies
    // to inline comments are handled by APCInlineCommentReplyCondition.
    if (comment == null 
        || comment.isInlineComment() 
        || comment.getContainer() instanceof Attachment
        || (comment.getParent() != null && comment.getParent().isInlineComment())) {
      // this is not a standard comment (e.g. an inline or attachment comment)
      return false;
    }

    final HttpServletRequest request = strutsWrapper.getRequest();
    final String replyToComment = request.getParameter(PARAM_REPLY_TO_COMMENT);

    // Hidden only on the comment named by replyToComment, whose reply form is open. Without that
    // parameter every standard comment shows the link.
    return replyToComment == null || Long.parseLong(replyToComment) != comment.getId();
  }

}
