// Stand-in for Confluence (not available here): the host's own plain pages (login, logout,
// dashboard, page view) and the dispatch of the plug-ins' actions.
package de.calbezo.stubhost;

import com.atlassian.confluence.event.events.security.LoginEvent;
import com.atlassian.confluence.event.events.security.LogoutEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.event.api.EventPublisher;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

final class HostServlet extends HttpServlet {

    private final transient StandInConfluence host;

    HostServlet(StandInConfluence host) {
        this.host = host;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        PageManager pageManager = host.component(PageManager.class);
        try {
            if (path.equals("/login.action")) {
                login(request, response);
            } else if (path.equals("/logout.action")) {
                HttpSession session = request.getSession(false);
                if (session != null) {
                    host.component(EventPublisher.class).publish(new LogoutEvent(this, session.getId()));
                    session.invalidate();
                }
                response.sendRedirect(request.getContextPath() + "/login.action");
            } else if (path.equals("/dashboard.action")) {
                dashboard(request, response);
            } else if (path.equals("/pages/viewpage.action") && request.getParameter("pageId") != null) {
                viewPage(request, response, pageManager.getAbstractPage(Long.parseLong(request.getParameter("pageId"))));
            } else if (path.startsWith("/display/") && path.indexOf('/', 9) > 0) {
                int slash = path.indexOf('/', 9);
                viewPage(request, response, pageManager.getPage(path.substring(9, slash),
                        URLDecoder.decode(path.substring(slash + 1), StandardCharsets.UTF_8)));
            } else if (host.actions.find(path) != null) {
                host.actions.run(host.actions.find(path), request, response);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (IOException | ServletException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    private void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getParameter("os_username");
        if ("POST".equals(request.getMethod()) && name != null
                && host.component(UserAccessor.class).authenticate(name, request.getParameter("os_password"))) {
            HttpSession session = request.getSession();
            session.setAttribute(StandInConfluence.SESSION_USER, name);
            AuthenticatedUserThreadLocal.set(host.component(UserAccessor.class).getUserByName(name));
            host.component(EventPublisher.class).publish(new LoginEvent(this, name, session.getId()));
            String destination = request.getParameter("os_destination");
            response.sendRedirect(request.getContextPath()
                    + (destination != null && destination.startsWith("/") ? destination : "/dashboard.action"));
            return;
        }
        if (name != null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
        write(request, response, "Log in", (name != null ? "<p class=\"error\">Wrong user name or password.</p>" : "")
                + "<form method=\"post\" action=\"" + request.getContextPath() + "/login.action\">"
                + "<label>User name <input name=\"os_username\"/></label>"
                + "<label>Password <input type=\"password\" name=\"os_password\"/></label>"
                + "<label><input type=\"checkbox\" name=\"apc_login_mode\" value=\"on\"/> Screen-reader mode</label>"
                + "<input type=\"submit\" name=\"login\" value=\"Log in\"/></form>");
    }

    private void dashboard(HttpServletRequest request, HttpServletResponse response) throws IOException {
        StringBuilder body = new StringBuilder("<ul class=\"spaces\">");
        for (Space space : host.component(SpaceManager.class).getAllSpaces()) {
            body.append("<li><a href=\"").append(request.getContextPath()).append("/display/")
                    .append(HtmlUtil.htmlEncode(space.getKey())).append("/")
                    .append(space.getHomePage() == null ? "" : HtmlUtil.urlEncode(space.getHomePage().getTitle(), StandardCharsets.UTF_8))
                    .append("\">").append(HtmlUtil.htmlEncode(space.getName())).append("</a></li>");
        }
        write(request, response, "Dashboard", body.append("</ul>").toString());
    }

    private void viewPage(HttpServletRequest request, HttpServletResponse response, AbstractPage page)
            throws IOException {
        if (page == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        write(request, response, page.getTitle(), new MacroRenderer(host).render(page.getBodyAsString(), page));
    }

    private void write(HttpServletRequest request, HttpServletResponse response, String title, String body)
            throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<!DOCTYPE html><html><head><title>" + HtmlUtil.htmlEncode(title) + "</title>"
                + host.webResources(request) + "</head><body><h1>" + HtmlUtil.htmlEncode(title) + "</h1>"
                + body + "</body></html>");
    }
}
