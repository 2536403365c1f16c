// Stand-in for the host application's API (the host is not available here): the kinds of searchable content, each with the name used in search forms and URLs. Only the members this project calls.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE("page"),
    BLOG("blogpost"),
    COMMENT("comment"),
    ATTACHMENT("attachment"),
    PERSONAL_INFORMATION("userinfo"),
    SPACE_DESCRIPTION("spacedesc"),
    PERSONAL_SPACE_DESCRIPTION("personalspacedesc");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
