// Stand-in host (Confluence is not available here): runs the plug-ins' xwork actions. It routes
// by namespace and name to class and method, creates and autowires the action, binds the request
// parameters to setters, sets the Struts 2 and the webwork/xwork-1 action contexts, runs
// validate() and the method, and maps the result to a Velocity view or a redirect.
package de.calbezo.stubhost;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.beans.Introspector;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.HttpParameters;
import org.apache.struts2.dispatcher.SessionMap;
import org.w3c.dom.Element;

public final class Actions {

    /** One action mapping of a descriptor. */
    public static final class Route {
        final Class<?> type;
        final String method;
        final Map<String, Element> results = new HashMap<>();

        Route(Class<?> type, String method) {
            this.type = type;
            this.method = method;
        }
    }

    private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]+)}");

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final StandInConfluence host;

    Actions(StandInConfluence host) {
        this.host = host;
    }

    /** Adds the actions of an {@code xwork} module. */
    void add(Element xwork, ClassLoader loader) throws ClassNotFoundException {
        for (Element pkg : Descriptor.children(xwork, "package")) {
            String namespace = pkg.getAttribute("namespace");
            for (Element action : Descriptor.children(pkg, "action")) {
                String method = action.getAttribute("method");
                Route route = new Route(loader.loadClass(action.getAttribute("class")),
                        method.isEmpty() ? "execute" : method);
                for (Element result : Descriptor.children(action, "result")) {
                    route.results.put(result.getAttribute("name"), result);
                }
                routes.put(namespace + "/" + action.getAttribute("name") + ".action", route);
            }
        }
    }

    public Route find(String path) {
        return routes.get(path);
    }

    /** The action that ran and the name of its result. */
    public record Outcome(Object action, String result) {
    }

    /** Runs the action and writes its result. */
    public Outcome run(Route route, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Object action = host.create(route.type);
        // The contexts first: setters such as setWikiMarkupContent read the request through them.
        bindContexts(request, response);
        bindParameters(action, request);
        try {
            String result = invoke(action, route);
            if (result != null) {
                writeResult(route, result, action, request, response);
            }
            return new Outcome(action, result);
        } finally {
            com.opensymphony.xwork2.ActionContext.clear();
            com.opensymphony.xwork.ActionContext.setContext(null);
        }
    }

    /** Runs the action's method behind its permission check and validation; returns the result name. */
    public String invoke(Object action, Route route) throws Exception {
        if (action instanceof ConfluenceActionSupport) {
            ConfluenceActionSupport support = (ConfluenceActionSupport) action;
            if (!support.isPermitted()) {
                return AuthenticatedUserThreadLocal.get() == null ? "login" : "permissiondenied";
            }
            if (!"doDefault".equals(route.method)) {
                support.validate();
                if (support.hasErrors()) {
                    return "input";
                }
            }
        }
        try {
            return String.valueOf(route.type.getMethod(route.method).invoke(action));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    static void bindContexts(HttpServletRequest request, HttpServletResponse response) {
        com.opensymphony.xwork2.ActionContext.of(new HashMap<>()).bind()
                .withSession(new SessionMap(request))
                .withParameters(HttpParameters.create(request.getParameterMap()).build());
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(response);
        com.opensymphony.xwork.ActionContext.setContext(new com.opensymphony.xwork.ActionContext(new HashMap<>()));
        com.opensymphony.webwork.ServletActionContext.setRequest(request);
        com.opensymphony.webwork.ServletActionContext.setResponse(response);
    }

    /** Calls the setter of each request parameter, converting to the setter's type. */
    static void bindParameters(Object action, HttpServletRequest request) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : action.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1) {
                setters.putIfAbsent(Introspector.decapitalize(method.getName().substring(3)), method);
            }
        }
        // Only a parameter whose name matches a top-level setter is bound here. Struts' parameter
        // binding also follows dotted names such as a.b into nested objects through OGNL, and this
        // stub drops those parameters.
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            Method setter = setters.get(parameter.getKey());
            if (setter == null) {
                continue;
            }
            try {
                Object value = convert(parameter.getValue(), setter.getParameterTypes()[0]);
                if (value != null) {
                    setter.invoke(action, value);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // a value that does not fit the setter is left out, as a type conversion error
            }
        }
    }

    private static Object convert(String[] values, Class<?> type) {
        String value = values.length == 0 ? null : values[0];
        if (type == String[].class) {
            return values;
        }
        if (type == String.class) {
            return value;
        }
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value.trim());
        }
        // Any other setter type, such as double, an enum or a date, gives null here, so its setter
        // is never called. Struts' type conversion also converts those types.
        return null;
    }

    private void writeResult(Route route, String result, Object action, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Element mapping = route.results.get(result);
        if (mapping == null) {
            if ("login".equals(result)) {
                response.sendRedirect(request.getContextPath() + "/login.action");
            } else if ("permissiondenied".equals(result)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            } else if (!"none".equals(result)) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No result '" + result + "'");
            }
            return;
        }
        String location = expand(mapping.getTextContent().trim(), action);
        String type = mapping.getAttribute("type");
        if (type.startsWith("redirect")) {
            response.sendRedirect(location.startsWith("/") ? request.getContextPath() + location : location);
            return;
        }
        if (response.getContentType() == null) {
            response.setContentType("text/html;charset=UTF-8");
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(Views.render(location, host.viewContext(request, action)));
    }

    /** Replaces each {@code ${a.b}} by the value of the getter chain on the action. */
    static String expand(String text, Object action) {
        Matcher matcher = EXPRESSION.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // Only plain getter or is-getter chains are followed, and a step that cannot be
            // resolved turns the whole value into empty text. Struts evaluates the whole ${...} as
            // an OGNL expression against the value stack, so a result location with operators or
            // method calls gives other text in this stub.
            Object value = action;
            for (String property : matcher.group(1).trim().split("\\.")) {
                value = value == null ? null : property(value, property);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Object property(Object bean, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                return bean.getClass().getMethod(prefix + suffix).invoke(bean);
            } catch (ReflectiveOperationException e) {
                // try the next form
            }
        }
        return null;
    }
}
