package de.calbezo.confluence.plugins.apc.common;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.util.PairType;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the choices of the search form's "where" field: single global spaces and the space
 * groups (all, favourite, global and personal spaces).
 */
public class SpacePickerHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SpacePickerHelper.class);

    private static final String I18N_PREFIX = "de.calbezo.confluence.plugins.apc.messages.search.where.";

    private final SpaceManager spaceManager;
    /**
     * Not read yet: favourite spaces are resolved by the search itself from the "favourites"
     * group, not here.
     */
    private final LabelManager labelManager;

    public SpacePickerHelper(SpaceManager spaceManager, LabelManager labelManager) {
        this.spaceManager = spaceManager;
        this.labelManager = labelManager;
    }

    /**
     * The global spaces the user may view, sorted by name regardless of case. A null user stands
     * for an anonymous visitor and gets the spaces open to anonymous access. Without a permission
     * manager no space can be checked, so the list is empty.
     */
    public List<SpaceDTO> getAvailableGlobalSpaces(ConfluenceUser user) {
        List<SpaceDTO> spaces = new ArrayList<>();
        PermissionManager permissionManager = ContainerManager.getComponent("permissionManager", PermissionManager.class);
        if (permissionManager == null) {
            LOG.warn("No permission manager available, so no space is offered in the space picker.");
            return spaces;
        }
        for (Space space : spaceManager.getGlobalSpaces()) {
            if (permissionManager.hasPermission(user, Permission.VIEW, space)) {
                spaces.add(new SpaceDTO(space.getKey(), space.getName()));
            }
        }
        spaces.sort(Comparator.comparing(SpaceDTO::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        return spaces;
    }

    /**
     * The space groups in the order shown. The keys are the representations of the space
     * categories, which the search turns into CQL; the labels come from the action's i18n.
     */
    public List<PairType> getAggregateOptions(ConfluenceActionSupport action) {
        List<PairType> options = new ArrayList<>(4);
        options.add(new PairType(SpaceCategoryEnum.ALL.getRepresentation(), action.getText(I18N_PREFIX + "all")));
        options.add(new PairType(SpaceCategoryEnum.FAVOURITES.getRepresentation(), action.getText(I18N_PREFIX + "favourites")));
        options.add(new PairType(SpaceCategoryEnum.GLOBAL.getRepresentation(), action.getText(I18N_PREFIX + "global")));
        options.add(new PairType(SpaceCategoryEnum.PERSONAL.getRepresentation(), action.getText(I18N_PREFIX + "personal")));
        return options;
    }

    /**
     * Key and name of one space, as the view needs them for the picker.
     */
    public static class SpaceDTO {
        private final String key;
        private final String name;

        public SpaceDTO(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
