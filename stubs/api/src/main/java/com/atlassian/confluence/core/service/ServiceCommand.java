// Stand-in for the host application's API (the host is not available here): a change that is validated first and then executed. Only the members this project calls.
package com.atlassian.confluence.core.service;

import java.util.Collection;

public interface ServiceCommand {

    boolean isValid();

    Collection<ValidationError> getValidationErrors();

    void execute();
}
