// Stand-in for the host's API (Confluence is not available here): helpers between a typed label string ("a b, my:c") and the labels on content. Only the members this project calls.
package com.atlassian.confluence.util;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public final class LabelUtil {

    private LabelUtil() {
    }

    // Space-separated, as a user would type them: shared labels by name, others with their prefix.
    public static String convertToDelimitedString(List<Label> labels) {
        StringJoiner joiner = new StringJoiner(" ");
        if (labels != null) {
            for (Label label : labels) {
                joiner.add(label.getNamespace() == Namespace.GLOBAL ? label.getName() : label.toStringWithNamespace());
            }
        }
        return joiner.toString();
    }

    // Makes the labels on the content that the user can see match the typed string: missing ones are
    // added, the others removed. Labels personal to other users are left alone.
    public static void syncState(String labelsString, LabelManager labelManager, User user, ContentEntityObject content) {
        if (labelManager == null || content == null) {
            return;
        }
        Set<Label> wanted = new LinkedHashSet<>();
        if (labelsString != null) {
            for (String part : labelsString.split("[\\s,]+")) {
                Label label = LabelParser.parse(part, user);
                if (label != null) {
                    wanted.add(label);
                }
            }
        }
        List<Label> current = new ArrayList<>(labelManager.getLabels(content));
        for (Label label : current) {
            if (label.isVisibleTo(user) && !wanted.contains(label)) {
                labelManager.removeLabel(content, label);
            }
        }
        for (Label label : wanted) {
            if (!current.contains(label)) {
                labelManager.addLabel(content, label);
            }
        }
    }
}
