package de.calbezo.confluence.plugins.apc.action.ImportedClasses;

import com.atlassian.confluence.plugins.search.api.model.SearchQueryParameters;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.DateRangeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the fields of the search form into one CQL string, for example
 * siteSearch ~ "text" AND space = "KEY" AND type = "page" AND lastmodified > now("-1w").
 */
public class ImportedSearchActionParameterMigrator {

    private ImportedSearchActionParameterMigrator() {
    }

    /**
     * Blank fields add no clause, so an empty form gives "", which ImportedCQLSearcher replaces
     * by its query over all spaces.
     */
    public static String migrate(SearchQueryParameters searchQuery) {
        List<String> clauses = new ArrayList<>();

        if (StringUtils.isNotBlank(searchQuery.getQuery())) {
            clauses.add("siteSearch ~ " + quote(searchQuery.getQuery().trim()));
        }

        // "where" holds either a space category or a space key. The ALL category adds no clause.
        String where = StringUtils.trimToNull(searchQuery.getWhere());
        if (where != null) {
            SpaceCategoryEnum category = toSpaceCategory(where);
            if (category == null) {
                clauses.add("space = " + quote(where));
            } else if (category != SpaceCategoryEnum.ALL) {
                clauses.add("space.type = " + quote(toCqlSpaceType(category)));
            }
        }

        String contentType = StringUtils.trimToNull(searchQuery.getContentType());
        if (contentType != null) {
            clauses.add("type = " + quote(toCqlType(contentType)));
        }

        DateRangeEnum lastModified = searchQuery.getLastModified();
        if (lastModified != null) {
            clauses.add("lastmodified > now(" + quote(toCqlTimeOffset(lastModified)) + ")");
        }

        if (StringUtils.isNotBlank(searchQuery.getContributor())) {
            clauses.add("contributor = " + quote(searchQuery.getContributor().trim()));
        }

        return String.join(" AND ", clauses);
    }

    /**
     * Null when the value is no category's representation, i.e. when it is a space key.
     */
    private static SpaceCategoryEnum toSpaceCategory(String where) {
        for (SpaceCategoryEnum category : SpaceCategoryEnum.values()) {
            if (category.getRepresentation().equals(where)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The same space types that ImportedCQLSearcher uses for its query over all spaces.
     */
    private static String toCqlSpaceType(SpaceCategoryEnum category) {
        switch (category) {
            case FAVOURITES:
                return "favorite";
            case PERSONAL:
                return "personal";
            case GLOBAL:
            default:
                return "global";
        }
    }

    /**
     * The form names built-in types as the search service does; CQL has its own names for
     * profiles and space descriptions. A plug-in's type is passed on unchanged.
     */
    private static String toCqlType(String contentType) {
        if (ContentTypeEnum.PERSONAL_INFORMATION.getRepresentation().equals(contentType)) {
            return "user";
        }
        if (ContentTypeEnum.SPACE_DESCRIPTION.getRepresentation().equals(contentType)
                || ContentTypeEnum.PERSONAL_SPACE_DESCRIPTION.getRepresentation().equals(contentType)) {
            return "space";
        }
        return contentType;
    }

    /**
     * Offsets for now(): d days, w weeks, M months, y years.
     */
    private static String toCqlTimeOffset(DateRangeEnum dateRange) {
        switch (dateRange) {
            case LASTDAY:
                return "-1d";
            case LASTTWODAYS:
                return "-2d";
            case LASTWEEK:
                return "-1w";
            case LASTMONTH:
                return "-1M";
            case LASTSIXMONTHS:
                return "-6M";
            case LASTYEAR:
                return "-1y";
            case LASTTWOYEARS:
            default:
                return "-2y";
        }
    }

    /**
     * Wraps a value in double quotes; backslashes and double quotes inside it are escaped with a
     * backslash, so "a \"b\"" stays one value.
     */
    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
