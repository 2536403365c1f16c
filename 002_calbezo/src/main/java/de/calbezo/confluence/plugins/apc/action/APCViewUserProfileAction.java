/*
 * Shows a user profile in response to GET requests. When no user is found it returns pagenotfound.
 * Otherwise it records the profile entity in the history before the parent action runs. Anonymous
 * visitors also need the VIEWUSERPROFILES permission type, and the email address is always
 * returned masked.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.FormAware;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.confluence.user.actions.UserAware;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;

@AnonymousSiteAccess
public class APCViewUserProfileAction extends AbstractUserProfileAction implements FormAware, UserAware {

    private String username;

    @PermittedMethods({HttpMethod.GET})
    public String execute() throws Exception {
        if (getUser() == null) {
            return "pagenotfound";
        }
        if (getPersonalInformationEntity() != null) {
            addToHistory(getPersonalInformationEntity());
        }
        return super.execute();
    }

    protected List<String> getPermissionTypes() {
        final List<String> permissionTypes = super.getPermissionTypes();
        // Signed-in users keep the parent's permission types. Only anonymous visitors get the
        // extra profile-viewing check added.
        if (!isAnonymousUser()) {
            return permissionTypes;
        }
        addPermissionTypeTo("VIEWUSERPROFILES", permissionTypes);
        return permissionTypes;
    }

    public List<String> getUserDetailsKeys(String groupKey) {
        return userDetailsManager.getProfileKeys(groupKey);
    }

    public boolean isEmailVisible() {
        // Owners see their own email; everyone else is subject to the parent's visibility rule.
        return isMyProfile() || super.isEmailVisible();
    }

    public String getUsername() {
        // With no username parameter, the logged-in user's own name is used and kept in the field;
        // for an anonymous visitor it stays empty.
        if (StringUtils.isEmpty(username) && getAuthenticatedUser() != null) {
            username = getAuthenticatedUser().getName();
        }
        return username;
    }

    @StrutsParameter
    public void setUsername(String username) {
        // Decoded as UTF-8 only when HtmlUtil judges the value to be URL-encoded, so plain names
        // are stored as given.
        if (HtmlUtil.shouldUrlDecode(username))
            username = HtmlUtil.urlDecode(username, StandardCharsets.UTF_8);
        this.username = username;
    }

    public boolean isEditMode() {
        return false;
    }

    public String getEmail() {
        // The masked form is returned even to the profile's owner; a missing email stays null.
        return super.getEmail() == null ? null : GeneralUtil.alwaysMaskEmail(super.getEmail());
    }
}
