/*
 * Page action open under anonymous site access; it overrides execute only to permit HTTP GET, then
 * runs the inherited execute unchanged.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

@AnonymousSiteAccess
public class APCSharePageAction extends AbstractPageAction
{
    @Override
    @PermittedMethods(HttpMethod.GET)
    public String execute() throws Exception
    {
        return super.execute();
    }
}
