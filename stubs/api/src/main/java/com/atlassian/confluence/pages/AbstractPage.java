// Stand-in for the host application's API (the host is not available here): the base of pages and blog posts: content that lives in a space. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractPage extends ContentEntityObject {

    private Space space;
    private final List<Attachment> attachments = new ArrayList<>();
    // Names of the users who alone may view this content; empty means no restriction.
    private final Set<String> viewRestrictedToUserNames = new LinkedHashSet<>();

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space != null ? space.getKey() : null;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(Attachment attachment) {
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
    }

    public void removeAttachment(Attachment attachment) {
        attachments.remove(attachment);
    }

    public Set<String> getViewRestrictedToUserNames() {
        return viewRestrictedToUserNames;
    }

    public boolean hasContentPermissions() {
        return !viewRestrictedToUserNames.isEmpty();
    }

    // The path this content is displayed under, relative to the context path.
    public abstract String getUrlPath();
}
