// Stand-in for the host application's API (the host is not available here): copies the validation errors of a service command into an action. Only the members this project calls.
package com.atlassian.confluence.core.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.core.service.ValidationError;

public class ServiceBackedActionHelper {

    private final ServiceCommand command;

    public ServiceBackedActionHelper(ServiceCommand command) {
        this.command = command;
    }

    public void addValidationErrors(ConfluenceActionSupport action) {
        for (ValidationError error : command.getValidationErrors()) {
            action.addActionError(error.getMessageKey(), error.getArgs());
        }
    }
}
