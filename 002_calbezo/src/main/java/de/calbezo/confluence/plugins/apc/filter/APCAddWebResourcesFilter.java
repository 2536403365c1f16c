/*
 * Servlet filter that, for each request passing through while the plugin license is valid, asks
 * the web resource manager to include the apc-resources context. With no valid license it adds
 * nothing. The request always continues down the chain afterwards.
 */
package de.calbezo.confluence.plugins.apc.filter;

import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.core.filters.AbstractHttpFilter;

import de.calbezo.confluence.plugins.apc.license.APCLicenseService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APCAddWebResourcesFilter extends AbstractHttpFilter {

    private final ConfluenceWebResourceManager confluenceWebResourceManager;
    private final APCLicenseService apcLicenseService;

    public APCAddWebResourcesFilter(
            ConfluenceWebResourceManager confluenceWebResourceManager,
            APCLicenseService apcLicenseService) {
        super();

        this.confluenceWebResourceManager = confluenceWebResourceManager;
        this.apcLicenseService = apcLicenseService;
    }

    @Override
    protected void doFilter(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final FilterChain filterChain) throws IOException, ServletException {

        if (this.apcLicenseService.isValidLicense()) {
            // The resources are required before the chain runs, so the request is marked before
            // any downstream page rendering.
            this.confluenceWebResourceManager.requireResourcesForContext("apc-resources");
        }
        filterChain.doFilter(request, response);
    }
}
