// Stand-in for the host's API (Confluence is not available here): turns "name" or "prefix:name" into a label; "my:" labels belong to the given user. Only the members this project calls.
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

import java.util.Locale;

public final class LabelParser {

    private LabelParser() {
    }

    public static Label parse(String labelString, User user) {
        if (labelString == null || labelString.trim().isEmpty()) {
            return null;
        }
        String text = labelString.trim();
        Namespace namespace = Namespace.GLOBAL;
        int colon = text.indexOf(':');
        if (colon >= 0) {
            namespace = Namespace.getNamespace(text.substring(0, colon));
            text = text.substring(colon + 1);
            if (namespace == null || text.isEmpty()) {
                return null;
            }
        }
        if (namespace.isPersonal() && user == null) {
            return null;
        }
        return new Label(text.toLowerCase(Locale.ROOT), namespace, user);
    }
}
