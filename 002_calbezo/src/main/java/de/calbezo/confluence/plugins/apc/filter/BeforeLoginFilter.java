/*
 * Stores the current request in LoginRequestThreadLocal whenever it carries a login parameter or
 * any cookies, then always continues the chain.
 */
package de.calbezo.confluence.plugins.apc.filter;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.core.filters.AbstractHttpFilter;

import de.calbezo.confluence.plugins.apc.util.LoginRequestThreadLocal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnonymousSiteAccess
public class BeforeLoginFilter extends AbstractHttpFilter {
    private static final String PARAM_LOGIN = "login";

    @Override
    protected void doFilter(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final FilterChain filterChain)
            throws IOException, ServletException {

        if (request.getParameter(PARAM_LOGIN) != null) {
            LoginRequestThreadLocal.setRequest(request);
        }
        final Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request has no cookies, so a request with at least one
        // cookie is stored even without a login parameter.
        if (cookies != null) {
            LoginRequestThreadLocal.setRequest(request);
        }

        filterChain.doFilter(request, response);
    }

}
