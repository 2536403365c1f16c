/*
 * Adds getTitle to the comment-removal action, returning the owning page's title in URL form for
 * the view.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.RemoveCommentAction;

import de.calbezo.confluence.plugins.apc.util.AbstractPageUtils;

@AnonymousSiteAccess
public class APCRemoveCommentAction extends RemoveCommentAction {
    public String getTitle() {
        return AbstractPageUtils.getTitleForUrl(getPage());
    }
}
