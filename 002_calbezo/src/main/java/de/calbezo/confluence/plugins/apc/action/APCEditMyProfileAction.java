/*
 * Reads profile properties for the user being edited from a lazily built UserDetailsMap. Missing
 * values are reported as empty strings instead of null. The list of profile keys for a group comes
 * straight from the user details manager.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.confluence.user.actions.EditMyProfileAction;
import com.atlassian.confluence.user.actions.UserDetailsMap;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.List;

public class APCEditMyProfileAction extends EditMyProfileAction {
    private UserDetailsMap userDetailsMap;

    @Override
    public String getUserProperty(final String key) {
        final String value = getUserDetailsMap().getProperty(key);
        // A null property becomes "", so callers never receive null for an unknown key.
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    private UserDetailsMap getUserDetailsMap() {
        // Built on first use from getUser() and reused for the rest of this action instance.
        if (userDetailsMap == null) {
            userDetailsMap = new UserDetailsMap(getUser(), userDetailsManager);
        }
        return userDetailsMap;
    }

    @HtmlSafe
    public List<String> getUserDetailsKeys(final String groupKey) {
        return this.userDetailsManager.getProfileKeys(groupKey);
    }
}
