// Stand-in for the host's API (Confluence is not available here): the people directory: all users, or those whose name, full name or e-mail contains the query, by full name. Only the members this project calls, plus the list it shows.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PeopleDirectoryAction extends ConfluenceActionSupport {

    private String queryString;
    private List<ConfluenceUser> users = new ArrayList<>();

    @Override
    public String execute() throws Exception {
        users = findUsers(null);
        return SUCCESS;
    }

    public String doSearch() throws Exception {
        users = findUsers(queryString);
        return SUCCESS;
    }

    private List<ConfluenceUser> findUsers(String query) {
        List<ConfluenceUser> found = new ArrayList<>();
        if (userAccessor == null) {
            return found;
        }
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (ConfluenceUser user : userAccessor.getUsers()) {
            if (needle.isEmpty() || contains(user.getName(), needle) || contains(user.getFullName(), needle)
                    || contains(user.getEmail(), needle)) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparing((ConfluenceUser user) -> user.getFullName() != null ? user.getFullName() : user.getName(),
                String.CASE_INSENSITIVE_ORDER));
        return found;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    public List<ConfluenceUser> getUsers() {
        return users;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
