/*
 * Starts or stops watching a page for the current user on POST requests, taking the page id from
 * the action. Both methods load the page through PageManager, set it as the action's page if none
 * is set yet, and act for the user from AuthenticatedUserThreadLocal through NotificationManager.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.util.HashMap;
import java.util.Map;

public class APCPageNotificationAction extends AbstractPageAction {
	
    private final Map<String, Object> bean                     = new HashMap<String, Object>();
    private PageManager pageManager;
    private NotificationManager notificationManager;

    @PermittedMethods({ HttpMethod.POST })
    public String startWatching() {
    	// The page is loaded by id before anything else; the permission check and the notification
    	// both use this loaded entity rather than getPage().
    	final AbstractPage entity = pageManager.getAbstractPage(getPageId());
    	
        if (getPage() == null) {
        	setPage(entity);
        }
        
		final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		
		// A user without VIEW permission gets an action error and ERROR, and no notification is
		// added.
		if (!permissionManager.hasPermission(user, Permission.VIEW, entity)) {
            addActionError(getText("not.permitted.description"));
            return ERROR;
        }
		
		// The notification uses the thread-local user, which is also the one checked for VIEW
		// permission.
		notificationManager.addContentNotification(user, entity);
		
		return SUCCESS;
    }
    
    @PermittedMethods({ HttpMethod.POST })
    public String stopWatching() {
    	final AbstractPage entity = pageManager.getAbstractPage(getPageId());
    	
        if (getPage() == null) {
        	setPage(entity);
        }
        
		final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		// There is no permission check on this path; when no notification exists for the user and
		// page, nothing is removed and SUCCESS is still returned.
		final Notification notif = notificationManager.getNotificationByUserAndContent(user, entity);
		
		if (notif != null) {
			notificationManager.removeNotification(notif);
		}
		
		return SUCCESS;
    }
    
	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}
    
    public void setNotificationManager(final NotificationManager notificationManager) {
    	this.notificationManager = notificationManager;
    }
}
