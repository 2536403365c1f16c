// Stand-in for the host's API (Confluence is not available here): the labels on content, kept in memory. A space is labelled through its description content; favourites are the "my:favourite" label of a user. Only the members this project calls, plus the look-ups the host, the label helpers and the search need.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LabelManager {

    private final Set<Label> labels = new LinkedHashSet<>();
    // In the order the labels were added.
    private final List<Labelling> labellings = new ArrayList<>();

    public LabelManager() {
    }

    // The stored label equal to the given one (same name, namespace and owner), or null if it was never used.
    public synchronized Label getLabel(Label label) {
        if (label == null) {
            return null;
        }
        for (Label known : labels) {
            if (known.equals(label)) {
                return known;
            }
        }
        return null;
    }

    public synchronized void addLabel(ContentEntityObject content, Label label) {
        if (content == null || label == null) {
            return;
        }
        Label known = getLabel(label);
        if (known == null) {
            known = label;
            labels.add(known);
        }
        for (Labelling labelling : labellings) {
            if (labelling.label.equals(known) && sameContent(labelling.content, content)) {
                return;
            }
        }
        labellings.add(new Labelling(content, known));
    }

    public synchronized void removeLabel(ContentEntityObject content, Label label) {
        if (content != null && label != null) {
            labellings.removeIf(labelling -> labelling.label.equals(label) && sameContent(labelling.content, content));
        }
    }

    public synchronized List<Label> getLabels(ContentEntityObject content) {
        List<Label> result = new ArrayList<>();
        for (Labelling labelling : labellings) {
            if (sameContent(labelling.content, content)) {
                result.add(labelling.label);
            }
        }
        return result;
    }

    // The content (not deleted) carrying the label, in the order it was labelled.
    public synchronized PartialList<ContentEntityObject> getContentForLabel(int offset, int maxResults, Label label) {
        List<ContentEntityObject> content = new ArrayList<>();
        for (Labelling labelling : labellings) {
            if (labelling.label.equals(label) && !labelling.content.isDeleted()) {
                content.add(labelling.content);
            }
        }
        return PartialList.of(content, offset, maxResults);
    }

    // The spaces whose description carries the label (e.g. a user's favourite spaces).
    public synchronized List<Space> getSpacesWithLabel(Label label) {
        List<Space> spaces = new ArrayList<>();
        for (Labelling labelling : labellings) {
            if (labelling.label.equals(label) && labelling.content instanceof SpaceDescription) {
                Space space = ((SpaceDescription) labelling.content).getSpace();
                if (space != null && !spaces.contains(space)) {
                    spaces.add(space);
                }
            }
        }
        return spaces;
    }

    private static boolean sameContent(ContentEntityObject a, ContentEntityObject b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof SpaceDescription) {
            Space spaceA = ((SpaceDescription) a).getSpace();
            Space spaceB = ((SpaceDescription) b).getSpace();
            return spaceA != null && spaceA.equals(spaceB);
        }
        return a.getId() != 0 && a.getId() == b.getId();
    }

    private static final class Labelling {
        private final ContentEntityObject content;
        private final Label label;

        private Labelling(ContentEntityObject content, Label label) {
            this.content = content;
            this.label = label;
        }
    }
}
