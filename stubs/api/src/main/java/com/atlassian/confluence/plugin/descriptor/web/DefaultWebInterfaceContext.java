// Stand-in for the host application's API (the host is not available here): the plain web-interface context: settable fields, a copy, and a context built from a condition's context map (keys "user", "page", "space", "comment", "personalInformation"; every entry is also kept as a parameter).
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * createFrom copies the whole map into the parameters. Each typed field is filled only when its
 * entry has the expected type, and any other type gives null. A missing space falls back to the
 * page's space. copyOf treats a null source as empty. getParameters returns a read-only view, so
 * parameters change only through setParameter.
 */
public class DefaultWebInterfaceContext implements WebInterfaceContext {

    public static final String USER = "user";
    public static final String PAGE = "page";
    public static final String SPACE = "space";
    public static final String COMMENT = "comment";
    public static final String PERSONAL_INFORMATION = "personalInformation";

    private ConfluenceUser currentUser;
    private AbstractPage page;
    private Space space;
    private Comment comment;
    private PersonalInformation personalInformation;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public static DefaultWebInterfaceContext copyOf(WebInterfaceContext other) {
        DefaultWebInterfaceContext copy = new DefaultWebInterfaceContext();
        if (other != null) {
            copy.parameters.putAll(other.getParameters());
            copy.currentUser = other.getCurrentUser();
            copy.page = other.getPage();
            copy.space = other.getSpace();
            copy.comment = other.getComment();
            copy.personalInformation = other.getPersonalInformation();
        }
        return copy;
    }

    public static DefaultWebInterfaceContext createFrom(Map<String, Object> context) {
        DefaultWebInterfaceContext result = new DefaultWebInterfaceContext();
        if (context == null) {
            return result;
        }
        result.parameters.putAll(context);
        result.currentUser = as(context.get(USER), ConfluenceUser.class);
        result.page = as(context.get(PAGE), AbstractPage.class);
        result.space = as(context.get(SPACE), Space.class);
        result.comment = as(context.get(COMMENT), Comment.class);
        result.personalInformation = as(context.get(PERSONAL_INFORMATION), PersonalInformation.class);
        if (result.space == null && result.page != null) {
            result.space = result.page.getSpace();
        }
        return result;
    }

    private static <T> T as(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Override
    public ConfluenceUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(ConfluenceUser currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public AbstractPage getPage() {
        return page;
    }

    public void setPage(AbstractPage page) {
        this.page = page;
    }

    @Override
    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    @Override
    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public PersonalInformation getPersonalInformation() {
        return personalInformation;
    }

    public void setPersonalInformation(PersonalInformation personalInformation) {
        this.personalInformation = personalInformation;
    }

    @Override
    public Map<String, Object> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }
}
