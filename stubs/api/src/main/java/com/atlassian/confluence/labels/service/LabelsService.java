// Stand-in for the host's API (Confluence is not available here): builds the commands that add or remove labels on content found by id, checked against the user's view permission. Only the members this project calls.
package com.atlassian.confluence.labels.service;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.service.ValidationError;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds label commands from collaborators set by hand through the setters, whereas the host's
 * labels service is an interface. With no content entity manager set, every command reports
 * content.not.found, and with no label manager set, no command is valid.
 */
public class LabelsService {

    private LabelManager labelManager;
    private ContentEntityManager contentEntityManager;
    private PermissionManager permissionManager;

    public LabelsService() {
    }

    public void setLabelManager(LabelManager labelManager) {
        this.labelManager = labelManager;
    }

    public void setContentEntityManager(ContentEntityManager contentEntityManager) {
        this.contentEntityManager = contentEntityManager;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    // labelsString holds one or more labels, separated by spaces or commas ("a my:b").
    public AddLabelsCommand newAddLabelCommand(String labelsString, User user, long contentId) {
        List<ValidationError> errors = new ArrayList<>();
        ContentEntityObject content = findViewableContent(contentId, user, errors);
        List<Label> labels = new ArrayList<>();
        if (labelsString == null || labelsString.trim().isEmpty()) {
            errors.add(new ValidationError("labels.empty"));
        } else {
            for (String part : labelsString.trim().split("[\\s,]+")) {
                Label label = LabelParser.parse(part, user);
                if (label == null) {
                    errors.add(new ValidationError("label.invalid", part));
                } else {
                    labels.add(label);
                }
            }
        }
        return new Command(errors, () -> labels.forEach(label -> labelManager.addLabel(content, label)));
    }

    public RemoveLabelCommand newRemoveLabelCommand(Label label, User user, long contentId) {
        List<ValidationError> errors = new ArrayList<>();
        ContentEntityObject content = findViewableContent(contentId, user, errors);
        if (label == null || !label.isVisibleTo(user)) {
            errors.add(new ValidationError("label.invalid", label));
        }
        return new Command(errors, () -> labelManager.removeLabel(content, label));
    }

    private ContentEntityObject findViewableContent(long contentId, User user, List<ValidationError> errors) {
        ContentEntityObject content = contentEntityManager != null ? contentEntityManager.getById(contentId) : null;
        if (content == null) {
            errors.add(new ValidationError("content.not.found", contentId));
        } else if (permissionManager != null && !permissionManager.hasPermission(user, Permission.VIEW, content)) {
            errors.add(new ValidationError("not.permitted.description"));
        }
        return content;
    }

    private final class Command implements AddLabelsCommand, RemoveLabelCommand {
        private final List<ValidationError> errors;
        private final Runnable action;

        private Command(List<ValidationError> errors, Runnable action) {
            this.errors = errors;
            this.action = action;
        }

        @Override
        public boolean isValid() {
            return errors.isEmpty() && labelManager != null;
        }

        @Override
        public Collection<ValidationError> getValidationErrors() {
            return new ArrayList<>(errors);
        }

        @Override
        public void execute() {
            if (!isValid()) {
                throw new IllegalStateException("The label command is not valid: " + errors);
            }
            action.run();
        }
    }
}
