// Stand-in for the host application's API (the host is not available here): the base of the actions on one comment, found by commentId through the CommentManager; the page is the comment's page. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class AbstractCommentAction extends AbstractPageAwareAction {

    protected CommentManager commentManager;
    private long commentId;
    private Comment comment;

    public Comment getComment() {
        if (comment == null && commentId != 0 && commentManager != null) {
            comment = commentManager.getComment(commentId);
        }
        return comment;
    }

    @Override
    public AbstractPage getPage() {
        AbstractPage page = super.getPage();
        if (page == null && getComment() != null && getComment().getContainer() instanceof AbstractPage) {
            page = (AbstractPage) getComment().getContainer();
            setPage(page);
        }
        return page;
    }

    public long getCommentId() {
        return commentId;
    }

    @StrutsParameter
    public void setCommentId(long commentId) {
        this.commentId = commentId;
        this.comment = null;
    }

    public void setCommentManager(CommentManager commentManager) {
        this.commentManager = commentManager;
    }
}
