// Stand-in for the host application's API (the host is not available here): an action that shows a form and tells whether it is in edit mode. Only the members this project calls.
package com.atlassian.confluence.core;

public interface FormAware {

    boolean isEditMode();
}
