/*
 * Guards request paths behind the plugin license and the user's APC mode. Without a valid license,
 * each request reaching this filter is redirected to the dashboard. With one, a servlet path
 * containing /display or .action is redirected whenever APCUtils reports that the current user and
 * session are not in APC mode. It goes to its mapped default URL, or to the dashboard if no
 * mapping exists. All other requests pass on down the chain.
 */
package de.calbezo.confluence.plugins.apc.filter;

import com.atlassian.annotations.security.AnonymousSiteAccess;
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

@AnonymousSiteAccess
public class APCFilter extends AbstractHttpFilter {

    /**
     * Used with find, not matches, so it hits any path containing /display or .action, e.g.
     * /pages/viewpage.action.
     */
    private static final Pattern SERVLET_REQUEST_WHITELIST_PATTERN = Pattern.compile("/display|.*\\.action");
    private final APCUtils apcUtils;
    private final APCLicenseService apcLicenseService;

    public APCFilter(APCUtils apcUtils, APCLicenseService apcLicenseService) {
        this.apcUtils = apcUtils;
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
            if (m.find() && !apcUtils.isAPCMode(AuthenticatedUserThreadLocal.get(), request.getSession())) {
                String defaultUrl = apcUtils.getDefaultUrlByAPCUrl(request.getServletPath());
                if (defaultUrl != null) {
                    // The query string is kept: a request with query pageId=5 goes to context path
                    // + mapped URL + ?pageId=5, while a blank query adds nothing.
                    response.sendRedirect(apcUtils.getContextPath() + defaultUrl + ((StringUtils.isNotBlank(request.getQueryString())) ? ("?" + request.getQueryString()) : ""));
                } else {
                    redirectToDashboard(response);
                }
                // Returning skips the chain, so nothing writes to a response that is already
                // redirected.
                return;
            }
        } else {
            redirectToDashboard(response);
            return;
        }

        filterChain.doFilter(request, response);
    }

    private void redirectToDashboard(HttpServletResponse response) throws IOException {
        response.sendRedirect(apcUtils.getContextPath() + "/dashboard.action");
    }
}
