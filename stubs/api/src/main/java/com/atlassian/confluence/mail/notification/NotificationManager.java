// Stand-in for the host's API (Confluence is not available here): the watches of users on pages and spaces, kept in memory. Only the members this project calls, plus the space watch and the per-user list the host's screens use.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Watches are kept only in this object's memory and are lost with it, whereas Confluence's
 * NotificationManager persists them in its database.
 */
public class NotificationManager {

    private final List<Notification> notifications = new ArrayList<>();
    private long nextId = 1;

    public NotificationManager() {
    }

    public synchronized Notification addContentNotification(User user, ContentEntityObject content) {
        if (user == null || content == null) {
            return null;
        }
        Notification existing = getNotificationByUserAndContent(user, content);
        if (existing != null) {
            return existing;
        }
        Notification notification = new Notification(nextId++, user.getName(), content, null, new Date());
        notifications.add(notification);
        return notification;
    }

    public synchronized Notification getNotificationByUserAndContent(User user, ContentEntityObject content) {
        if (user == null || content == null) {
            return null;
        }
        for (Notification notification : notifications) {
            if (notification.getContent() != null && notification.getContent().getId() == content.getId()
                    && notification.getUsername().equalsIgnoreCase(user.getName())) {
                return notification;
            }
        }
        return null;
    }

    public synchronized Notification addSpaceNotification(User user, Space space) {
        if (user == null || space == null) {
            return null;
        }
        Notification existing = getNotificationByUserAndSpace(user, space);
        if (existing != null) {
            return existing;
        }
        Notification notification = new Notification(nextId++, user.getName(), null, space, new Date());
        notifications.add(notification);
        return notification;
    }

    public synchronized Notification getNotificationByUserAndSpace(User user, Space space) {
        if (user == null || space == null) {
            return null;
        }
        for (Notification notification : notifications) {
            if (notification.getSpace() != null && notification.getSpace().getKey().equals(space.getKey())
                    && notification.getUsername().equalsIgnoreCase(user.getName())) {
                return notification;
            }
        }
        return null;
    }

    public synchronized List<Notification> getNotificationsByUser(User user) {
        List<Notification> result = new ArrayList<>();
        if (user != null) {
            for (Notification notification : notifications) {
                if (notification.getUsername().equalsIgnoreCase(user.getName())) {
                    result.add(notification);
                }
            }
        }
        return result;
    }

    public synchronized void removeNotification(Notification notification) {
        if (notification != null) {
            notifications.removeIf(n -> n.getId() == notification.getId());
        }
    }
}
