// Stand-in for the host's API (Confluence is not available here): an i18n key with its arguments, turned into text by whoever shows it. Only the members this project calls.
package com.atlassian.confluence.util.i18n;

import java.util.Arrays;

public class Message {

    private final String key;
    private final Object[] arguments;

    public Message(String key, Object[] arguments) {
        this.key = key;
        this.arguments = arguments != null ? arguments.clone() : new Object[0];
    }

    public static Message getInstance(String key, Object... arguments) {
        return new Message(key, arguments);
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments.clone();
    }

    @Override
    public String toString() {
        return key + Arrays.toString(arguments);
    }
}
