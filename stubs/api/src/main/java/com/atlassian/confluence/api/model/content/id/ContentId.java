// Stand-in for the host application's API (the host is not available here): the id of a piece of content in the service model. Only the members this project calls.
package com.atlassian.confluence.api.model.content.id;

public final class ContentId {

    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public long asLong() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentId && ((ContentId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
