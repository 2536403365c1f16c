// Stand-in for the host's API (Confluence is not available here): the logged-in user's list of watched pages and spaces. Only the members this project calls, plus the lists it shows.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.NotificationManager;

import java.util.ArrayList;
import java.util.List;

public class EditNotificationsAction extends ConfluenceActionSupport {

    protected NotificationManager notificationManager;

    public List<Notification> getPageNotifications() {
        List<Notification> result = new ArrayList<>();
        for (Notification notification : getNotifications()) {
            if (notification.getContent() != null) {
                result.add(notification);
            }
        }
        return result;
    }

    public List<Notification> getSpaceNotifications() {
        List<Notification> result = new ArrayList<>();
        for (Notification notification : getNotifications()) {
            if (notification.getSpace() != null) {
                result.add(notification);
            }
        }
        return result;
    }

    private List<Notification> getNotifications() {
        return notificationManager != null ? notificationManager.getNotificationsByUser(getAuthenticatedUser()) : new ArrayList<>();
    }

    @Override
    public boolean isPermitted() {
        return getAuthenticatedUser() != null && super.isPermitted();
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }
}
