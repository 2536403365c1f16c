/*
 * Page-removal action, open under anonymous site access, whose cancel URL is built from the page
 * being removed via GeneralUtil.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.RemovePageAction;
import com.atlassian.confluence.util.GeneralUtil;

@AnonymousSiteAccess
public class APCRemovePageAction extends RemovePageAction
{
    public String getCancelUrl()
    {
        return GeneralUtil.customGetPageUrl(this.getPage());
    }
}
