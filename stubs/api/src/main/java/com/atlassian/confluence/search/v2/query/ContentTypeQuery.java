// Stand-in for the host application's API (the host is not available here): matches content of any of the given content types.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class ContentTypeQuery implements SearchQuery {

    private final Set<ContentTypeEnum> contentTypes;

    public ContentTypeQuery(ContentTypeEnum contentType) {
        this(Collections.singleton(contentType));
    }

    public ContentTypeQuery(Collection<ContentTypeEnum> contentTypes) {
        if (contentTypes == null || contentTypes.isEmpty()) {
            throw new IllegalArgumentException("at least one content type is needed");
        }
        this.contentTypes = Collections.unmodifiableSet(EnumSet.copyOf(contentTypes));
    }

    public Set<ContentTypeEnum> getContentTypes() {
        return contentTypes;
    }
}
