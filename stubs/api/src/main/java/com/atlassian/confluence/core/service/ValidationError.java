// Stand-in for the host application's API (the host is not available here): a validation failure of a service command: an i18n key and its arguments. Only the members this project calls.
package com.atlassian.confluence.core.service;

public class ValidationError {

    private final String messageKey;
    private final Object[] args;

    public ValidationError(String messageKey, Object... args) {
        this.messageKey = messageKey;
        this.args = args != null ? args.clone() : new Object[0];
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    @Override
    public String toString() {
        return messageKey;
    }
}
