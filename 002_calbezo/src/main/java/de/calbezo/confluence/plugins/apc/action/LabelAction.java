package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.LabelUtil;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * Action to support editing the labels of page content.
 */
@AnonymousSiteAccess
public class LabelAction extends AbstractPageAwareAction
{
    private String labels;

    public LabelAction()
    {
    }

    // Viewing the page is not enough: changing its labels takes edit permission.
    @Override
    public boolean isPermitted()
    {
        return super.isPermitted() && permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, getPage());
    }

    public String doEditLabelsForContent()
    {
        // Labels change only in READ_WRITE mode. Any other access mode returns "readonlymode" and
        // leaves the page's labels as they were.
        AccessMode accessMode = accessModeService.getAccessMode();

        // If in read only mode, may return maintenance page instead.
        if (accessMode.equals(AccessMode.READ_WRITE))
        {
            // The label string is synced to the current page as the thread's authenticated user.
            LabelUtil.syncState(labels, labelManager, AuthenticatedUserThreadLocal.get(), getPage());
            return SUCCESS;
        }
        else
            return "readonlymode";
    }

    @StrutsParameter
    public void setLabels(String labels)
    {
        this.labels = labels;
    }
}
