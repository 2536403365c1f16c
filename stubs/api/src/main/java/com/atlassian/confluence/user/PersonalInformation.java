// Stand-in for the host application's API (the host is not available here): the profile content of one user (profile pictures are attached to it). Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public class PersonalInformation extends ContentEntityObject {

    private final ConfluenceUser user;

    public PersonalInformation(ConfluenceUser user) {
        this.user = user;
        setTitle(user.getFullName());
        setCreator(user);
    }

    public ConfluenceUser getUser() {
        return user;
    }

    public boolean belongsTo(User other) {
        return other != null && user.getName().equalsIgnoreCase(other.getName());
    }

    @Override
    public String getType() {
        return "userinfo";
    }
}
