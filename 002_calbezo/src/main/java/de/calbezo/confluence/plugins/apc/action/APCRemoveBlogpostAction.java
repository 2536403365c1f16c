/*
 * Removes a blog post through the inherited page-removal logic, allowing doRemove only for POST.
 * getCancelUrl points back to the post's own page URL.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.RemovePageAction;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

@AnonymousSiteAccess
public class APCRemoveBlogpostAction extends RemovePageAction {
    public String getCancelUrl() {
        // The cancel target is the URL of the post being removed, built by GeneralUtil from
        // getPage().
        return GeneralUtil.customGetPageUrl(getPage());
    }

    @Override
    public String getActionName() {
        return super.getActionName();
    }

    @Override
    @PermittedMethods({ HttpMethod.POST })
    public String doRemove() {
        return super.doRemove();
    }
}
