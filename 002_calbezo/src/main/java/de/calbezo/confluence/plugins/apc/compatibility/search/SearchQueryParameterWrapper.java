/*
 * Static helper that turns SearchQueryParameters into a search query by calling its
 * toSearchV2Query method through reflection, so the same code works whether that method takes only
 * the extra parameters or also a label manager and user DAO.
 */
package de.calbezo.confluence.plugins.apc.compatibility.search;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.plugins.search.api.model.SearchQueryParameters;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.spring.container.ContainerManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchQueryParameterWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(SearchQueryParameterWrapper.class);

    private SearchQueryParameterWrapper() {
    }

    public static SearchQuery toSearchV2Query(final SearchQueryParameters searchQueryParameters, final Map<String, String> extraParams) throws Exception {

        // Takes the first declared method with that exact name; inherited methods are not
        // searched, and reflection gives no fixed order among overloads.
        final Method convertMethod = findMethodByName(searchQueryParameters.getClass(), "toSearchV2Query");

        // With more than one parameter, the label manager and user DAO are fetched from the
        // container by bean name and passed after the extra parameters.
        if (convertMethod.getParameters().length > 1) {
            final LabelManager labelManager = ContainerManager.getComponent("labelManager", LabelManager.class);
            final ConfluenceUserDao confluenceUserDao = ContainerManager.getComponent("confluenceUserDao", ConfluenceUserDao.class);

            return (SearchQuery) convertMethod.invoke(searchQueryParameters, extraParams, labelManager, confluenceUserDao);
        }

        return (SearchQuery) convertMethod.invoke(searchQueryParameters, extraParams);
    }

    private static Method findMethodByName(final Class<?> clazz, final String methodName) throws IllegalAccessException {
        final Method[] methods = clazz.getDeclaredMethods();
        for (final Method method : methods) {
            if (StringUtils.compare(method.getName(), methodName) == 0) {
                return method;
            }
        }

        throw new IllegalAccessException("Requested method could not be found.");
    }

}
