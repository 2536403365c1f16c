// Stand-in for the host application's API (the host is not available here): the space groups a search can be limited to, each with the name used in search forms and URLs. Only the members this project calls.
package com.atlassian.confluence.search.service;

public enum SpaceCategoryEnum {
    ALL("all"),
    FAVOURITES("favourites"),
    GLOBAL("global"),
    PERSONAL("personal");

    private final String representation;

    SpaceCategoryEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
