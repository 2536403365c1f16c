// Stand-in for the host's API (Confluence is not available here): the "edit space details" action (name and description). Only the members this project calls, plus the form fields.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;

public class EditSpaceAction extends AbstractSpaceAction {

    private String name;
    private String description;

    // Without submitted fields it fills the form from the space; with them it saves the space.
    @Override
    public String execute() throws Exception {
        String result = super.execute();
        if (!SUCCESS.equals(result)) {
            return result;
        }
        Space current = getSpace();
        if (current == null) {
            addActionError("space.not.found", key);
            return ERROR;
        }
        if (name == null) {
            name = current.getName();
            description = current.getDescription() != null ? current.getDescription().getBodyAsString() : null;
            return INPUT;
        }
        if (name.trim().isEmpty()) {
            addFieldError("name", getText("space.name.empty"));
            return INPUT;
        }
        current.setName(name.trim());
        if (current.getDescription() != null) {
            current.getDescription().setBodyAsString(description != null ? description : "");
        }
        spaceManager.saveSpace(current);
        return SUCCESS;
    }

    // Changing a space is for those who may edit it.
    @Override
    public boolean isPermitted() {
        Space current = getSpace();
        return super.isPermitted() && current != null
                && permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, current);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
