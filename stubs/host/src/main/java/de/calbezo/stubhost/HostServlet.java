// Stand-in for Confluence (not available here): the host's own plain pages (login, logout,
// dashboard, page view by id or by its /display path), the REST paths that like content and
// resolve or reopen inline comments, and the dispatch of the plug-ins' actions.
package de.calbezo.stubhost;

import com.atlassian.confluence.event.events.security.LoginEvent;
import com.atlassian.confluence.event.events.security.LogoutEvent;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.event.api.EventPublisher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

final class HostServlet extends HttpServlet {

    /** The host's REST paths that plug-in B's comment links name: like a content, resolve or reopen an inline comment. */
    private static final Pattern HOST_REST = Pattern.compile(
            "/rest/(?:likes/1\\.0/content/(\\d+)/likes|inlinecomments/1\\.0/comments/(\\d+)/(resolve|reopen))");

    private final transient StandInConfluence host;

    HostServlet(StandInConfluence host) {
        this.host = host;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        PageManager pageManager = host.component(PageManager.class);
        Matcher rest = HOST_REST.matcher(path);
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
            } else if (rest.matches() && "POST".equals(request.getMethod())) {
                changeContent(request, response, rest);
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

    /**
     * The host's "/display" paths: "KEY/Title" stands for the view of a page, "KEY/yyyy/MM/dd/Title"
     * for that of a blog post; a path that names no content is not handled.
     */
    static final class DisplayPaths implements PathConverter {
        private static final Pattern PATH = Pattern.compile("([^/]+)/(?:(\\d{4})/(\\d{2})/(\\d{2})/)?(.+)");
        private final PageManager pageManager;

        DisplayPaths(PageManager pageManager) {
            this.pageManager = pageManager;
        }

        @Override
        public boolean handles(String simplePath) {
            return find(simplePath) != null;
        }

        @Override
        public ConvertedPath getPath(String simplePath) {
            return new ConvertedPath("/pages/viewpage.action").addParameter("pageId", String.valueOf(find(simplePath).getId()));
        }

        private AbstractPage find(String simplePath) {
            Matcher path = PATH.matcher(simplePath);
            if (!path.matches()) {
                return null;
            }
            if (path.group(2) == null) {
                return pageManager.getPage(path.group(1), path.group(5));
            }
            return pageManager.getBlogPost(path.group(1), path.group(5), new GregorianCalendar(Integer.parseInt(path.group(2)),
                    Integer.parseInt(path.group(3)) - 1, Integer.parseInt(path.group(4))));
        }
    }

    /** Makes the change of a {@link #HOST_REST} path for the logged-in user, then goes back to the screen that sent it. */
    private void changeContent(HttpServletRequest request, HttpServletResponse response, Matcher rest) throws IOException {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        ContentEntityObject content = rest.group(1) != null
                ? host.component(ContentEntityManager.class).getById(Long.parseLong(rest.group(1)))
                : host.component(CommentManager.class).getComment(Long.parseLong(rest.group(2)));
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        if (content == null || !host.component(PermissionManager.class).hasPermission(user, Permission.VIEW, content)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (rest.group(1) != null) {
            host.component(LikeManager.class).addLike(content, user);
        } else {
            ((Comment) content).setStatus(rest.group(3).equals("resolve") ? CommentStatus.RESOLVED : CommentStatus.REOPENED);
        }
        if (request.getHeader("Referer") != null) {
            // Goes back to the Referer, or answers 204 when there is none; Confluence's REST
            // resources for likes and inline comments do not redirect like this.
            response.sendRedirect(request.getHeader("Referer"));
        } else {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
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
