// Stand-in for the host application's API (the host is not available here): a piece of content in the service model: id, type and a reference to its space. Only the members this project calls.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.reference.Reference;

public class Content {

    private final ContentId id;
    private final ContentType type;
    private final Reference spaceRef;

    public Content(ContentId id, ContentType type, Reference spaceRef) {
        this.id = id;
        this.type = type;
        this.spaceRef = spaceRef != null ? spaceRef : Reference.empty();
    }

    public ContentId getId() {
        return id;
    }

    public ContentType getType() {
        return type;
    }

    public Reference getSpaceRef() {
        return spaceRef;
    }
}
