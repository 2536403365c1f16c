// Test helper: starts the stand-in host once per test run, in-process on free ports, and drives
// it over HTTP with a cookie-keeping client per simulated browser, or in-process with a fake
// request per call that runs an action behind the licence filter.
package de.calbezo.stubhost;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.filters.ServletContextThreadLocal;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;

final class HostFixture {

    static final StandInConfluence CONFLUENCE;
    static final String BASE;
    static final String WIDGET_BASE;

    static {
        try {
            Server widget = WidgetServer.start("127.0.0.1", 0);
            WIDGET_BASE = widget.getURI().toString().replaceAll("/$", "");
            CONFLUENCE = new StandInConfluence(Main.siteData(null));
            BASE = CONFLUENCE.start("127.0.0.1", 0).getURI().toString().replaceAll("/$", "");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private HostFixture() {
    }

    /** A browser: keeps its cookies, follows no redirect. */
    static final class Browser {
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NEVER).build();

        /** The host's session id of this browser, or null. */
        String sessionId() {
            return ((CookieManager) http.cookieHandler().get()).getCookieStore().getCookies().stream()
                    .filter(c -> c.getName().equals("JSESSIONID")).map(c -> c.getValue().replaceAll("\\..*", ""))
                    .findFirst().orElse(null);
        }

        Browser login(String user, String... extra) {
            Map<String, String> form = form("os_username", user, "os_password", user, "login", "Log in");
            form.putAll(form(extra));
            post("/login.action", form);
            return this;
        }

        HttpResponse<String> get(String path, String... headers) {
            return send(HttpRequest.newBuilder(URI.create(BASE + path)).headers(headers.length == 0
                    ? new String[] { "Accept", "*/*" } : headers).GET());
        }

        HttpResponse<String> post(String path, Map<String, String> form, String... headers) {
            String body = form.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)
                    + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body));
            return send(headers.length == 0 ? request : request.headers(headers));
        }

        /** Sends the form as a screen does and answers where the host sends the browser back to. */
        String postFrom(String screen, String path) {
            return post(path, Map.of(), "Referer", BASE + screen).headers().firstValue("Location").orElse(null);
        }

        private HttpResponse<String> send(HttpRequest.Builder request) {
            try {
                return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /** A user's browser inside the test run: its session lives across its calls. */
    static final class Visitor {
        final ConfluenceUser user;
        final Map<String, Object> session = new HashMap<>();
        /**
         * The session kept here holds attributes in the visitor's map. invalidate and every method
         * outside the switch do nothing and answer null or a zero value. In a servlet container,
         * by contrast, invalidate drops the attributes and later calls on the session throw.
         */
        final HttpSession httpSession = proxy(HttpSession.class, (name, args) -> switch (name) {
            case "getAttribute" -> session.get(args[0]);
            case "setAttribute" -> session.put((String) args[0], args[1]);
            case "removeAttribute" -> session.remove(args[0]);
            case "getAttributeNames" -> Collections.enumeration(session.keySet());
            case "getId" -> "session-" + System.identityHashCode(session);
            default -> null;
        });

        Visitor(String name) {
            user = name == null ? null : CONFLUENCE.component(UserAccessor.class).getUserByName(name);
        }

        Call get(String path, String... params) {
            return new Call(this, "GET", path, params).run();
        }

        Call post(String path, String... params) {
            return new Call(this, "POST", path, params).run();
        }
    }

    /**
     * One request of a visitor: its path, parameters (name, value, ...) and the visitor's session.
     * It records the parameters read, and what the action and the response gave.
     */
    static final class Call {
        final Visitor visitor;
        final Map<String, Object> session;
        final List<String> read = new ArrayList<>();
        final HttpServletRequest request;
        final HttpServletResponse response;
        private final StringWriter out = new StringWriter();
        int status = 200;
        String redirect;
        String contentType;
        String body;
        Object action;
        String result;

        Call(Visitor visitor, String method, String path, String... params) {
            this.visitor = visitor;
            session = visitor.session;
            Map<String, String[]> parameters = new LinkedHashMap<>();
            for (int i = 0; i + 1 < params.length; i += 2) {
                parameters.put(params[i], new String[] { params[i + 1] });
            }
            Map<String, Object> attributes = new HashMap<>();
            ServletContext context = proxy(ServletContext.class, (name, args) -> name.equals("getContextPath") ? "" : null);
            // Unlike a servlet container, this request has no headers, cookies or query string, so
            // getHeader, getCookies and getQueryString give null. getSession answers the visitor's
            // session even when asked not to create one. getParameter also records each name it is
            // asked for in read.
            request = proxy(HttpServletRequest.class, (name, args) -> switch (name) {
                case "getParameter" -> {
                    read.add((String) args[0]);
                    yield parameters.containsKey(args[0]) ? parameters.get(args[0])[0] : null;
                }
                case "getParameterValues" -> parameters.get(args[0]);
                case "getParameterMap" -> Collections.unmodifiableMap(parameters);
                case "getParameterNames" -> Collections.enumeration(parameters.keySet());
                case "getAttribute" -> attributes.get(args[0]);
                case "setAttribute" -> attributes.put((String) args[0], args[1]);
                case "removeAttribute" -> attributes.remove(args[0]);
                case "getAttributeNames" -> Collections.enumeration(attributes.keySet());
                case "getHeaders" -> Collections.emptyEnumeration();
                case "getSession" -> visitor.httpSession;
                case "getMethod" -> method;
                case "getContextPath" -> "";
                // Only paths under /display are split. For example, "/display/DOC/Home" gives
                // servlet path "/display" and path info "/DOC/Home". Any other path is all servlet
                // path with null path info, and getRequestURI returns the path exactly as given.
                case "getServletPath" -> path.startsWith("/display/") ? "/display" : path;
                case "getPathInfo" -> path.startsWith("/display/") ? path.substring(8) : null;
                case "getRequestURI" -> path;
                case "getServletContext" -> context;
                default -> null;
            });
            PrintWriter writer = new PrintWriter(out, true);
            // sendRedirect only records the target and leaves status at 200, where a container
            // sets 302. getStatus is not handled here, so it answers 0 rather than the recorded
            // status, and isCommitted is always false.
            response = proxy(HttpServletResponse.class, (name, args) -> switch (name) {
                case "sendRedirect" -> redirect = (String) args[0];
                case "sendError", "setStatus" -> status = (Integer) args[0];
                case "setContentType" -> contentType = (String) args[0];
                case "getContentType" -> contentType;
                case "getWriter" -> writer;
                default -> null;
            });
        }

        /** Binds the request to the thread as the host's dispatch does, with the visitor logged in; both stay. */
        Call bind() {
            AuthenticatedUserThreadLocal.set(visitor.user);
            Actions.bindContexts(request, response);
            return this;
        }

        /**
         * Runs the action route of the path as the host's dispatch does (autowiring, contexts,
         * parameters, validation, result, view), without the licence filter in front of it.
         */
        Call run() {
            Actions.Route route = CONFLUENCE.actions.find(request.getServletPath());
            assertNotNull(route, "no route " + request.getServletPath());
            AuthenticatedUserThreadLocal.set(visitor.user);
            ServletContextThreadLocal.setRequest(request);
            try {
                Actions.Outcome outcome = CONFLUENCE.actions.run(route, request, response);
                action = outcome.action();
                result = outcome.result();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                AuthenticatedUserThreadLocal.reset();
                ServletContextThreadLocal.clear();
            }
            body = out.toString();
            return this;
        }
    }

    interface Handler {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** An object of the interface whose methods the handler answers; a zero value where it gives none. */
    static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
            Object value = handler.answer(method.getName(), args == null ? new Object[0] : args);
            Class<?> returned = method.getReturnType();
            return value != null || !returned.isPrimitive() || returned == void.class ? value
                    : Array.get(Array.newInstance(returned, 1), 0);
        }));
    }
}
