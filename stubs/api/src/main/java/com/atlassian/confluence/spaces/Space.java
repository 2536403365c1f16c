// Stand-in for the host application's API (the host is not available here): a space, global or personal, with its key, name, description content and home page. Only the members this project calls.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

import java.net.URI;
import java.net.URISyntaxException;

public class Space {

    private String key;
    private String name;
    private SpaceDescription description;
    private Page homePage;
    private boolean personal;

    public Space() {
        setDescription(new SpaceDescription());
    }

    public Space(String key, String name) {
        this();
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SpaceDescription getDescription() {
        return description;
    }

    public void setDescription(SpaceDescription description) {
        this.description = description;
        if (description != null) {
            description.setSpace(this);
        }
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    // The space's address relative to the context path: "/display/<key>".
    public URI getDeepLinkUri() {
        try {
            return new URI(null, null, "/display/" + key, null);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad space key " + key, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Space && key != null && key.equals(((Space) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "space[" + key + "]";
    }
}
