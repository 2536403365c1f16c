// Stand-in for the host application's API (the host is not available here): a concrete user (name, full name, e-mail, key) with the site-administrator flag the permission stand-in reads. Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;

import java.util.Locale;

/**
 * Keeps one user in memory. When no key is given, the key is the lower-cased name. Equality and
 * hash code use only the lower-cased name, so users that differ only in letter case are equal.
 */
public class ConfluenceUserImpl implements ConfluenceUser {

    private final String name;
    private final UserKey key;
    private String fullName;
    private String email;
    private boolean administrator;

    public ConfluenceUserImpl(String name, String fullName, String email) {
        this(name, fullName, email, new UserKey(name.toLowerCase(Locale.ROOT)));
    }

    public ConfluenceUserImpl(String name, String fullName, String email, UserKey key) {
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLowerName() {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceUser && getLowerName().equals(((ConfluenceUser) o).getLowerName());
    }

    @Override
    public int hashCode() {
        return getLowerName().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
