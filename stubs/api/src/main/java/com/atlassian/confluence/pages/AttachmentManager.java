// Stand-in for the host application's API (the host is not available here): the attachments, kept in memory; saving a file under a name its container already has replaces the older version. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Attachments are held only in this object's memory, whereas Confluence persists them and their
 * file data.
 */
public class AttachmentManager {

    private final List<Attachment> attachments = new CopyOnWriteArrayList<>();

    // Stores the attachment on its container (set beforehand with setContainer); a new one gets a content id.
    public synchronized void saveAttachment(Attachment attachment) {
        if (attachment.getId() == 0) {
            attachment.setId(ContentEntityManager.nextId());
        }
        ContentEntityObject container = attachment.getContainer();
        Attachment older = getAttachment(container, attachment.getFileName());
        // An older attachment of the same file name on the container is removed, so only one
        // version is ever kept; Confluence keeps earlier versions in the attachment's history.
        if (older != null && older != attachment) {
            removeAttachment(older);
        }
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
        if (container instanceof AbstractPage) {
            ((AbstractPage) container).addAttachment(attachment);
        }
    }

    public synchronized void removeAttachment(Attachment attachment) {
        attachments.remove(attachment);
        if (attachment.getContainer() instanceof AbstractPage) {
            ((AbstractPage) attachment.getContainer()).removeAttachment(attachment);
        }
    }

    public Attachment getAttachment(long id) {
        for (Attachment attachment : attachments) {
            if (attachment.getId() == id) {
                return attachment;
            }
        }
        return null;
    }

    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        if (content == null || fileName == null) {
            return null;
        }
        for (Attachment attachment : attachments) {
            if (isOn(attachment, content) && fileName.equals(attachment.getFileName())) {
                return attachment;
            }
        }
        return null;
    }

    public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
        List<Attachment> result = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (isOn(attachment, content)) {
                result.add(attachment);
            }
        }
        return result;
    }

    private static boolean isOn(Attachment attachment, ContentEntityObject content) {
        ContentEntityObject container = attachment.getContainer();
        if (container == null || content == null) {
            return false;
        }
        return container == content
                || (container.getId() != 0L && container.getId() == content.getId()
                        && container.getClass() == content.getClass());
    }
}
