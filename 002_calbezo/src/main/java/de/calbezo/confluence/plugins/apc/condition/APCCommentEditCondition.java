package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Condition for checking if the current request is for editing a comment. Is used to
 * hide the edit link that opens an edit form.
 */
public class APCCommentEditCondition extends BFCBaseConfluenceCondition {

  private static final String PARAM_EDIT_COMMENT = "editComment";
  private static final String PARAM_COMMENT_ID = "commentId";

  public APCCommentEditCondition(final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final Comment comment = webInterfaceContext.getComment();

    // Only standard page comments qualify. Inline comments, attachment comments and replies to
    // inline comments go to APCInlineCommentEditCondition, whose test is the complement of this
    // one.
    if (comment == null
        || comment.isInlineComment()
        || comment.getContainer() instanceof Attachment 
        || (comment.getParent() != null && comment.getParent().isInlineComment())) {
      // this is not a standard comment (e.g. an inline or attachment comment)
      return false;
    }

    final HttpServletRequest request = strutsWrapper.getRequest();

    final String editComment = request.getParameter(PARAM_EDIT_COMMENT);
    final String commentId = request.getParameter(PARAM_COMMENT_ID);
    
    // Hidden only while this comment is being edited: editComment must parse as "true" (case
    // ignored; null or other text gives false) and commentId must equal this comment's id.
    return !Boolean.parseBoolean(editComment) || commentId == null || Long.parseLong(commentId) != comment.getId();
  }
  
}
