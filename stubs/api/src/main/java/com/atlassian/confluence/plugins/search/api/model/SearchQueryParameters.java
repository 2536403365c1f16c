// Stand-in for the host application's API (the host is not available here): the site-search form: query text, where (space category or key), content type, last-modified range, contributor and the page. Only the members this project calls, plus getters.
package com.atlassian.confluence.plugins.search.api.model;

import com.atlassian.confluence.search.plugin.SiteSearchPluginModule;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.DateRangeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.plugin.PluginAccessor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SearchQueryParameters {

    private static final int DEFAULT_PAGE_SIZE = 10;

    private final String query;
    private final String where;
    private final String contentType;
    private final DateRangeEnum lastModified;
    private final String contributor;
    private final int startIndex;
    private final int pageSize;
    private final boolean includeArchivedSpaces;

    private SearchQueryParameters(Builder builder) {
        this.query = builder.query;
        this.where = builder.where;
        this.contentType = builder.contentType;
        this.lastModified = builder.lastModified;
        this.contributor = builder.contributor;
        this.startIndex = builder.startIndex;
        this.pageSize = builder.pageSize;
        this.includeArchivedSpaces = builder.includeArchivedSpaces;
    }

    public static Builder newSearchQueryParameters(String query) {
        return new Builder(query);
    }

    public String getQuery() {
        return query;
    }

    public String getWhere() {
        return where;
    }

    /** The content type name (see ContentTypeEnum or a plug-in's type), or null for all content. */
    public String getContentType() {
        return contentType;
    }

    public DateRangeEnum getLastModified() {
        return lastModified;
    }

    public String getContributor() {
        return contributor;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isIncludeArchivedSpaces() {
        return includeArchivedSpaces;
    }

    /** The form as a search query, together with extra parameters (e.g. the search session). */
    public SearchQuery toSearchV2Query(Map<String, String> extraParams) {
        return new FormQuery(this, extraParams);
    }

    /** A search query holding the form it came from and the extra parameters. */
    public static final class FormQuery implements SearchQuery {
        private final SearchQueryParameters parameters;
        private final Map<String, String> extraParams;

        private FormQuery(SearchQueryParameters parameters, Map<String, String> extraParams) {
            this.parameters = parameters;
            this.extraParams = extraParams == null
                    ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(extraParams));
        }

        public SearchQueryParameters getParameters() {
            return parameters;
        }

        public Map<String, String> getExtraParams() {
            return extraParams;
        }
    }

    public static final class Builder {
        private final String query;
        private String where;
        private String contentType;
        private DateRangeEnum lastModified;
        private String contributor;
        private int startIndex;
        private int pageSize = DEFAULT_PAGE_SIZE;
        private boolean includeArchivedSpaces;

        private Builder(String query) {
            this.query = query;
        }

        public Builder where(String where) {
            this.where = where;
            return this;
        }

        /**
         * Keeps the type if it is a built-in content type or one that an enabled site-search
         * plug-in module offers; any other (or an empty) type means all content.
         */
        public Builder pluggableContentType(PluginAccessor pluginAccessor, String type) {
            this.contentType = null;
            if (type == null || type.isEmpty()) {
                return this;
            }
            for (ContentTypeEnum builtIn : ContentTypeEnum.values()) {
                if (builtIn.getRepresentation().equals(type)) {
                    this.contentType = type;
                    return this;
                }
            }
            if (pluginAccessor != null) {
                for (SiteSearchPluginModule module : pluginAccessor.getEnabledModulesByClass(SiteSearchPluginModule.class)) {
                    for (SiteSearchPluginModule.ContentTypeDescriptor descriptor : module.getContentTypeDescriptors()) {
                        if (type.equals(descriptor.getIdentifier())) {
                            this.contentType = type;
                            return this;
                        }
                    }
                }
            }
            return this;
        }

        public Builder lastModified(DateRangeEnum lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder contributor(String contributor) {
            this.contributor = contributor;
            return this;
        }

        public Builder startIndex(int startIndex) {
            this.startIndex = Math.max(0, startIndex);
            return this;
        }

        public SearchQueryParameters build() {
            return new SearchQueryParameters(this);
        }
    }
}
