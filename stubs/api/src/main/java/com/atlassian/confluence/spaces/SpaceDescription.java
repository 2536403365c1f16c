// Stand-in for the host application's API (the host is not available here): the content that describes a space; its body is the description text and labels on it belong to the space. Only the members this project calls.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

public class SpaceDescription extends ContentEntityObject {

    private Space space;

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    @Override
    public String getTitle() {
        return space != null ? space.getName() : super.getTitle();
    }

    @Override
    public String getType() {
        return "spacedesc";
    }
}
