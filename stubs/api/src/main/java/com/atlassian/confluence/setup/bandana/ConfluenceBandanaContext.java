// Stand-in for the host application's API (the host is not available here): the scope of a stored setting, a space or (with no space) the whole site. Only the members this project calls.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.confluence.spaces.Space;

import java.util.Objects;

public class ConfluenceBandanaContext {

    private final String spaceKey;

    public ConfluenceBandanaContext(Space space) {
        this.spaceKey = space == null ? null : space.getKey();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceBandanaContext && Objects.equals(spaceKey, ((ConfluenceBandanaContext) o).spaceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(spaceKey);
    }
}
