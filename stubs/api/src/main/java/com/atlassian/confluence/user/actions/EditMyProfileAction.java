// Stand-in for the host's API (Confluence is not available here): the logged-in user edits their own profile (full name, e-mail and the profile fields, posted as "userparam-<key>"). Only the members this project calls, plus the form handling.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.opensymphony.xwork2.ActionContext;

import java.util.Map;

import org.apache.struts2.ServletActionContext;

public class EditMyProfileAction extends AbstractUserProfileAction {

    public static final String USER_PARAM_PREFIX = "userparam-";

    private String fullName;
    private String newEmail;

    @Override
    public String doDefault() throws Exception {
        ConfluenceUser user = getUser();
        if (user == null) {
            return LOGIN;
        }
        fullName = user.getFullName();
        newEmail = user.getEmail();
        return INPUT;
    }

    public String doEdit() throws Exception {
        ConfluenceUser user = getUser();
        if (user == null) {
            return LOGIN;
        }
        if (fullName != null && fullName.trim().isEmpty()) {
            addFieldError("fullName", getText("fullname.empty"));
            return INPUT;
        }
        if (user instanceof ConfluenceUserImpl) {
            if (fullName != null) {
                ((ConfluenceUserImpl) user).setFullName(fullName.trim());
            }
            if (newEmail != null && !newEmail.trim().isEmpty()) {
                ((ConfluenceUserImpl) user).setEmail(newEmail.trim());
            }
        }
        if (userDetailsManager != null && ActionContext.getContext() != null && ServletActionContext.getRequest() != null) {
            for (Map.Entry<String, String[]> parameter : ServletActionContext.getRequest().getParameterMap().entrySet()) {
                if (parameter.getKey().startsWith(USER_PARAM_PREFIX) && parameter.getValue().length > 0) {
                    userDetailsManager.setStringProperty(user, parameter.getKey().substring(USER_PARAM_PREFIX.length()),
                            parameter.getValue()[0].trim());
                }
            }
        }
        return SUCCESS;
    }

    @Override
    public boolean isPermitted() {
        return getAuthenticatedUser() != null && super.isPermitted();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
