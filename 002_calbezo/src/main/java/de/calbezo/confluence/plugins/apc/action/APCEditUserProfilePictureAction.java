/*
 * A profile-picture action that always reports it is not in edit mode. It allows its execute entry
 * point only for GET, with execute delegating to the inherited implementation.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.confluence.core.FormAware;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.confluence.user.actions.UserAware;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

public class APCEditUserProfilePictureAction extends AbstractUserProfileAction implements FormAware, UserAware {
    /**
     * Always false, whatever the request holds.
     */
    public boolean isEditMode() {
        return false;
    }

    @Override
    @PermittedMethods({ HttpMethod.GET })
    public String execute() throws Exception {
        return super.execute();
    }
}
