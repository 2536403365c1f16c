/*
 * Sends licensed requests for a page to its APC counterpart when the user is in APC mode, and
 * otherwise publishes page metadata about it. For a licensed request on a matching path, APCUtils
 * supplies the APC URL for the page. If APC mode is on and such a URL exists, the request is
 * redirected there. Otherwise two metadata flags are added before the chain continues. Unlicensed
 * or non-matching requests pass through untouched.
 */
package de.calbezo.confluence.plugins.apc.filter;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.AbstractHttpFilter;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;
import de.calbezo.confluence.plugins.apc.util.APCUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
public class APCRedirectAndMetaTagFilter extends AbstractHttpFilter {

    private static final Logger LOG = LoggerFactory.getLogger(APCRedirectAndMetaTagFilter.class);

    /**
     * Matched with find against the servlet path. For example, /spaces/DOC/pages/123/Title hits
     * the pages branch and /spaces/DOC/overview hits the overview branch, while /rest/api hits
     * nothing.
     */
    private static final Pattern SERVLET_REQUEST_WHITELIST_PATTERN = Pattern.compile(
            "/display|.*\\.action|/spaces/.*/overview|/spaces/.*/pages/\\d*/.*|/spaces/.*/blog/\\d*/\\d*/\\d*/\\d*/.*"
    );
    private final APCUtils apcUtils;
    private final ConfluenceWebResourceManager confluenceWebResourceManager;
    private final APCLicenseService apcLicenseService;

    public APCRedirectAndMetaTagFilter(APCUtils apcUtils, ConfluenceWebResourceManager confluenceWebResourceManager,
                                       APCLicenseService apcLicenseService) {
        this.apcUtils = apcUtils;
        this.confluenceWebResourceManager = confluenceWebResourceManager;
        this.apcLicenseService = apcLicenseService;
    }

    @Override
    protected void doFilter(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final FilterChain filterChain
    ) throws IOException, ServletException {
        if (apcLicenseService.isValidLicense()) {
            final Matcher m = SERVLET_REQUEST_WHITELIST_PATTERN.matcher(request.getServletPath());
            if (m.find()) {
                String relativeUrl = apcUtils.getAPCRelativeUrl(request);
                // A blank or null URL means no APC page exists for this page.
                boolean existsAPCModeForPage = StringUtils.isNotBlank(relativeUrl);
                final boolean isAPCModeEnabled = apcUtils.isAPCMode(AuthenticatedUserThreadLocal.get(), request.getSession());
                if (isAPCModeEnabled && existsAPCModeForPage) {
                    LOG.debug("Redirect to apc relative url {}", relativeUrl);
                    // The URL is passed to sendRedirect as returned, without adding the context
                    // path, and return skips both the chain and the metadata.
                    response.sendRedirect(relativeUrl);
                    return;
                }

                // Values are the strings true or false. They are set only when no redirect
                // happened, so both flags are never true together.
                confluenceWebResourceManager.putMetadata("apc-exists-apc-mode-for-page", Boolean.toString(existsAPCModeForPage));
                confluenceWebResourceManager.putMetadata("apc-is-apc-mode-enabled", Boolean.toString(isAPCModeEnabled));
            }
        }
        filterChain.doFilter(request, response);
    }
}
