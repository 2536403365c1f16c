// Stand-in for the host application's API (the host is not available here): the type name of a piece of content in the service model (e.g. "page", "blogpost", "comment", "attachment", or a plug-in's own type). Only the members this project calls.
package com.atlassian.confluence.api.model.content;

public final class ContentType {

    private final String type;

    public ContentType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentType && ((ContentType) o).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type;
    }
}
