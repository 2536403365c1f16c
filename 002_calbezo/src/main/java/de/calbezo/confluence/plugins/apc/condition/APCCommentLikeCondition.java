/*
 * Decides whether the like link is shown for a comment. It is shown only when the context holds a
 * comment that the current user has not liked yet, so it disappears once the user likes it.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

public class APCCommentLikeCondition extends BaseConfluenceCondition {

  private LikeManager likeManager;

  /**
   * @param likeManager
   *            instance of LikeManager
   */
  public APCCommentLikeCondition(final LikeManager likeManager) {
    this.likeManager = likeManager;
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    final Comment comment = webInterfaceContext.getComment();
    if (comment == null) {
      return false;
    }
    // The user comes from the web interface context, and the negation makes an absent like show
    // the link.
    return !this.likeManager.hasLike(comment, webInterfaceContext.getCurrentUser());
  }

}
