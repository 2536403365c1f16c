// Stand-in for the host's API (Confluence is not available here): the people directory: all users, or those whose name, full name or e-mail contains the query, by full name, ten a page. Only the members this project calls, plus the page it shows.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PeopleDirectoryAction extends ConfluenceActionSupport {

    private static final int PAGE_SIZE = 10;

    private String queryString;
    private int startIndex;
    private int total;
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
        total = found.size();
        int from = Math.max(0, Math.min(startIndex, total));
        return new ArrayList<>(found.subList(from, Math.min(from + PAGE_SIZE, total)));
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    // The users of the page starting at startIndex.
    public List<ConfluenceUser> getUsers() {
        return users;
    }

    // The number of all users found.
    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
