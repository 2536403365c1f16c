// Stand-in for the host's API (Confluence is not available here): the base of the actions about one user's profile (by default the logged-in user's own). Only the members this project calls.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserDetailsManager;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AbstractUserProfileAction extends ConfluenceActionSupport {

    // Session entry holding the ids of the content the user looked at, latest first.
    public static final String HISTORY_SESSION_KEY = "confluence.user.history";
    private static final int HISTORY_SIZE = 20;

    protected UserDetailsManager userDetailsManager;
    protected PersonalInformationManager personalInformationManager;

    private ConfluenceUser user;
    private PersonalInformation personalInformationEntity;

    // The name of the user the profile belongs to: here the logged-in user; subclasses may take it from the request.
    public String getUsername() {
        ConfluenceUser current = getAuthenticatedUser();
        return current != null ? current.getName() : null;
    }

    public ConfluenceUser getUser() {
        if (user == null) {
            String name = getUsername();
            if (name != null && !name.isEmpty() && userAccessor != null) {
                user = userAccessor.getUserByName(name);
            }
        }
        return user;
    }

    public boolean isUserRequired() {
        return true;
    }

    public boolean isViewPermissionRequired() {
        return true;
    }

    public PersonalInformation getPersonalInformationEntity() {
        if (personalInformationEntity == null && getUser() != null && personalInformationManager != null) {
            personalInformationEntity = personalInformationManager.getOrCreatePersonalInformation(getUser());
        }
        return personalInformationEntity;
    }

    // The value of a profile field of the user, or null.
    public String getUserProperty(String key) {
        return userDetailsManager != null ? userDetailsManager.getStringProperty(getUser(), key) : null;
    }

    // The user's profile picture (the built-in one when none was uploaded).
    public ProfilePictureInfo getProfilePicture() {
        return userAccessor != null ? userAccessor.getUserProfilePicture(getUser()) : ProfilePictureInfo.DEFAULT_PROFILE;
    }

    public boolean isMyProfile() {
        ConfluenceUser current = getAuthenticatedUser();
        return current != null && getUser() != null && current.getName().equalsIgnoreCase(getUser().getName());
    }

    // Others' e-mail addresses are shown to administrators only.
    public boolean isEmailVisible() {
        return permissionManager != null && permissionManager.isConfluenceAdministrator(getAuthenticatedUser());
    }

    public String getEmail() {
        return getUser() != null ? getUser().getEmail() : null;
    }

    public boolean isAnonymousUser() {
        return getAuthenticatedUser() == null;
    }

    // The permissions the action needs: "VIEW" (the site) and, if added, "VIEWUSERPROFILES" (this user's profile).
    protected List<String> getPermissionTypes() {
        List<String> permissionTypes = new ArrayList<>();
        permissionTypes.add("VIEW");
        return permissionTypes;
    }

    protected void addPermissionTypeTo(String permissionType, List<String> permissionTypes) {
        if (!permissionTypes.contains(permissionType)) {
            permissionTypes.add(permissionType);
        }
    }

    @Override
    public boolean isPermitted() {
        for (String permissionType : getPermissionTypes()) {
            boolean granted;
            if ("VIEW".equals(permissionType)) {
                granted = super.isPermitted();
            } else if ("VIEWUSERPROFILES".equals(permissionType)) {
                PersonalInformation profile = getPersonalInformationEntity();
                granted = profile == null || (permissionManager != null
                        && permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, profile));
            } else {
                granted = false;
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    // Puts the content first in the session's list of recently viewed content.
    @SuppressWarnings("unchecked")
    protected void addToHistory(ContentEntityObject content) {
        ActionContext context = ActionContext.getContext();
        Map<String, Object> session = context != null ? context.getSession() : null;
        if (content == null || session == null) {
            return;
        }
        Object stored = session.get(HISTORY_SESSION_KEY);
        LinkedList<Long> history = stored instanceof LinkedList ? (LinkedList<Long>) stored : new LinkedList<>();
        history.remove(Long.valueOf(content.getId()));
        history.addFirst(content.getId());
        while (history.size() > HISTORY_SIZE) {
            history.removeLast();
        }
        session.put(HISTORY_SESSION_KEY, history);
    }

    public void setUserDetailsManager(UserDetailsManager userDetailsManager) {
        this.userDetailsManager = userDetailsManager;
    }

    public void setPersonalInformationManager(PersonalInformationManager personalInformationManager) {
        this.personalInformationManager = personalInformationManager;
    }
}
