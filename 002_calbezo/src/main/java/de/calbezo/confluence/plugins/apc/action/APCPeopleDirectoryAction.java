/*
 * Builds the base URL for paging through people directory results. A blank query gives the plain
 * browse URL. A non-blank one gives the search URL with the encoded query and fixed search
 * options, always ending in "?" or "&" so page parameters can be appended.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.user.actions.PeopleDirectoryAction;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
public class APCPeopleDirectoryAction extends PeopleDirectoryAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(APCPeopleDirectoryAction.class);

    @HtmlSafe
    public String getPaginationContextUrl() {
        StringBuilder contextUrl;
        // Blank covers null, empty and whitespace-only queries, which all get browsepeople.action?
        // with no parameters.
        if (StringUtils.isBlank(getQueryString())) {
            contextUrl = new StringBuilder("browsepeople.action?");
        } else {
            contextUrl = new StringBuilder("dopeopledirectorysearch.action?");
            // the result is marked HTML-safe, so the user-supplied query must be encoded
            contextUrl.append("queryString=").append(HtmlUtil.urlEncode(getQueryString(), StandardCharsets.UTF_8));
            // The search value is the localized text of the search.name key, appended as is.
            contextUrl.append("&search=").append(getText("search.name"));
            contextUrl.append("&showOnlyPersonal=false");
            // The trailing "&" lets callers append further parameters directly; for a query
            // "smith" the result is
            // dopeopledirectorysearch.action?queryString=smith&search=…&showOnlyPersonal=false&.
            contextUrl.append("&");
        }
        return contextUrl.toString();
    }
}
