// Stand-in for the host application's API (the host is not available here): matches content in the spaces of a category (all, favourites, global, personal); the label manager is there to resolve favourite spaces.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

public class SpaceCategoryQuery implements SearchQuery {

    private final SpaceCategoryEnum spaceCategory;
    private final LabelManager labelManager;

    public SpaceCategoryQuery(SpaceCategoryEnum spaceCategory, LabelManager labelManager) {
        this.spaceCategory = spaceCategory;
        this.labelManager = labelManager;
    }

    public SpaceCategoryEnum getSpaceCategory() {
        return spaceCategory;
    }

    public LabelManager getLabelManager() {
        return labelManager;
    }
}
