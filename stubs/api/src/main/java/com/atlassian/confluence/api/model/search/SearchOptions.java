// Stand-in for the host application's API (the host is not available here): options of a CQL search: excerpt kind, whether archived spaces count, whether a search-performed event is wanted. Only the members this project calls, plus getters.
package com.atlassian.confluence.api.model.search;

public final class SearchOptions {

    public enum Excerpt {
        HIGHLIGHT
    }

    private final Excerpt excerptStrategy;
    private final boolean includeArchivedSpaces;
    private final boolean fireSearchPerformed;

    private SearchOptions(Builder builder) {
        this.excerptStrategy = builder.excerptStrategy;
        this.includeArchivedSpaces = builder.includeArchivedSpaces;
        this.fireSearchPerformed = builder.fireSearchPerformed;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Excerpt getExcerptStrategy() {
        return excerptStrategy;
    }

    public boolean isIncludeArchivedSpaces() {
        return includeArchivedSpaces;
    }

    public boolean isFireSearchPerformed() {
        return fireSearchPerformed;
    }

    public static final class Builder {
        private Excerpt excerptStrategy;
        private boolean includeArchivedSpaces;
        private boolean fireSearchPerformed;

        private Builder() {
        }

        public Builder excerptStrategy(Excerpt excerptStrategy) {
            this.excerptStrategy = excerptStrategy;
            return this;
        }

        public Builder includeArchivedSpaces(boolean includeArchivedSpaces) {
            this.includeArchivedSpaces = includeArchivedSpaces;
            return this;
        }

        public Builder fireSearchPerformed(boolean fireSearchPerformed) {
            this.fireSearchPerformed = fireSearchPerformed;
            return this;
        }

        public SearchOptions build() {
            return new SearchOptions(this);
        }
    }
}
